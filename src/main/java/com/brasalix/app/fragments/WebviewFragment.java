/*
 * Shows an HTML page from the server in a transparent WebView, keyed by the "data" fragment
 * argument. initContent starts CreditAsyncTask, whose constructor at once shows a loading dialog
 * that swallows key presses. When online, doInBackground downloads the page with a GET built from
 * Base64-encoded parameters; when offline, it reads a copy from a private file named after the
 * key. onPostExecute then loads the HTML into the WebView, writes it to that file if a 200
 * response was received, and dismisses the dialog.
 */
package com.brasalix.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brasalix.app.R;
import com.brasalix.app.utils.Utils;

import fr.caldano.Parameters;
import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebviewFragment extends Fragment{

	public static String			TAG = "WebviewFragment";
	private View view;
	private WebView webView;
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view =  inflater.inflate(R.layout.fragment_webview, container, false);
		initView();
		initContent();
		return view;
	}


	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}



	private void initView ()
	{
		webView = (WebView) view.findViewById(R.id.webview_a_propos);
	
	}

	private void initContent ()
	{
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Loading is driven only by the "data" argument; without it, the WebView stays empty and
		// no dialog appears.
		if(getArguments().getString("data")!=null){
			CreditAsyncTask creditAsyncTask = new CreditAsyncTask(getActivity());
			
			creditAsyncTask.execute(getArguments().getString("data"));
		}
	}
	
	@SuppressLint("NewApi")
	public class CreditAsyncTask extends AsyncTask<Object, Void, String>{

		private Dialog dialog;
		private Activity ctx;
		private String aRechercher;
		/**
		 * The HTML handed to the WebView; it is an empty string when nothing could be loaded.
		 */
		private String aAfficher;
		private HttpResponse response;
		/**
		 * Becomes "string" followed by the key once doInBackground runs. For example, key "cgv"
		 * gives the file "stringcgv", so each key has its own cached copy.
		 */
		private String FILENAME = "string";
		/**
		 * Set only after a 200 response on the online path, so a page read from the file is not
		 * written back.
		 */
		private boolean toSave = false;
		
		public CreditAsyncTask(Activity context){
			ctx = context;
			dialog = new Dialog(ctx,R.style.Dialog_Chargement);
			dialog.setContentView(R.layout.layout_progress);
			((TextView) dialog.findViewById(R.id.textViewLoading)).setText(APTextManager.stringForKey("general_loading_long"));
			// Consuming every key, Back included, keeps the loading dialog up until onPostExecute
			// dismisses it.
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			dialog.show();	
		}
		@Override
		protected void onPostExecute(String result) {
			// The charset is given in the MIME type and the encoding argument is null. An empty
			// aAfficher shows a blank page.
			webView.loadData(aAfficher, "text/html; charset=UTF-8", null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Software rendering is set here and again when the page finishes, together with
				// the transparent background.
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					webView.setBackgroundColor(Color.TRANSPARENT);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

					}
				}
			});
			// result is the same string as aAfficher. It is serialized with ObjectOutputStream so
			// that the offline branch can read it back with readObject.
			if(toSave)
			try {			
				
				FileOutputStream fos= ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(result);
				out.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Dismissed last, after the page is loaded and the cache is written.
			dialog.dismiss();
		}
		@Override
		protected String doInBackground(Object... params) {
			aRechercher = (String)params[0];
			// Must run before both branches, because the online branch's save and the offline
			// branch's read both use this per-key name.
			FILENAME = FILENAME + aRechercher;
			aAfficher = "";
			Log.d("ASYNCTASK",FILENAME+"");
			if(Utils.isOnline(ctx)){
				Log.d("ASYNCTASK",aRechercher+"charge inConnexion");
				
				// Appends to base_url the Base64-encoded app key, the device UID, the
				// Base64-encoded info action, the Base64-encoded key as data1, and noencode=1.
				String url = ctx.getResources().getString(R.string.base_url)+"key="+Base64.encodeStrtoStr(ctx.getResources().getString(R.string.app_key))+"&deviceuid="+Parameters.getDeviceUID()+"&action="+Base64.encodeStrtoStr(ctx.getResources().getString(R.string.action_info))+
						"&data1="+Base64.encodeStrtoStr(aRechercher)+"&noencode=1";
				
				Log.d("URL", "getInfos "+ aRechercher);
				try {
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
					response = httpClient.execute(httpget);
					HttpEntity entity = response.getEntity();
					// Only a page the server answered with 200 is shown and replaces the cached
					// copy; a failed request or an error status leaves aAfficher empty and the
					// cache as it was.
					if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						aAfficher = EntityUtils.toString(entity);
						toSave = true;
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("ASYNCTASK",aRechercher+" charges");
				
				// This value reaches onPostExecute as result.
				return aAfficher;
			}
			else {
				Log.d("ASYNCTASK",aRechercher+" charges offConnexion");
				
				try{
					// Offline: read the copy cached by the last successful load
					FileInputStream fileIn=ctx.openFileInput(FILENAME);		
					ObjectInputStream in = new ObjectInputStream(fileIn);
					// A missing file or any read error leaves aAfficher empty, so the WebView
					// shows a blank page.
					aAfficher = (String) in.readObject();
					
					in.close();
					fileIn.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				toSave = false;
				Log.d("ASYNCTASK",aRechercher+" charges");

				return aAfficher;
			}
		}
	}


}
