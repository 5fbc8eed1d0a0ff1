// Stand-in for the GCM client helper's GCMRegistrar: registering answers as the push service does, with a
// registration id made on the device, delivered to the app's receiver as a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		// Unlike GCM, the sender ids go unused here.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("registration_id", UUID.randomUUID().toString()));
	}
}
