/*
 * Answers questions about the device's current network through ConnectivityManager's active
 * NetworkInfo: whether any, Wi-Fi, mobile or fast link is up, plus the Wi-Fi link speed. Each
 * check fetches the active network afresh through getNetworkInfo and treats a null result as not
 * connected. It then tests isConnected together with the type, and for isFastConnected the type
 * and subtype as classified by isFastConnection. The check methods are instance methods while the
 * helpers are static, so callers need a Network object for the checks. No state is kept between
 * calls.
 */
package fr.caldano.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Network {
	
	/**
	 * Returns null when there is no active network; every caller in this class checks for that
	 * before using the result.
	 */
	public static NetworkInfo getNetworkInfo (Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	
	/**
	 * Verifie si une connexion est disponible
	 * 
	 * @return true s'il existe une connexion, false sinon
	 */
	public boolean isConnected (Context context) {
		NetworkInfo netInfo = getNetworkInfo(context);
		return ((netInfo == null) ? false : netInfo.isConnected());
	}
	
	/**
	 * Verifie si une connexion WiFi est disponible
	 * 
	 * @return true s'il existe une connexion WiFi, false sinon
	 */
	public boolean isWifiConnected (Context context) {
		NetworkInfo netInfo = getNetworkInfo(context);
		return ((netInfo == null) ? false : (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI));
	}
	
	/**
	 * Verifie si une connexion Mobile est disponible
	 * 
	 * @return true s'il existe une connexion Mobile, false sinon
	 */
	public boolean isMobileConnected (Context context) {
		NetworkInfo netInfo = getNetworkInfo(context);
		return ((netInfo == null) ? false : (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE));
	}
	
	/**
	 * Verifie si une connexion rapide est disponible
	 * 
	 * @return true si une connexion rapide est disponible, false sinon
	 */
	public boolean isFastConnected (Context context) {
		NetworkInfo netInfo = getNetworkInfo(context);	
		// The && short-circuit keeps isFastConnection from running when the network is not
		// connected.
		return ((netInfo == null) ? false : (netInfo.isConnected() && isFastConnection(netInfo.getType(), netInfo.getSubtype())));
	}
	
	/**
	 * Classifies a type/subtype pair. Any Wi-Fi subtype is fast, and for mobile only the subtypes
	 * set to true below are fast. Every other type leaves the initial false, since the outer
	 * switch has no default. For example, (TYPE_MOBILE, NETWORK_TYPE_UMTS) gives true, while
	 * (TYPE_MOBILE, NETWORK_TYPE_LTE) gives false.
	 */
	public static boolean isFastConnection (int type, int subType) {
		
		boolean isFastConnection = false;
		
		switch (type) {
			case ConnectivityManager.TYPE_WIFI:
				isFastConnection = true;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				switch (subType) {
					case TelephonyManager.NETWORK_TYPE_1xRTT: 
						isFastConnection = false; // ~ 50-100 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						isFastConnection = false; // ~ 14-64 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						isFastConnection = false; // ~ 50-100 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						isFastConnection = true; // ~ 400-1000 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						isFastConnection = true; // ~ 600-1400 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						isFastConnection = false; // ~ 100 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						isFastConnection = true; // ~ 2-14 Mbps
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						isFastConnection = true; // ~ 700-1700 kbps
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						isFastConnection = true; // ~ 1-23 Mbps
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						isFastConnection = true; // ~ 400-7000 kbps
						break;
					// Les autres types mobiles sont consideres comme lents
					case TelephonyManager.NETWORK_TYPE_EHRPD: 
						// These empty cases break with isFastConnection still false, giving the
						// same result as default.
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: 
						break;
					default:
						isFastConnection = false;
						break;
				}
				break;
		}
		return isFastConnection;
	}
	
	@SuppressLint("ServiceCast")
	public static int getSpeedConnection (Context context) {
		// Stays 0 unless the active network is Wi-Fi, so a mobile or absent connection returns 0.
		int linkSpeed = 0;
	    ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    // Wi-Fi connection info is read even when the active network is mobile; both branches
	    // below require it to be non-null.
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    NetworkInfo myNetworkInfo = cm.getActiveNetworkInfo();
	    
	    // [WIFI CONNECTION]
	    if (wifiInfo != null && myNetworkInfo != null && (myNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
	    	// Wi-Fi branch: only here is linkSpeed taken from WifiInfo.getLinkSpeed; the other
	    	// lines just log the type name and fast classification.
	    	String typeName = myNetworkInfo.getTypeName();
			int subTypeId = myNetworkInfo.getSubtype();
			int typeId = myNetworkInfo.getType();
	    	linkSpeed = wifiInfo.getLinkSpeed();
	    	Log.i("[SDK APPS-PANEL]", "[NETWORK TYPE] = " + isFastConnection(typeId, subTypeId));
	    	Log.i("[SDK APPS-PANEL]", "[NETWORK SPEED] = " + String.valueOf(linkSpeed) + " MBps");
	    	Log.i("[SDK APPS-PANEL]", "[WIFI CONNECTION] TYPE NAME = " + typeName);
	    }
	    
	    // [MOBILE CONNECTION]
	    if (wifiInfo != null && myNetworkInfo != null && (myNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
	    	// Mobile branch only logs the type name, subtype name and fast classification, and
	    	// leaves linkSpeed at 0.
	    	String typeName = myNetworkInfo.getTypeName();
			String subTypeName = myNetworkInfo.getSubtypeName();
			int subTypeId = myNetworkInfo.getSubtype();
			int typeId = myNetworkInfo.getType();
			Log.i("[SDK APPS-PANEL]", "[NETWORK TYPE / DEBIT] = " + isFastConnection(typeId, subTypeId));
	    	Log.i("[SDK APPS-PANEL]", "[MOBILE CONNECTION] NETWORK TYPE NAME = " + typeName);
	    	Log.i("[SDK APPS-PANEL]", "[MOBILE CONNECTION] SUBTYPE NAME = " + subTypeName);
	    }
		return linkSpeed;
		
	}

}
