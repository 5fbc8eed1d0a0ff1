/*
 * Base activity that binds to the in-app billing service on create, starts purchase flows for two
 * fixed product ids, and reports each outcome to an InAppCallback supplied by the caller. The
 * service reference is set by the connection callback, which at once consumes every purchase the
 * account already owns. The purchase methods store the callback and start the buy intent with
 * request code 1001, and onActivityResult matches that code to report done, cancel or failed.
 * Purchases are consumed again after a successful result, so each product can be bought
 * repeatedly.
 */
package com.brasalix.app.baseactivities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInAppActivity extends FragmentActivity {

	/**
	 * Billing binder. It is null until onServiceConnected runs and null again after a disconnect,
	 * so every method that uses it checks it first.
	 */
	IInAppBillingService mService;

	/**
	 * Callback of the most recent purchase request; a second request replaces it before the first
	 * one's result arrives.
	 */
	private InAppCallback inAppCallback ;
	
	/**
	 * Product ids sent to getBuyIntent; they are public static and not final.
	 */
	public static String idPurchase = "purchase_message";
	public static String idPurchaseHotspot = "purchase_hotspot";

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// Consuming here clears purchases left owned from an earlier session before any new
			// buy.
			verifyPurchase();
		}
	};


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		try{
			// Binding is asynchronous, so mService stays null until the connection callback fires,
			// and a purchase requested right after onCreate finds no service.
			bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"),
					mServiceConn, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			Log.e("INAPP", "Can't initialize in-app purchase service");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if (mService != null) {
				unbindService(mServiceConn);
			}
		}catch(Exception e){
			Log.e("INAPP", "Can't termine in-app purchase service");
		}
	}

	public void queryPurchase(InAppCallback callback) {
		if (mService==null&&callback!=null){
			callback.onPurchaseFailed();
		}
		try {
			inAppCallback = callback;
			// Uses version 3 of the billing API with item type "inapp"; the returned bundle holds
			// the PendingIntent under BUY_INTENT.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					idPurchase, "inapp", null);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			// Request code 1001 is the one onActivityResult checks; the three zeros are the flag
			// mask, the flag values and the extra flags.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
					new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (Exception e) {
			// Any exception here shows the localized service-unavailable message and does not
			// reach the callback.
			Toast.makeText(this, APTextManager.stringForKey("message_service_indisponible"), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	public void queryPurchaseHotspot(InAppCallback callback) {
		if (mService==null&&callback!=null){
			callback.onPurchaseFailed();
		}
		try {
			inAppCallback = callback;
			// Same flow as queryPurchase, differing only in the product id.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),idPurchaseHotspot, "inapp", null);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
					new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (Exception e) {
			Toast.makeText(this, APTextManager.stringForKey("message_service_indisponible"), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void verifyPurchase() {
		if (mService==null){
			return ;
		}
		try{
			// An empty continuation token asks for the first page of owned items.
			Bundle ownedItems = mService.getPurchases(3,
					getPackageName(), "inapp", "");

			if (ownedItems!=null){
				ArrayList<String> purchaseDataList = (ArrayList) ownedItems
						.get("INAPP_PURCHASE_DATA_LIST");
				if (purchaseDataList!=null){
					Log.d("INAPP",purchaseDataList.size()+" Item purshased");
					// Consume every owned item so that it can be bought again
					for(int i=0;i<purchaseDataList.size();i++){
						JSONObject json = new JSONObject(purchaseDataList.get(i));
						// Each item is consumed by the purchaseToken in its JSON. A JSON or remote
						// error ends the loop and leaves the later items owned.
						int response = mService.consumePurchase(3, getPackageName(), json.getString("purchaseToken"));
						Log.d("INAPP",response+"");
					}
				}
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if(data != null){
				// A missing RESPONSE_CODE reads as 0 and so counts as success.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				if (inAppCallback!=null){
					// On success the bought item is consumed before the callback is told, so it
					// can be bought again.
					if(responseCode == 0){
						verifyPurchase();
						inAppCallback.onPurchaseDone();
					}//RESULT_CANCELLED
					else if(responseCode == 1){
						inAppCallback.onPurchaseCancel();
					}else{
						// Any code other than 0 or 1 counts as a failure.
						inAppCallback.onPurchaseFailed();
					}
				}
			}else{
				// A null result intent never reaches the callback; the user only sees a toast.
				Toast.makeText(this, APTextManager.stringForKey("general_probleme"), Toast.LENGTH_LONG).show();
			}
		}
	}

}
