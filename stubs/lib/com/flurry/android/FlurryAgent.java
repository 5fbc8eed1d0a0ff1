// Stand-in for the Flurry analytics SDK: the session calls only log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "onEndSession");
	}
}
