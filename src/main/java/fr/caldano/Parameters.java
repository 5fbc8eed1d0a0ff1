/*
 * Holds the SDK's settings as process-wide static fields with getters and setters, so any class
 * can read values another class set. Values are not persisted. GCMIntentService refills several of
 * them from preferences on each push, and all return to their initial values when the process
 * restarts.
 */
package fr.caldano;

import android.view.Window;

public class Parameters {

	public final static String SDKVERSION = "2.7";

	/**
	 * Allowed notification types, stored under "typeNotif" and matched in
	 * GCMIntentService.LoadNotificationOption.
	 */
	public final static String VIBRATESOUND = "vibratesound";
	public final static String VIBRATE = "vibrate";
	public final static String SOUND = "sound";
	public final static String SILENCE = "silence";

	private static boolean ConfigurationOnline = false;
	/**
	 * GCMIntentService stores the Base64-encoded form of the key here.
	 */
	private static String appKey = "";
	private static String appName = "";
	private static String appVersion = "";
	/**
	 * Public and also behind accessors; both reach the same field.
	 */
	public static boolean activatePub = false;
	private static boolean activateSondage = false;
	private static boolean activatePush = false;
	private static boolean activateLocation = false;
	private static boolean activateCrashReport = false;
	private static boolean activateAppreciation = false;
	/**
	 * Zero, and myActivity null, until set; GCMIntentService.haveConfig fills both before a
	 * notification is built.
	 */
	private static int notificationIcon;
	private static String myActivity;
	public static boolean hasMess = true;
	public static boolean tutorial = true;
	public static boolean activateNote = true;
	/**
	 * Empty by default. The no-argument GCMIntentService constructor reads it, so it must be set
	 * before that service is created to reach it.
	 */
	private static String senderId = "";
	/**
	 * Returned as is until setDeviceUID replaces it.
	 */
	private static String deviceUID = "MTIzNDU2";
	private static int pubDelay;
	/**
	 * Holds "none" until GCMIntentService.onRegistered stores the push registration ID.
	 */
	public static String registrationID = "none";
	public static boolean existsLocation = false;
	public static boolean isFirstLaunch = true;

	/**
	 * Public static reference with no accessor; starts null.
	 */
	public static Window window;

	public static boolean isConfigurationOnline() {
		return ConfigurationOnline;
	}
	public static void setConfigurationOnline(final boolean configurationOnline) {
		ConfigurationOnline = configurationOnline;
	}
	public static String getAppKey() {
		return appKey;
	}
	public static void setAppKey(final String appKey) {
		Parameters.appKey = appKey;
	}

	public static String getAppName() {
		return appName;
	}
	public static void setAppName(final String appName) {
		Parameters.appName = appName;
	}
	public static String getAppVersion() {
		return appVersion;
	}
	public static void setAppVersion(final String appVersion) {
		Parameters.appVersion = appVersion;
	}
	public static boolean isActivatePub() {
		return activatePub;
	}
	public static void setActivatePub(final boolean activatePub) {
		Parameters.activatePub = activatePub;
	}
	public static boolean isActivateSondage() {
		return activateSondage;
	}
	public static void setActivateSondage(final boolean activateSondage) {
		Parameters.activateSondage = activateSondage;
	}
	public static boolean isActivatePush() {
		return activatePush;
	}
	public static void setActivatePush(final boolean activatePush) {
		Parameters.activatePush = activatePush;
	}
	public static boolean isActivateLocation() {
		return activateLocation;
	}
	public static void setActivateLocation(final boolean activateLocation) {
		Parameters.activateLocation = activateLocation;
	}
	public static boolean isActivateCrashReport() {
		return activateCrashReport;
	}
	public static void setActivateCrashReport(final boolean activateCrashReport) {
		Parameters.activateCrashReport = activateCrashReport;
	}
	public static boolean isActivateAppreciation() {
		return activateAppreciation;
	}
	public static void setActivateAppreciation(final boolean activateAppreciation) {
		Parameters.activateAppreciation = activateAppreciation;
	}
	public static String getSenderId() {
		return senderId;
	}
	public static void setSenderId(final String senderId) {
		Parameters.senderId = senderId;
	}
	public static int getNotificationIcon() {
		return notificationIcon;
	}
	public static void setNotificationIcon(final int notificationIcon) {
		Parameters.notificationIcon = notificationIcon;
	}
	public static String getDeviceUID() {
		return deviceUID;
	}
	public static void setDeviceUID(final String deviceUID) {
		Parameters.deviceUID = deviceUID;
	}
	public static int getPubDelay() {
		return pubDelay;
	}
	public static void setPubDelay(final int pubDelay) {
		Parameters.pubDelay = pubDelay;
	}

	public static String getMyActivity() {
		return myActivity;
	}

	public static void setMyActivity(final String myActivity) {
		Parameters.myActivity = myActivity;
	}
}
