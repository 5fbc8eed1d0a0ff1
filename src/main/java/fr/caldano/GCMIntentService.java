/*
 * Receives GCM push messages and turns each into a status-bar notification. Each message reloads
 * stored configuration into Parameters and reports the opening to a tracking URL. It then splits
 * the payload into text, an optional web URL and a persistence flag, which decide the activity the
 * notification opens and what is saved in preferences. The shared fields ct and notification are
 * set in onMessage before LoadNotificationOption reads them. Registration stores the push ID and
 * sends device details.
 */
package fr.caldano;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brasalix.app.R;
import com.google.android.gcm.GCMBaseIntentService;

import fr.caldano.push.Webview;
import fr.caldano.utils.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	Context ct;
	Notification notification;
	TelephonyManager telephonyManager;
	SharedPreferences appspanelpref;
	/**
	 * Preference file holding the configuration that haveConfig loads.
	 */
	private final String PUSHPREF = "appspanel.pref";

	/**
	 * Reads the sender ID from Parameters when the service is created, so it uses whatever value
	 * is held then, "" by default.
	 */
	public GCMIntentService() {
		super(Parameters.getSenderId());
	}

	public GCMIntentService(final String senderId) {
		super(senderId);
		Log.d("[SDK APPS-PANEL] GCMIntentService", senderId);
	}


	@Override
	protected void onError(final Context context, final String errorId) {

		System.out.print("[SDK APPS-PANEL] GCM erreur");

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(final Context context, final Intent intent) {

		Log.i("[SDK APPS-PANEL] PUSH", "Un push a été reçu ! ");

		ct = context;
		telephonyManager = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE);

		// haveConfig returns false only if reading the preferences throws; missing keys just give
		// defaults.
		if (haveConfig()) {
			final String appKey = Parameters.getAppKey();

			final String deviceuid = Base64.encodeStrtoStr(telephonyManager
					.getDeviceId());

			String message = intent
					.getStringExtra("message");
			if (message == null) {
				return;
			}
			Log.i("[SDK APPS-PANEL] le message brut", message);

			try {

				// The request is sent only to be counted. Opening and closing the stream fires it,
				// and any failure is printed and ignored so the notification is still shown.
				final URL trackpushopen = new URL(AppsPanel.getRootUrl(context)
						+ "key=" + appKey
						+ "&deviceuid=" + deviceuid
						+ "&action=dHJhY2twdXNob3Blbg=="
						+ "&message=" + Base64.encodeStrtoStr(message));

				trackpushopen.openConnection().getInputStream().close();

				Log.w("[SDK APPS-PANEL] WSTRACKPUSHOPEN-URL",
						trackpushopen.toString());

			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}


			// Payload format: message##url##persistence flag
			final String[] tab = message.split("##");

			message = tab[0];
			final String urlWebView = tab.length > 1 ? tab[1] : "0";
			String persistant = tab.length > 2 ? tab[2] : "0";

			final String title = Parameters.getAppName();
			final int iconId = Parameters.getNotificationIcon();

			final NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification = new Notification(iconId, message,
					System.currentTimeMillis());

			// A URL opens the Webview activity. The URL is saved in "purl", and also in "pers"
			// when the flag is not "0"; otherwise "pers" is reset to "0".
			if (urlWebView.compareTo("0") != 0) {

				final SharedPreferences.Editor prefsEditor = context
						.getSharedPreferences("purl", Context.MODE_PRIVATE).edit();
				prefsEditor.putString("url", urlWebView);
				prefsEditor.commit();

				if ((persistant.compareTo("0") != 0)) {

					final SharedPreferences.Editor prefsEditor2 = context
							.getSharedPreferences("pers", Context.MODE_PRIVATE)
							.edit();
					prefsEditor2.putString("url", urlWebView);
					prefsEditor2.commit();
				} else {
					final SharedPreferences.Editor prefsEditor2 = context
							.getSharedPreferences("pers", Context.MODE_PRIVATE)
							.edit();
					prefsEditor2.putString("url", "0");
					prefsEditor2.commit();
				}

				final Intent notifIntent = new Intent(
						context.getApplicationContext(), Webview.class);
				// Request code 0 with no flags reuses any matching pending intent, so repeated
				// pushes point at the same target.
				final PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notifIntent, 0);
				notification.setLatestEventInfo(context, title, message,
						contentIntent);
			} else {
				try {
					Class openPush;
					Log.i("Classe lancée : ", ct.getPackageName() + "."
							+ Parameters.getMyActivity());
					// The activity must sit directly in the app package: package "com.example"
					// with name "MainActivity" loads "com.example.MainActivity".
					openPush = Class.forName(ct.getPackageName() + "."
							+ Parameters.getMyActivity());
					final Intent notifIntent = new Intent(
							context.getApplicationContext(), openPush);
					final PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, notifIntent, 0);
					notification.setLatestEventInfo(context, title, message,
							contentIntent);

					// Flag "2" stores "2" and the message text in "pers" for later reading.
					if (persistant.compareTo("2") == 0) {

						final SharedPreferences.Editor prefsEditor2 = context
								.getSharedPreferences("pers", Context.MODE_PRIVATE)
								.edit();
						prefsEditor2.putString("url", "2");
						prefsEditor2.putString("msg", message);
						prefsEditor2.commit();
					}
				} catch (final ClassNotFoundException e) {
					e.printStackTrace();
					notification.setLatestEventInfo(context, title, message, PendingIntent.getActivity(context, 0,
							context.getPackageManager().getLaunchIntentForPackage(ct.getPackageName()), 0));
				}
			}
			LoadNotificationOption();

			// The fixed ID of 1 makes each new push replace the previous notification.
			notificationManager.notify(1, notification);
		}

	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {

		ct = context;
		Log.i("[SDK APPS-PANEL] ID PUSH", registrationId);

		// Set even when configuration loading fails.
		Parameters.registrationID = registrationId;
		if (haveConfig()) {
			AppsPanel.sendDeviceInformations(context);
		}

	}

	/**
	 * Copies stored configuration into Parameters on every call. The stored app key is
	 * Base64-encoded before use, and the icon falls back to a bundled drawable.
	 */
	private Boolean haveConfig() {
		try {
			appspanelpref = ct.getSharedPreferences(PUSHPREF, Context.MODE_PRIVATE);

			Parameters.setAppKey(Base64.encodeStrtoStr(appspanelpref.getString(
					"app_key", "")));
			Parameters.setAppName(appspanelpref.getString("app_name", ""));
			Parameters.setAppVersion(appspanelpref.getString("app_version", ""));
			Parameters.setMyActivity(appspanelpref.getString("app_classepush",
					"DemoAppsPanelActivity"));

			Parameters.setNotificationIcon(appspanelpref.getInt(
					"app_iconepush", R.drawable.bandeau_reseau_brasalix));

			Parameters.setSenderId(appspanelpref.getString("senderID", "0"));

		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Applies auto-cancel and a green light blinking 300 ms on and 1000 ms off. It then adds
	 * vibration and sound for the type saved by ChangeNotificationOption, defaulting to
	 * VIBRATESOUND. Reads "push.pref", not the configuration file.
	 */
	private void LoadNotificationOption() {

		appspanelpref = ct.getSharedPreferences("push.pref", Context.MODE_PRIVATE);

		final String typeNotif = appspanelpref.getString("typeNotif",
				Parameters.VIBRATESOUND);
		final String sonNotif = appspanelpref.getString("sonNotif", null);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		if (Parameters.VIBRATESOUND.equals(typeNotif)) {

			// The pattern alternates off and on times: wait 200 ms, vibrate 300, wait 400, vibrate
			// 500.
			notification.vibrate = new long[] { 200, 300, 400, 500 };
			if (sonNotif != null) {
				final Uri uriSon = Uri.parse("android.resource://"
						+ ct.getPackageName() + "/raw/" + sonNotif);
				notification.sound = uriSon;

				Log.i("NOTIF TYPE", "Son + vibreur");
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		} else if (Parameters.VIBRATE.equals(typeNotif)) {

			notification.vibrate = new long[] { 200, 300, 400, 500 };
			Log.i("NOTIF TYPE", "Vibreur");
		} else if (Parameters.SOUND.equals(typeNotif)) {

			if (sonNotif != null) {
				final Uri uriSon = Uri.parse("android.resource://"
						+ ct.getPackageName() + "/raw/" + sonNotif);
				notification.sound = uriSon;
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			Log.i("NOTIF TYPE", "Son");
		} else if (Parameters.SILENCE.equals(typeNotif)) {
			Log.i("NOTIF TYPE", "Silencieux");
		}
	}

	/**
	 * Saves the type and sound that LoadNotificationOption reads on the next push. A type other
	 * than the Parameters constants applies only the light.
	 */
	public static void ChangeNotificationOption(final Context ctxt,
			final String typeNotif, final String sonNotif) {
		final SharedPreferences pushPref = ctxt.getSharedPreferences(
				"push.pref", Context.MODE_PRIVATE);

		final SharedPreferences.Editor pushEditor = pushPref.edit();
		pushEditor.putString("typeNotif", typeNotif);
		pushEditor.putString("sonNotif", sonNotif);
		pushEditor.commit();
	}
}
