// Stand-in for the GCM client helper's GCMRegistrar: no push service exists here, so registering only logs.
package com.google.android.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "register " + TextUtils.join(",", senderIds) + ": no push service");
	}
}
