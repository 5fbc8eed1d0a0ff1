/*
 * Receives push messages, turns each into a status-bar notification, and reports the device's
 * registration ID. Both onMessage and onRegistered first store the context in ct and then call
 * haveConfig, which copies the saved settings from "appspanel.pref" into the static Parameters
 * fields. onMessage splits the payload and may write a store ID to MainActivity.prefs, where
 * MainActivity's preference listener picks it up. It then stores the URL and persistence mode in
 * the "purl" and "pers" preferences and builds the notification. Sound and vibration come last,
 * from "push.pref", which ChangeNotificationOption writes.
 */
package com.brasalix.app;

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

import com.google.android.gcm.GCMBaseIntentService;

import fr.caldano.AppsPanel;
import fr.caldano.Parameters;
import fr.caldano.push.Webview;
import fr.caldano.utils.Base64;

/**
 * Service gérant la réception des notifications PUSH!
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Fichier de préférence commun aux applications Apps-Panel
	 */
	private final String PUSHPREF = "appspanel.pref";

	/**
	 * Préférences de l'application
	 */
	SharedPreferences appspanelpref;

	/**
	 * Contexte de l'application
	 */
	Context ct;

	/**
	 * Objet Notification Android
	 */
	Notification notification;

	/**
	 * Gestionnaire de téléphonie
	 */
	TelephonyManager telephonyManager;

	/**
	 * Reads the sender ID from Parameters when the service is built, which is before haveConfig
	 * has loaded the saved "senderID" for this message.
	 */
	public GCMIntentService() {
		super(Parameters.getSenderId());
	}

	public GCMIntentService(String senderId) {
		super(senderId);
		Log.d("[SDK APPS-PANEL] GCMIntentService", senderId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Pas de gestion des erreurs
		System.out.print("[SDK APPS-PANEL] GCM erreur");
	}

	/**
	 * Réception d'un Push
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("[SDK APPS-PANEL] PUSH", "Un push a été reçu ! ");
		ct = context;
		telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);

		// haveConfig returns false only when reading the preferences throws, and in that case the
		// push is dropped without a notification.
		if (haveConfig()) {
			String message = intent.getStringExtra("message");
			Log.d("PUSH", "message " + message);
			// Format : message##url##persistant[##id_magasin:id]
			String[] tab = message.split("##");
			message = tab[0];
			String url = tab[1];
			String persistant = tab[2];
			String id = null;
			if (tab.length > 3) {
				id = tab[3];
				id = id.replace("id_magasin:", "");
				Log.d("PUSH", "id " + id);
				// Writing "PushMagasin" triggers MainActivity's preference listener, which asks
				// whether to open that store; the write is skipped when MainActivity.prefs is
				// still null.
				if (MainActivity.prefs != null) {
					SharedPreferences.Editor edit = MainActivity.prefs.edit();
					edit.putString("PushMagasin", id);
					edit.commit();
				}
			}

			String title = Parameters.getAppName();
			int icon = Parameters.getNotificationIcon();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			notification = new Notification(icon, message, when);

			// Any url other than "0" opens the Webview activity, and the URL is saved in "purl";
			// "pers" keeps the URL only when persistant is not "0", and otherwise it holds "0".
			if (url.compareTo("0") != 0) {
				SharedPreferences prefs = context.getSharedPreferences("purl", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("url", url);
				prefsEditor.commit();
				if (persistant.compareTo("0") != 0) {
					/* Persistant = "OUI" */
					prefs = context.getSharedPreferences("pers", Context.MODE_PRIVATE);
					prefsEditor = prefs.edit();
					prefsEditor.putString("url", url);
					prefsEditor.commit();
				} else {
					/* Persistant != "OUI" donc "NON" */
					prefs = context.getSharedPreferences("pers", Context.MODE_PRIVATE);
					prefsEditor = prefs.edit();
					prefsEditor.putString("url", "0");
					prefsEditor.commit();
				}
				Intent notificationIntent = new Intent(context.getApplicationContext(), Webview.class);
				notificationIntent.putExtra("message", message);
				// Request code 0 means every push shares one PendingIntent; FLAG_UPDATE_CURRENT
				// gives it this push's extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, message, contentIntent);
			} else {
				// A url of "0" opens SplashScreenForPushActivity instead, and the store id is
				// passed along as the "id" extra when the payload had a fourth part.
				try {
					Log.i("Classe lanc\u00c3\u00a9e : ", ct.getPackageName() + "." + Parameters.getMyActivity());
					Intent notificationIntent;

					notificationIntent = new Intent(context.getApplicationContext(), SplashScreenForPushActivity.class);

					Log.i("[SDK APPS-PANEL] PUSH SPLASHSCREENFORPUSH", message);
					notificationIntent.putExtra("message", message);
					if (id != null) {
						notificationIntent.putExtra("id", id);
					}
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, title, message, contentIntent);
					// Only persistant "2" is kept for this kind of push, with "2" as the URL
					// marker and the text under "msg"; other values leave "pers" as it was.
					if (persistant.compareTo("2") == 0) {
						/* Persistant = "2" */
						SharedPreferences prefs = context.getSharedPreferences("pers", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("url", "2");
						prefsEditor.putString("msg", message);
						prefsEditor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Chargement des options de notification enregistrer par l'utilisateur
			LoadNotificationOption();
			// The notification ID is always 1, so a new push replaces the one already shown.
			notificationManager.notify(1, notification);

		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Pas de gestion des désenregistrements.
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ct = context;
		Log.i("[SDK APPS-PANEL] ID PUSH", registrationId);
		// The ID is stored before haveConfig runs, so sendDeviceInformations can send it along
		// with the freshly loaded app settings.
		Parameters.registrationID = registrationId;
		if (haveConfig()) {
			AppsPanel.sendDeviceInformations(context);
		}
	}

	/**
	 * Methode de chargement de config pour les push
	 * 
	 * @return true si la configuration a pu être chargée
	 */
	private Boolean haveConfig() {
		// The defaults apply to any key not yet saved; the app key is Base64-encoded before it
		// goes into Parameters.
		try {
			appspanelpref = ct.getSharedPreferences(PUSHPREF, Context.MODE_PRIVATE);
			Parameters.setAppKey(Base64.encodeStrtoStr(appspanelpref.getString("app_key", "")));
			Parameters.setAppName(appspanelpref.getString("app_name", ""));
			Parameters.setAppVersion(appspanelpref.getString("app_version", ""));
			Parameters.setMyActivity(appspanelpref.getString("app_classepush", "DemoAppsPanelActivity"));
			Parameters.setNotificationIcon(appspanelpref.getInt("app_iconepush", R.drawable.ic_launcher));
			Parameters.setSenderId(appspanelpref.getString("senderID", "0"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Chargement des options de notification
	 */
	private void LoadNotificationOption() {
		// Every notification gets auto-cancel and a green light that is on for 300 ms and off for
		// 1000 ms, whatever typeNotif is; an unknown typeNotif adds nothing more.
		appspanelpref = ct.getSharedPreferences("push.pref", Context.MODE_PRIVATE);
		String typeNotif = appspanelpref.getString("typeNotif", "vibratesound");
		String sonNotif = appspanelpref.getString("sonNotif", null);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Appel des préférences de notifications
		if ("vibratesound".equals(typeNotif)) {
			// In Android's pattern the first value is a delay, so this waits 200 ms, vibrates for
			// 300 ms, pauses 400 ms, then vibrates for 500 ms.
			notification.vibrate = new long[] { 200, 300, 400, 500 };
			// A custom sound must name a file in res/raw; with no sonNotif saved, the system's
			// default sound is used instead.
			if (sonNotif != null) {
				Uri uriSon = Uri.parse("android.resource://" + ct.getPackageName() + "/raw/" + sonNotif);
				notification.sound = uriSon;
				Log.i("NOTIF TYPE", "Son + vibreur");
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

		} else if ("vibrate".equals(typeNotif)) {
			notification.vibrate = new long[] { 200, 300, 400, 500 };
			Log.i("NOTIF TYPE", "Vibreur");

		} else if ("sound".equals(typeNotif)) {
			if (sonNotif != null) {
				Uri uriSon = Uri.parse("android.resource://" + ct.getPackageName() + "/raw/" + sonNotif);
				notification.sound = uriSon;
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			Log.i("NOTIF TYPE", "Son");

		} else if ("silence".equals(typeNotif)) {
			Log.i("NOTIF TYPE", "Silencieux");
		}

	}

	/**
	 * Enregistre les options de notification choisies par l'utilisateur
	 * 
	 * @param ctxt
	 * @param typeNotif
	 * @param sonNotif
	 */
	public static void ChangeNotificationOption(Context ctxt, String typeNotif,
			String sonNotif) {
		// A null sonNotif removes the key, so LoadNotificationOption reads null and falls back to
		// the default sound.
		SharedPreferences pushPref = ctxt
				.getSharedPreferences("push.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor pushEditor = pushPref.edit();
		pushEditor.putString("typeNotif", typeNotif);
		pushEditor.putString("sonNotif", sonNotif);
		pushEditor.commit();
	}
}
