package fr.caldano.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.caldano.AppsPanel;
import fr.caldano.Parameters;
import fr.caldano.utils.Base64;
import fr.caldano.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows the push URL stored in the "purl" preferences and reports the page load and the delivery.
 * On back, it opens the configured activity.
 */
public class Webview extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceIdByName(getLayoutInflater().getContext().getPackageName(),"layout","webview"));
		// On récupère l'url
		SharedPreferences prefs = getSharedPreferences("purl", Context.MODE_PRIVATE);
		// A missing key gives "", and that empty string is what gets loaded.
		String url = prefs.getString("url", "");

		final WebView wvSite = (WebView) findViewById(Utils.getResourceIdByName(getLayoutInflater().getContext().getPackageName(),"id","webview"));
		wvSite.getSettings().setJavaScriptEnabled(true);
		wvSite.setWebViewClient(new WebViewClient(){

			// Any SSL error cancels the load instead of proceeding.
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();

			}

			// Called for every page that finishes, so the tracking request can be sent more than
			// once per visit.
			@Override
			public void onPageFinished(WebView view, String url) {

				// On récupère le Device UID	
				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				// Récupération de l'appkey
				final String appKey = Parameters.getAppKey();

				// On construit le deviceuui
				final String deviceuid = Base64.encodeStrtoStr(tm.getDeviceId());

				// Récupère le contenu du message
				final String message = getIntent().getStringExtra("message");

				// Tracking only happens when the activity was started with a "message" extra.
				if(message != null){
					Log.i("[SDK APPS-PANEL] le message brut",message);
					// Signale le chargement de l'url du push
					Thread th = new Thread(new Runnable() {
						public void run() {
							try{
								// The message is Base64-encoded before it goes into the query. The
								// app key is inserted as it is.
								URL trackpushopen = new URL(AppsPanel.getRootUrl(Webview.this) + "key="+ appKey +"&deviceuid=" + deviceuid + "&action=dHJhY2twdXNodXJsbG9hZA==&message="+Base64.encodeStrtoStr(message));

								URLConnection connectopen = trackpushopen.openConnection();
								// Opening the stream is what sends the request. The body is never
								// read.
								InputStream isopen = connectopen.getInputStream();
								isopen.close();

								Log.w("[SDK APPS-PANEL] WSTRACKPUSHOPEN-URL", "" + trackpushopen);

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					th.start();

				}

				super.onPageFinished(view, url);

			}

		});
		wvSite.loadUrl(url);

		// On fait la validation de Push sur lancement de la webview // Si utilisateur annule pas de validation de push
		if (Parameters.getDeviceUID() != null) {
			// Google C2DM - Start
			Thread th = new Thread(new Runnable() {

				public void run() {

					String deviceuid;
					try {
						deviceuid = Base64.encodeStrtoStr(Parameters.getDeviceUID());

						URL c2dm = new URL(AppsPanel.getRootUrl(Webview.this) + "key="+ Parameters.getAppKey() +"&deviceuid=" + deviceuid + "&action=bWFqZGVsaXZlcg==&isdeliver=Mg==");

						URLConnection connect = c2dm.openConnection();
						InputStream is = connect.getInputStream();
						is.close();
						Log.w("[SDK APPS-PANEL] C2DM-URL", "" + c2dm);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			th.start();
			// Google C2DM - End

			// On repasse ca valeur à 0 aprés validation du message			
			SharedPreferences myPrefs = getSharedPreferences("pers", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
	
			// Stored as the string "0", not removed.
			prefsEditor.putString("url", "0");
			prefsEditor.commit();
			
		}
		
	}
	
	
	public void onBackPressed(){

		try {
			
			// On repasse ca valeur à 0 aprés validation du message			
			SharedPreferences prefs = getSharedPreferences("pers", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
	
			prefsEditor.putString("url", "0");
			prefsEditor.commit();
			
			// finish() comes first, so this activity is gone even if the class lookup below fails
			// and nothing is started.
			finish();
			
			// On récupère le nom de la MainActivity paramétrée dans les prérefences de l'Apps Panel
			SharedPreferences prefswebview = getSharedPreferences("appspanel.pref", Context.MODE_PRIVATE);
			// The name is relative to the package. For example, package "com.example" gives
			// "com.example.DemoAppsPanelActivity".
			String activitypush = prefswebview.getString("app_classepush", "DemoAppsPanelActivity");

			Log.i("[SDK APPS-PANEL] Classe lancée après webview : ", getPackageName() + "." + activitypush);
			
			// On lance la main activity après le détour par la webview
			Class classpush = Class.forName(getPackageName() + "." + activitypush);
			Intent startActivity = new Intent(this, classpush);
			startActivityForResult(startActivity, 1);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
