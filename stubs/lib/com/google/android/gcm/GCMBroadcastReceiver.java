// Stand-in for the GCM client helper's GCMBroadcastReceiver: passes the received intent on to the app's
// <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Takes no wake lock, unlike the GCM helper.
		context.startService(new Intent(intent.getAction()).putExtras(intent)
				.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
