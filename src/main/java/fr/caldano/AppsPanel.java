package fr.caldano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import fr.caldano.stats.APStats;
import fr.caldano.utils.Base64;
import fr.caldano.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Point d'entree du SDK : lit la configuration @APConfiguration de l'activite appelante,
 * la garde dans Parameters et dans les preferences "appspanel.pref" (lues par le push),
 * construit les URL du serveur et ferme la session de statistiques.
 */
public class AppsPanel {

	public static Location maLocation;

	private static final String APPREF = "appspanel.pref";
	private static Context context;

	/**
	 * This must run before getBaseUrl or closeAppsPanel, because both use the static context set
	 * here.
	 */
	public AppsPanel(Window window, Activity activity) {
		context = activity.getApplicationContext();
		Parameters.window = window;
		// The calling activity must carry @APConfiguration; otherwise getAnnotation returns null
		// and the conf.… calls below fail.
		APConfiguration conf = activity.getClass().getAnnotation(APConfiguration.class);
		String pkg = context.getPackageName();
		// Le push cherche l'activite sous le package de l'application : on garde le nom relatif.
		String myActivity = conf.myActivity().startsWith(pkg + ".") ? conf.myActivity().substring(pkg.length() + 1) : conf.myActivity();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Parameters gets the key in Base64, while the preferences below keep it as written in the
		// annotation.
		Parameters.setAppKey(Base64.encodeStrtoStr(conf.appkey()));
		Parameters.setAppName(conf.appName());
		Parameters.setAppVersion(version);
		Parameters.setActivatePub(conf.activatePub());
		Parameters.setActivateSondage(conf.activateSondage());
		Parameters.setActivatePush(conf.activatePush());
		Parameters.setActivateLocation(conf.activateLocation());
		Parameters.setActivateCrashReport(conf.activateCrashReport());
		Parameters.setActivateAppreciation(conf.activateAppreciation());
		Parameters.setMyActivity(myActivity);
		Parameters.setSenderId(conf.projectID());
		Parameters.setNotificationIcon(conf.notificationIcon());
		try {
			String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// With no device id, DeviceUID keeps its earlier value.
			if (deviceId != null) Parameters.setDeviceUID(Base64.encodeStrtoStr(deviceId));
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// commit writes at once, so the values are in the file before push registration begins.
		context.getSharedPreferences(APPREF, Context.MODE_PRIVATE).edit()
				.putString("app_key", conf.appkey())
				.putString("app_name", conf.appName())
				.putString("app_version", version)
				.putString("app_classepush", myActivity)
				.putInt("app_iconepush", conf.notificationIcon())
				.putString("senderID", conf.projectID())
				.putString("start_timestamp", now())
				.commit();

		// Registration uses the sender id that was stored just above.
		if (Parameters.isActivatePush()) GCMRegistrar.register(context, Parameters.getSenderId());
	}

	/**
	 * Seconds since the epoch: 1700000000123 ms gives "1700000000".
	 */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * URL d'une action du serveur : racine de l'application hote (chaine base_url), cle,
	 * identifiant du telephone, action, format et parametres, chaque valeur en Base64.
	 */
	public static String getBaseUrl(String action, Map<String, String> params, String format) {
		// Only the parameter values are Base64-encoded, never their names. With a HashMap their
		// order in the URL is not fixed.
		String url = getRootUrl(context)
				+ "key=" + Parameters.getAppKey() + "&deviceuid=" + Parameters.getDeviceUID()
				+ "&action=" + Base64.encodeStrtoStr(action) + "&format=" + Base64.encodeStrtoStr(format);
		for (Map.Entry<String, String> param : params.entrySet()) {
			url += "&" + param.getKey() + "=" + Base64.encodeStrtoStr(param.getValue());
		}
		return url;
	}

	/**
	 * Racine des URL du serveur, jusqu'a "index.php?" : la chaine base_url de l'application hote.
	 */
	public static String getRootUrl(Context c) {
		// The name is resolved at run time, so the host app must define a string resource named
		// base_url.
		return c.getString(Utils.getResourceIdByName(c.getPackageName(), "string", "base_url"));
	}

	/**
	 * Affiche le layout puis, apres delay millisecondes, ouvre l'activite suivante et ferme celle-ci.
	 */
	public static void getSplashscreen(int layout, final Class<?> next, int delay, final Activity activity) {
		activity.setContentView(layout);
		// The Handler posts to the calling thread's Looper, so this must be called from the main
		// thread or another thread that has a Looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				activity.startActivity(new Intent(activity, next));
				activity.finish();
			}
		}, delay);
	}

	/**
	 * Ferme la session : enregistre la ligne d'ouverture et envoie les statistiques au serveur.
	 */
	public static void closeAppsPanel() {
		// The stop time is written before the thread starts, so it is saved even if the send never
		// completes.
		context.getSharedPreferences(APPREF, Context.MODE_PRIVATE).edit().putString("stop_timestamp", now()).commit();
		final APStats stats = new APStats(context);
		stats.registerOpenInAppsPanel(context);
		stats.saveArrays();
		new Thread() {
			public void run() {
				stats.loadOldArrays();
				String url = getBaseUrl("stats", new HashMap<String, String>(), "json");
				// Any answer other than "error" counts as delivered. Only then are the files and
				// arrays cleared.
				if (!stats.sendAPStatsByPost(url, stats.makeStringJSONArray()).equals("error")) {
					for (String file : new String[] { "open", "event", "parcours" }) context.deleteFile(file);
					stats.initArrays();
				}
			}
		}.start();
	}

	/**
	 * Debut d'une session au premier plan : horodatage et derniere position connue.
	 */
	public void launchLocation() {
		context.getSharedPreferences(APPREF, Context.MODE_PRIVATE).edit().putString("start_timestamp", now()).commit();
		if (!Parameters.isActivateLocation()) return;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the newest fix across enabled providers. With equal times, the provider
				// listed later wins.
				if (l != null && (maLocation == null || l.getTime() >= maLocation.getTime())) maLocation = l;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Envoie au serveur l'identifiant de push du telephone.
	 */
	public static void sendDeviceInformations(Context c) {
		// This can run before the constructor, for example from push registration, so it sets the
		// context it needs.
		if (context == null) context = c.getApplicationContext();
		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", Parameters.registrationID);
		params.put("appversion", Parameters.getAppVersion());
		params.put("sdkversion", Parameters.SDKVERSION);
		try {
			// The call only needs the server to receive the request, so the response is closed
			// without being read.
			new URL(getBaseUrl("registerdevice", params, "json")).openStream().close();
		} catch (IOException e) {
			Log.d("[SDK APPS-PANEL]", "Envoi des informations impossible", e);
		}
	}
}
