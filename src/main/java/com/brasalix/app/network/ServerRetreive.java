/*
 * Builds requests to the app's server and dispatches them, one static method per server action.
 * Each URL built here starts from the base_url string resource followed by the same prefix: app
 * key, device UID, locale language and action name, all but the device UID passed through
 * Base64.encodeStrtoStr, with action-specific parameters mostly appended the same way. Most
 * methods hand a Volley request to ApplicationProject.addToRequestQueue, and its listeners
 * variously feed a parser, write static state held on MainActivity, SaisirMessageFragment or
 * HeaderFragment, and open popups or change fragment through BaseActivity. The search methods and
 * getNotif instead run on a new Thread, downloadUrl blocks its caller, and photo uploads are
 * delegated to AsyncTask subclasses. Methods that call testConnexion() cast their context to
 * BaseActivity, so callers must pass one, and they drop the request without feedback when the
 * check fails.
 */
package com.brasalix.app.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.asynctask.UpdateUserTask;
import com.brasalix.app.asynctask.UploadImageTask;
import com.brasalix.app.asynctask.UploadUserTask;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.fragments.EspaceProFragment;
import com.brasalix.app.fragments.FavorisFragment;
import com.brasalix.app.fragments.HeaderFragment;
import com.brasalix.app.fragments.ProConnexionFragment;
import com.brasalix.app.fragments.ResultatDetailFragment;
import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.fragments.ResultatRechercheProFragment;
import com.brasalix.app.fragments.SaisirMessageFragment;
import com.brasalix.app.parsers.CategorieParser;
import com.brasalix.app.parsers.ConnexionParser;
import com.brasalix.app.parsers.DerniersMessagesParser;
import com.brasalix.app.parsers.HotspotParser;
import com.brasalix.app.parsers.HotspotUnreadParser;
import com.brasalix.app.parsers.MagasinByIdParser;
import com.brasalix.app.parsers.MessageUnreadParser;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.HelveticaNeueMediumTextview;

import fr.caldano.AppsPanel;
import fr.caldano.Parameters;
import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRetreive {
	/**
	 * Socket timeout in milliseconds for the requests that set a DefaultRetryPolicy; it is read
	 * each time a policy is built, so changing this non-final field affects only requests created
	 * afterwards. With Volley's default of one retry and backoff multiplier 1, a request waits
	 * 15000 ms, then retries with 15000 + 15000 × 1 = 30000 ms, so up to 45 s pass before the
	 * error listener fires. Requests without an explicit policy keep Volley's own 2500 ms default
	 * instead.
	 */
	public static int MY_SOCKET_TIMEOUT_MS = 15000;
	static boolean toAffiche = false;
	
	/**
	 * Starts an establishment search. The URL is assembled here and handed, with the current
	 * ResultatRechercheFragment.token, the dialog and the view, to a SearchRequestTask started on
	 * a new Thread, so the task's run() executes off the calling thread and this method returns at
	 * once.
	 */
	public static void getRechercheRequest(final Activity context, ApplicationProject mApp , String lat , String lng , String type, String id, String nom, Dialog dialogRecherche, View view) {
		// The cast throws ClassCastException unless the Activity extends BaseActivity; when the
		// check returns false the method ends with no request and no message.
		if (((BaseActivity) context).testConnexion()) { //S'assure que l'utilisateur dispose d'une connexion
	        String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_recherche))
	        		+ "&format=anNvbg==";
	        // Coordinates are sent only as a pair: if either lat or lng is the empty string both
	        // are left out, so lat "48.8" with lng "" searches without a position.
	        if (!lat.equals("") && !lng.equals("")) {
	        	url += "&lat=" + Base64.encodeStrtoStr(lat);
	        	url += "&lng=" + Base64.encodeStrtoStr(lng);
	        }
	        // type is appended even when empty, while id_categorie follows only for a non-empty
	        // type; with type "" and nom "café" the URL gets type and nom but no id_categorie.
	        url += "&type=" + Base64.encodeStrtoStr(type);
	        if (!type.equals("")) // Recherche par catégorie
	        	url += "&id_categorie="+Base64.encodeStrtoStr(id);
	        if (!nom.equals("")) // Recherche par nom
	        	url += "&nom="+Base64.encodeStrtoStr(nom);
			// token is read from the static field at this moment, so the task carries the value
			// that was current when the search started.
			new Thread(new SearchRequestTask(url, ResultatRechercheFragment.token, context, dialogRecherche, view)).start();
		}
	}
	
	/**
	 * Same flow as getRechercheRequest for the pro search: the URL carries an extra compte
	 * parameter, and a SearchProRequestTask runs with the token taken from
	 * ResultatRechercheProFragment instead.
	 */
	public static void getRechercheProRequest(final Activity context, ApplicationProject mApp, String lat, String lng, String type, String id, String nom, Dialog dialogRecherche, View view) {
		if (((BaseActivity) context).testConnexion()) { //S'assure que l'utilisateur dispose d'une connexion
	        String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_recherche))
	        		+ "&format=anNvbg==&compte=MA==";
	        if (!lat.equals("") && !lng.equals("")) {
	        	url += "&lat=" + Base64.encodeStrtoStr(lat);
	        	url += "&lng=" + Base64.encodeStrtoStr(lng);
	        }
	        url += "&type=" + Base64.encodeStrtoStr(type);
	        if (!type.equals("")) // Recherche par catégorie
	        	url += "&id_categorie="+Base64.encodeStrtoStr(id);
	        if (!nom.equals("")) // Recherche par nom
	        	url += "&nom="+Base64.encodeStrtoStr(nom);
			new Thread(new SearchProRequestTask(url, ResultatRechercheProFragment.token, context, dialogRecherche, view)).start();
		}
	}
	
	/**
	 * Fetches the category list and passes the returned JSON array to
	 * CategorieParser.parseCategorie. A failure is only logged, so the parser is not called and
	 * the caller gets no signal.
	 */
	public static void getCategorieRequest(final Activity context, ApplicationProject app) {
		if (((BaseActivity) context).testConnexion()) { //S'assure que l'utilisateur dispose d'une connexion 
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_categorie))
	        		+ "&format=anNvbg==";
	        Log.d("URL", "getCategorie -> "+url);
	        // POST with no body: all parameters travel in the query string, and the reply must be
	        // a JSON array or Volley reports a parse error to the error listener.
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	CategorieParser.parseCategorie(response);
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getRecherche, error JSON "+error.toString());
	                    }
	                });
	        // Timeout comes from MY_SOCKET_TIMEOUT_MS with Volley's default retry count and
	        // backoff multiplier.
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
            	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
            	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
   }
	}
	
	/**
	 * Requests an advertisement and hands the response to a PubliciteResponseListener built with
	 * image and context. Unlike most methods here it takes a plain Context, skips the connection
	 * check and never casts to BaseActivity. latRecherche, lngRecherche, idCat and keywords are
	 * sent as given, empty or not.
	 */
	public static void getPublicity (final Context context, ApplicationProject app, final String lat, final String lng, String idCat, String latRecherche, String lngRecherche, String keywords, final ImageView image, View mainLayout) {
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_pub))
        		+ "&format=anNvbg==&id=";
        String latitude = lat;
 		String longitude = lng;
        // Only the exact text "0.0" counts as unset. Example: lat "0.0", lng "0.0" → gpsTracker
        // values; if those print as "0.0" too (a double 0.0 concatenated with "" gives "0.0") →
        // AppsPanel.maLocation, provided MainActivity.appsPanel and maLocation are both non-null;
        // otherwise "0.0" is sent. A caller passing "0", or only one zero coordinate, keeps its
        // own values.
        if (latitude.equals("0.0") && longitude.equals("0.0")) { // Si la latitude & la longitude ne sont pas renseignes  -> Obtenir la position de l'utilisateur
     		latitude = MainActivity.gpsTracker.getLatitude()+""; // Récupération latitude
     		longitude = MainActivity.gpsTracker.getLongitude()+""; // Récupération longitude
     		if (latitude.equals("0.0") && longitude.equals("0.0")) { // Si les valeurs sont toujours nulle
	     		if (MainActivity.appsPanel != null && AppsPanel.maLocation != null) {
	     			latitude = AppsPanel.maLocation.getLatitude() + ""; // Récupération latitude
	     			longitude = AppsPanel.maLocation.getLongitude() + ""; // Récupération longitude
	     		}
     		}
        }
   	 	// Both position pairs are appended every time; the search pair is never checked or
   	 	// replaced, so empty strings go out as they are.
   	 	url += "&lat=" + Base64.encodeStrtoStr(latitude);
   	 	url += "&lng=" + Base64.encodeStrtoStr(longitude);
   	 	url += "&lat_recherche=" + Base64.encodeStrtoStr(latRecherche);
   	 	url += "&lng_recherche=" + Base64.encodeStrtoStr(lngRecherche);
   	 	url += "&type_recherche=" + Base64.encodeStrtoStr(idCat);
   	 	url += "&etablissement_recherche=" + Base64.encodeStrtoStr(keywords);
        Log.d("URL", "getPublicity -> "+url);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, url, 
                		new PubliciteResponseListener(image, context),
            		// Pop-up erreurs pas nécessaires
                  	new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	Log.d("INFO", "ServerRetreive, getRecherche, error JSON "+error.toString());
                        }
                    });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
	}
	
	/* Effectue l'appel serveur */
	public static String downloadUrl(String strUrl) throws IOException
	   {
		 // Blocking GET of strUrl (HttpURLConnection's default method) that returns the whole body
		 // as one String; Android throws NetworkOnMainThreadException if this runs on the main
		 // thread. Any failure, including an HTTP status of 400 or above that makes getInputStream
		 // throw, is logged and rethrown, and the stream and connection are released in finally
		 // either way.
		 String data = ""; 
	     InputStream iStream = null;
	     HttpURLConnection urlConnection = null;
		 try{
		     URL url = new URL(strUrl);
		     // Création de la connexion http
		     urlConnection = (HttpURLConnection) url.openConnection();              
		     urlConnection.connect();        
		     // Récupération du flux
		     iStream = urlConnection.getInputStream();
		     // InputStreamReader without a charset uses the platform default, which is UTF-8 on
		     // Android.
		     BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
		     StringBuffer sb = new StringBuffer();
		     String line = ""; 
		     // readLine strips line terminators and nothing re-adds them, so a body "a\nb" comes
		     // back as "ab"; an empty body returns the initial empty data string.
		     while( ( line = br.readLine()) != null){
		             sb.append(line);
		     }
		
		     data = sb.toString();
		     br.close();
		 }catch(Exception e){
			Log.d("INFO", "ServerRetreive, "+e.toString());
			// Rethrowing the caught Exception compiles with only IOException declared because
			// Java's precise rethrow sees that the try body throws IOException or unchecked
			// exceptions only.
			throw e;
		 }finally{
		     // Runs on success and failure alike; the null checks cover a failure before the
		     // connection or stream existed, such as a malformed URL.
		     if (iStream != null)
		    	 iStream.close();
		     if (urlConnection != null)
		    	 urlConnection.disconnect();
		 }
		 return data;
	 }
	
	/**
	 * Sends an abuse report about establishment idMagasin. The fields go twice: encoded in the
	 * query string and raw in the JSON body built from params. The reply is ignored and a failure
	 * only reaches VolleyLog, so the user gets no confirmation either way; no retry policy is set,
	 * so Volley's defaults apply.
	 */
	public static void sendAbus( final Context context, ApplicationProject app, final String nom, final String prenom,final String mail, String description, String idMagasin) {
		if (((BaseActivity) context).testConnexion()) { //S'assure que l'utilisateur dispose d'une connexion
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nom", nom);
			params.put("prenom", prenom);
			params.put("email", mail);
			params.put("detail", description);
			params.put("id_magasin", idMagasin);
			String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_send_abus))
	                + "&nom=" + Base64.encodeStrtoStr(nom)
	                + "&prenom=" + Base64.encodeStrtoStr(prenom)
	                + "&email=" + Base64.encodeStrtoStr(mail)
	                + "&detail=" + Base64.encodeStrtoStr(description)
	                + "&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
			Log.d("DEV", url);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
			        new Response.Listener<JSONObject>() {
			            @Override
			            public void onResponse(JSONObject response) {
			            }
			        }, new Response.ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			                // Log error
			                VolleyLog.e("Error: ", error.getMessage());
			            }
			        });
			// Add the request to the RequestQueue.
			app.addToRequestQueue(req);
	   }
	}
	
	/**
	 * Sends the add_favoris action for idMagasin and updates the on-screen fan count at once,
	 * without waiting for the reply. Example: nbFan 4 and fansPlus " fans" show "5 fans". Both
	 * listeners leave the text as set, so the shown count stays at nbFan + 1 whatever the outcome,
	 * and there is no connection check before the change.
	 */
	public static void addFavoris( Context context, ApplicationProject app, final String idMagasin, String reference, HelveticaNeueMediumTextview nbFanTextView, int nbFan, String fansPlus) {
		// params stays empty, so the POST body is the empty JSON object {}.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_add_favoris))
                + "&reference=" + Base64.encodeStrtoStr(reference)
                + "&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
		Log.d("DEV", "addFavoris "+url);
		// Mettre à jour le nombre de favoris de l'établissement
		nbFanTextView.setText((nbFan+1)+fansPlus);
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                // Log error
		                VolleyLog.e("Error: ", error.getMessage());
		            }
		        });
		// Add the request to the RequestQueue.
		app.addToRequestQueue(req);
   }
	
	/**
	 * Mirror of addFavoris with the del_favoris action: nbFan - 1 is shown straight away (nbFan 5
	 * shows "4" followed by fansPlus), and the request's result does not touch the text
	 * afterwards.
	 */
	public static void delFavoris( Context context, ApplicationProject app, final String idMagasin, String reference, HelveticaNeueMediumTextview nbFanTextView, int nbFan, String fansPlus) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_del_favoris))
                + "&reference=" + Base64.encodeStrtoStr(reference)
                + "&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
		Log.d("DEV", url);
		// Mettre à jour le nombre de favoris de l'établissement
		nbFanTextView.setText((nbFan-1)+fansPlus);
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                // Log error
		                VolleyLog.e("Error: ", error.getMessage());
		            }
		        });
		// Add the request to the RequestQueue.
		app.addToRequestQueue(req);
   }
	
	/**
	 * Loads the latest messages of an establishment and gives the JSON array to
	 * DerniersMessagesParser.parseMessages; on failure the error is logged and the parser is not
	 * called.
	 */
	public static void getDerniersMessages( final Context context, ApplicationProject app, String idMagasin, LinearLayout layoutMessages) {
		if (((BaseActivity) context).testConnexion()) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_messages))
	        		+ "&format=anNvbg==&id=" + Base64.encodeStrtoStr(idMagasin);
	        Log.d("URL", "getDerniersMessages "+url);
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	DerniersMessagesParser.parseMessages(response);
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getDerniersMessages, error JSON "+error.toString());
	                    }
	                });
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
            	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
            	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
   }
	
	/**
	 * Same request shape as getDerniersMessages with the all-messages action; the Activity is
	 * handed to DerniersMessagesParser.parseAllMessages along with the array.
	 */
	public static void getAllMessages( final Activity context, ApplicationProject app, String idMagasin) {
		if (((BaseActivity) context).testConnexion()) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_all_messages))
	        		+ "&format=anNvbg==&id=" + Base64.encodeStrtoStr(idMagasin);
	        Log.d("URL", "getAllMessages "+url);
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	DerniersMessagesParser.parseAllMessages(response, context);
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getAllMessages, error JSON "+error.toString());
	                    }
	                });
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
            	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
            	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
   }
	
	/**
	 * Logs a user in: the email goes in the query string and the password in the JSON body, and
	 * the returned array is parsed by ConnexionParser.parseUser with the Activity. There is no
	 * connection check, so offline calls reach the error listener once the retry policy runs out
	 * and are only logged.
	 */
	public static void getConnexion(final Activity context, ApplicationProject app ,String mail, String mdp) {
        // The shared user list is replaced before the request is sent, so earlier entries are gone
        // even when the login then fails.
        MainActivity.arrayUsers = new ArrayList<>();
		HashMap<String, String> params = new HashMap<String, String>();
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_connexion))
        		+ "&format=anNvbg==&email=" + Base64.encodeStrtoStr(mail);
        params.put("mdp", mdp); // Mot de passe déjà encodé en MD5 par l'appelant, envoyé dans le corps de la requête
        // Only the method name is logged here, unlike the URL logs elsewhere, so the email does
        // not reach the log.
        Log.d("URL", "getConnexion");
        // JsonArrayRequest with a JSONObject body: the body is an object holding mdp, while the
        // reply is still expected to be a JSON array.
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, url, new JSONObject(params),
                		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    	ConnexionParser.parseUser(response, context);
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.d("INFO", "ServerRetreive, getConnexion, error JSON "+error.toString());
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
   }
	
	/**
	 * Loads one establishment by id, parses it with MagasinByIdParser.parseMagasin, then
	 * navigates. fromPush chooses the destination: false goes to the pro space when the user owns
	 * at least one establishment, true opens the detail screen.
	 */
	public static void getMagasinById( final Activity context, ApplicationProject app, String idMagasin, final boolean fromPush) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_magasin_by_id))
	        		+ "&format=anNvbg==&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
	        Log.d("URL", "getMagasinById "+url);
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	// Parsing runs before any navigation, so the fragment change happens
	                    	// only after parseMagasin has returned.
	                    	MagasinByIdParser.parseMagasin(response);
	                    	if (!fromPush) {
	                    		// With an empty MainActivity.arrayMagasinOfUser nothing follows:
	                    		// no navigation, and ProConnexionFragment.dialog stays open if it
	                    		// was showing.
	                    		if (MainActivity.arrayMagasinOfUser.size() != 0) {
		                    		((BaseActivity) context).goToFragment(EspaceProFragment.TAG);
		                    		if (ProConnexionFragment.dialog != null && ProConnexionFragment.dialog.isShowing())
		        						ProConnexionFragment.dialog.dismiss();
	                    		}
	                    	} else {
	                    		// The Bundle carries positionEspacePro = 0 into
	                    		// ResultatDetailFragment.
	                    		Bundle b = new Bundle();
	                    		b.putInt("positionEspacePro", 0);
	                    		((BaseActivity) context).goToFragmentWithBundle(ResultatDetailFragment.TAG, b);
	                    	}
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getMagasinById, error JSON "+error.toString());
	                    }
	                });
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
            	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
            	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
   }
	
	/**
	 * Asks the server whether a message may be sent for establishment idMagasin. On an allowed
	 * answer, showPopup chooses between opening the pro-space popup and setting
	 * SaisirMessageFragment.allowMsg to 1; any other answer, a network failure or a parse error
	 * leaves both untouched, so allowMsg keeps its previous value.
	 */
	public static void allowToSendMessage( final Activity context, ApplicationProject app, String idMagasin, final boolean showPopup) {
		HashMap<String, String> params = new HashMap<String, String>();
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_allow_msg))
        		+ "&format=anNvbg==&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
        Log.d("URL", "allowToSendMessage "+url);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, url, 
                		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    	JSONObject o;
						try {
							// Only the first element is read; an empty array makes
							// getJSONObject(0) throw JSONException, which is caught and printed.
							o = response.getJSONObject(0);
							// The reply is compared in encoded form: "1" is run through
							// Base64.encodeStrtoStr and matched against the raw return text, so
							// the server's value is never decoded here.
							if (o.optString("return").equals(Base64.encodeStrtoStr("1"))) {
								if (showPopup)
									((BaseActivity) context).popupEspacePro();
								else
									SaisirMessageFragment.allowMsg = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.d("INFO", "ServerRetreive, allowToSendMessage, error JSON "+error.toString());
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
   }
	
	/**
	 * Uses the same action resource (action_allow_msg) and the same first-element check as
	 * allowToSendMessage, but only sets SaisirMessageFragment.allowHotspot to 1, and only when
	 * showPopup is false; with showPopup true an allowed answer has no effect.
	 */
	public static void allowToSendHotspot( final Activity context, ApplicationProject app, String idMagasin, final boolean showPopup) {
		HashMap<String, String> params = new HashMap<String, String>();
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_allow_msg))
        		+ "&format=anNvbg==&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
        Log.d("URL", "allowToSendHotspot "+url);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, url, 
                		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    	JSONObject o;
						try {
							o = response.getJSONObject(0);
							if (o.optString("return").equals(Base64.encodeStrtoStr("1"))) {
								if (!showPopup) {
									SaisirMessageFragment.allowHotspot = 1;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.d("INFO", "ServerRetreive, allowToSendHotspot, error JSON "+error.toString());
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
   }
	
	/**
	 * Deletes message idMessage on the server without a connection check; the reply is ignored and
	 * a failure only goes to VolleyLog.
	 */
	public static void delMessage( final Activity context, ApplicationProject app, String idMessage) {
		HashMap<String, String> params = new HashMap<String, String>();
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_del_message))
        		+ "&id=" + Base64.encodeStrtoStr(idMessage);
        Log.d("DEV", "delMessage "+url);
        
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Log error
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
        
        // The pro-space message list is refreshed here, before the delete request is even queued,
        // so the refresh does not wait for the server to confirm the deletion.
        EspaceProFragment.majDerniersMessages(context);
        
        // Add the request to the RequestQueue.
        app.addToRequestQueue(req);
   }
	
	/**
	 * Starts an UploadImageTask for the message and its photo file; no request is built here, and
	 * unlike the hotspot variant there is no connection check.
	 */
	public static void addMessageWithPhoto(Activity context, ApplicationProject app, String idMagasin, String message, String photo) {
		File f = new File(photo);
		if (f != null) {
			Log.d("DEV", "File photo not null");
			UploadImageTask datas = new UploadImageTask(context, f, idMagasin, message);
			// The encoded add_message action is the only execute argument; the hotspot variant
			// passes four more after it.
			datas.execute(Base64.encodeStrtoStr(context.getString(R.string.action_add_message)));
			// allowMsg is reset to 0 as soon as the task starts, whatever the upload's outcome.
			SaisirMessageFragment.allowMsg = 0;
		}
	}
	
	/**
	 * Photo variant of addHotspot: checks the connection, then runs an UploadImageTask with the
	 * encoded add_hotspot action followed by dateDebut, dateFin, lat and lng; this order is what
	 * the task receives in its params array.
	 */
	public static void addHotspotWithPhoto(Activity context, ApplicationProject app, String idMagasin, String dateDebut, String dateFin, String lat, String lng, String message, String photo) {
		if (((BaseActivity) context).testConnexion()) {
			File f = new File(photo);
			if (f != null) {
				Log.d("DEV", "File photo not null");
				UploadImageTask datas = new UploadImageTask(context, f, idMagasin, message);
				datas.execute(Base64.encodeStrtoStr(context.getString(R.string.action_add_hotspot)), dateDebut, dateFin, lat, lng);
				// allowHotspot is cleared right after the task is started, before the upload
				// finishes.
				SaisirMessageFragment.allowHotspot = 0;
			}
		}
	}
	
	/**
	 * Posts a text-only message, with the photo parameter sent empty. Success shows the
	 * message_message_envoye popup and leaves the screen through popback once it is dismissed;
	 * failure shows the service-unavailable popup. No retry policy is set, so Volley's defaults
	 * apply.
	 */
	public static void addMessage( final Activity context, ApplicationProject app, String idMagasin, String message) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_add_message))
	        		+ "&id=" + Base64.encodeStrtoStr(idMagasin)
	        		+ "&message=" + Base64.encodeStrtoStr(message)
	        		+ "&photo=";
	        Log.d("URL", "addMessage "+url);
	        
	        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	((BaseActivity) context).popUpSimpleOkDismissListener(context, APTextManager.stringForKey("message_message_envoye"), null, new DialogInterface.OnDismissListener() {
	                    		public void onDismiss(DialogInterface dialog) {
	                    			((BaseActivity) context).popback();
	                    		}
	                    	});
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Log error
	                        VolleyLog.e("Error: ", error.getMessage());
	                        ((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_service_indisponible"));
	                    }
	                });
	        
	        // allowMsg drops to 0 when the request is queued, not when it succeeds, so it is 0
	        // after a failed send as well.
	        SaisirMessageFragment.allowMsg = 0;
	        
	        // Add the request to the RequestQueue.
	        app.addToRequestQueue(req);
		}
	}
	
	/**
	 * Text-only hotspot post with its date range and position; popup handling matches addMessage,
	 * with the message_hotspot_envoye text on success.
	 */
	public static void addHotspot( final Activity context, ApplicationProject app, String idMagasin, String dateDebut, String dateFin, String lat, String lng, String message) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_add_hotspot))
	        		+ "&id=" + Base64.encodeStrtoStr(idMagasin)
	        		+ "&message=" + Base64.encodeStrtoStr(message)
	        		+ "&photo="
	        		+ "&date=" + Base64.encodeStrtoStr(dateDebut)
	        		+ "&date_fin=" + Base64.encodeStrtoStr(dateFin)
	        		+ "&lat=" + Base64.encodeStrtoStr(lat)
	        		+ "&lng=" + Base64.encodeStrtoStr(lng);
	        Log.d("URL", "addHotspot "+url);
	        
	        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	((BaseActivity) context).popUpSimpleOkDismissListener(context, APTextManager.stringForKey("message_hotspot_envoye"), null, new DialogInterface.OnDismissListener() {
	                    		public void onDismiss(DialogInterface dialog) {
	                    			((BaseActivity) context).popback();
	                    		}
	                    	});
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Log error
	                        VolleyLog.e("Error: ", error.getMessage());
	                        ((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_service_indisponible"));
	                    }
	                });
	        
	        // allowHotspot is cleared before the outcome is known, like allowMsg in addMessage.
	        SaisirMessageFragment.allowHotspot = 0;
	        
	        // Add the request to the RequestQueue.
	        app.addToRequestQueue(req);
		}
	}
	
	/**
	 * Reloads the favourites: MainActivity.arrayResultatFavoris is replaced with an empty list
	 * first, then a GET goes out whose reply and error are handled by FavorisSuccessListener and
	 * FavorisErrorListener.
	 */
	public static void getFavoris( final Activity context, ApplicationProject app) {
		if (((BaseActivity) context).testConnexion()) {
	        MainActivity.arrayResultatFavoris = new ArrayList<>();
            final String urlFinal = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_favoris))
	        		+ "&format=anNvbg==";
	        Log.d("URL", "getFavoris -> "+urlFinal);
	        // GET here, while most array requests in this class use POST; the parameters travel in
	        // the query string either way.
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.GET, urlFinal, 
	                		new FavorisSuccessListener(), new FavorisErrorListener());
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
   }

	/* hotspot non lu */
	public static void getHotspotUnread(final Activity context, ApplicationProject app) {
		// Fetches unread hotspots without a connection check, parses them with
		// HotspotUnreadParser, and only then calls FavorisFragment.majListview(); a failure is
		// logged and the list is not refreshed.
		String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_hotspot_unread))
        		+ "&format=anNvbg==";
        Log.d("URL", "getHotspotUnread -> "+url);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.POST, url, 
                		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    	HotspotUnreadParser.parseHotspot(response);
                    	FavorisFragment.majListview();
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.d("INFO", "ServerRetreive, getHotspot, error JSON "+error.toString());
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
	}
	
	/* message non lu (Mes propositions) */
	public static void getMessageUnread(final Activity context, ApplicationProject app) {
		// GET counterpart for unread messages: MessageUnreadParser.parseMessageUnread runs first,
		// then FavorisFragment.majListview(); a failure is only logged.
		String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_message_unread))
        		+ "&format=anNvbg==";
        Log.d("URL", "getMessageUnread -> "+url);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.GET, url, 
                		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    	MessageUnreadParser.parseMessageUnread(response);
                    	FavorisFragment.majListview();
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.d("INFO", "ServerRetreive, getMessageUnread, error JSON "+error.toString());
                    }
                });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
        	  DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        	  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest);
	}
	
	/* passe messages et hotspot en lu pour un id_magasin */
	public static void setUnread (final Activity context, ApplicationProject app, String idMagasin) {
		// Marks establishment idMagasin's messages and hotspots as read: the local unread records
		// are removed at once, then the server is told, and on success getNotif refreshes the
		// notification count. The local removal is not undone if the request fails.
		if (((BaseActivity) context).testConnexion()) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_set_unread))
	        		+ "&id_magasin=" + Base64.encodeStrtoStr(idMagasin);
	        Log.d("URL", "setUnread "+url);
	        
	        if( MainActivity.mapMessageUnread.get(idMagasin) != null )
	        	MainActivity.mapMessageUnread.remove(idMagasin);
	        
	        // The hotspot array is scanned only when mapHotspotUnread holds the id; if the map
	        // lacks it, the array is left as is even if it contains a matching hotspot.
	        if( MainActivity.mapHotspotUnread.get(idMagasin) != null ) {
	        	
	        	// enlever du tableau
	        	int idx = -1;
	        	// Linear search for the first hotspot whose getIdGooglePlace() equals idMagasin;
	        	// break stops there, so only one array entry is removed even if several match.
	        	// Example: ids [A, B, A] with idMagasin A remove index 0, leaving [B, A].
	        	for(  int i = 0 ; i < MainActivity.arrayHotspotUnread.size() ; i++ ) {
        			if( MainActivity.arrayHotspotUnread.get(i).getIdGooglePlace().equals(idMagasin) ) {
        				idx = i;
        				break;
        			}
        		}
        		// idx stays -1 when nothing matched, and the removal is skipped so no
        		// IndexOutOfBoundsException is thrown; the map entry is still removed below.
        		if( idx != -1 )
        			MainActivity.arrayHotspotUnread.remove(idx);
        		
        		// enlever du tableau associatif maintenant que l'enlevement du tableau a été fait
        		MainActivity.mapHotspotUnread.remove(idMagasin);
	        }
	        
	        // The reply body is ignored; success only triggers getNotif, and a failure is logged
	        // without telling the user.
	        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
	            	new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	// mettre à jour le compteur des propositions
	                    	ServerRetreive.getNotif(context);
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Log error
	                        VolleyLog.e("Error: ", error.getMessage());
	                    }
            	});
	        // Add the request to the RequestQueue.
	        app.addToRequestQueue(req);
		}
	}
	
	/* lance la requete de get_notif et update le header */
	public static void getNotif (final Activity context) {
		// A fresh Thread is needed because the Apache client call below blocks; each call starts a
		// new thread and nothing waits for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
		        // noencode=1 is appended as plain text, and the body is read back as a bare
		        // integer.
		        String url = context.getResources().getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getResources().getString(R.string.app_key))
		        		+ "&deviceuid=" + Parameters.getDeviceUID()
		        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
		        		+ "&action=" + Base64.encodeStrtoStr(context.getResources().getString(R.string.action_get_notif))
		        		+ "&noencode=1";
		        Log.d("URL", "getNotif "+url);

		        // ClientProtocolException must be caught before IOException because it is a
		        // subclass; all three handlers only print the stack trace.
		        try {
		            // Apache HttpClient from the org.apache.http classes rather than Volley, with
		            // a new client created on each call.
		            DefaultHttpClient httpClient = new DefaultHttpClient();
		            HttpGet httpget = new HttpGet(url);
		            HttpResponse response = httpClient.execute(httpget);
		                HttpEntity entity = response.getEntity();

		            if (entity != null) {
		                String result = EntityUtils.toString(entity);
		                // The whole body must be a plain integer: "3" sets nombreNotif to 3, while
		                // "3\n" throws NumberFormatException, caught below, leaving the previous
		                // count. The static field is written from the background thread and no
		                // view is updated here.
		                HeaderFragment.nombreNotif = Integer.parseInt(result);
		            }
		        } catch (ClientProtocolException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		}).start();
	}
	
	/**
	 * Registers a user with a photo by running UploadUserTask on the photo file; nothing is sent
	 * from here directly, and nothing happens when the connection check fails.
	 */
	public static void addUserWithPhoto(Activity activity, ApplicationProject instance, String nom, String prenom, String telUser, String mailUser, String nomEtab, String idGooglePlace, String reference, String idCategory, String adressEtab, String lat, String lng, String cpEtab, String villeEtab, String depEtab, String paysEtab, String telEtab, String descriptionEtab, String filePath, String mdp) {
		if (((BaseActivity) activity).testConnexion()) {
			File f = new File(filePath);
			if (f != null) {
				Log.d("DEV", "File photo not null");
				UploadUserTask task = new UploadUserTask(activity, f);
				// The 18 values are passed positionally, so their order here must match the order
				// in which UploadUserTask reads its params; mdp comes last.
				task.execute(nom, prenom, telUser, mailUser, nomEtab, idGooglePlace, reference, idCategory, adressEtab, lat, lng, cpEtab, villeEtab, depEtab, paysEtab, telEtab, descriptionEtab, mdp);
			}
		}
	}
	
	/**
	 * Registers a user without a photo: every field goes encoded in the query string and only the
	 * password in the JSON body. On success a popup confirms the registration and its OK click
	 * returns to home; failure shows the service-unavailable popup.
	 */
	public static void addUser( final Activity context, ApplicationProject app, String nom, String prenom, String telUser, String mailUser, String nomEtab, String idGooglePlace, String reference, String idCategory, String adressEtab, String lat, String lng, String cpEtab, String villeEtab, String depEtab, String paysEtab, String telEtab, String descriptionEtab, String filePath, String mdp) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();
			String urlString = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
					+ "&deviceuid=" + Parameters.getDeviceUID()
					+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
					+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_add_user));
			urlString += "&nom=" + Base64.encodeStrtoStr(nom);
			urlString += "&prenom=" + Base64.encodeStrtoStr(prenom);
			urlString += "&tel=" + Base64.encodeStrtoStr(telUser);
			urlString += "&email=" + Base64.encodeStrtoStr(mailUser);
			urlString += "&etablissement=" + Base64.encodeStrtoStr(nomEtab);
			urlString += "&id_magasin=" + Base64.encodeStrtoStr(idGooglePlace);
			urlString += "&reference=" + Base64.encodeStrtoStr(reference);
			urlString += "&categorie=" + Base64.encodeStrtoStr(idCategory);
			urlString += "&adresse=" + Base64.encodeStrtoStr(adressEtab);
			urlString += "&lat=" + Base64.encodeStrtoStr(lat);
			urlString += "&lng=" + Base64.encodeStrtoStr(lng);
			urlString += "&cp=" + Base64.encodeStrtoStr(cpEtab);
			urlString += "&ville=" + Base64.encodeStrtoStr(villeEtab);
			urlString += "&dep=" + Base64.encodeStrtoStr(depEtab);
			urlString += "&pays=" + Base64.encodeStrtoStr(paysEtab);
			urlString += "&telephone=" + Base64.encodeStrtoStr(telEtab);
			urlString += "&description=" + Base64.encodeStrtoStr(descriptionEtab);
			params.put("mdp", mdp);
			// url_img is sent present but empty, since this variant carries no image.
			urlString += "&url_img=";
			
			Log.d("URL", "addUser");
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, urlString, new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("creation_compte_vide_inscription_envoye"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((BaseActivity) context).popbackHome();
								}
							});
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Log error
							VolleyLog.e("Error: ", error.getMessage());
							((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_service_indisponible"));
						}
					});
			
			// Add the request to the RequestQueue.
			app.addToRequestQueue(req);
		}
   }
	
	/**
	 * Update counterpart of addUserWithPhoto, running UpdateUserTask with the same 18 positional
	 * values in the same order.
	 */
	public static void updateUserWithPhoto(Activity activity, ApplicationProject instance, String nom, String prenom, String telUser, String mailUser, String nomEtab, String idGooglePlace, String reference, String idCategory, String adressEtab, String lat, String lng, String cpEtab, String villeEtab, String depEtab, String paysEtab, String telEtab, String descriptionEtab, String filePath, String mdp) {
		if (((BaseActivity) activity).testConnexion()) {
			File f = new File(filePath);
			if (f != null) {
				Log.d("DEV", "File photo not null");
				UpdateUserTask task = new UpdateUserTask(activity, f);
				task.execute(nom, prenom, telUser, mailUser, nomEtab, idGooglePlace, reference, idCategory, adressEtab, lat, lng, cpEtab, villeEtab, depEtab, paysEtab, telEtab, descriptionEtab, mdp);
			}
		}
	}
	
	/**
	 * Same URL shape as addUser with the update_user action. On success the confirmation popup
	 * returns to home through a dismiss listener, while addUser reacts to the OK button click
	 * instead.
	 */
	public static void updateUser( final Activity context, ApplicationProject app, String nom, String prenom, String telUser, String mailUser, String nomEtab, String idGooglePlace, String reference, String idCategory, String adressEtab, String lat, String lng, String cpEtab, String villeEtab, String depEtab, String paysEtab, String telEtab, String descriptionEtab, String filePath, String mdp) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();
			String urlString = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
					+ "&deviceuid=" + Parameters.getDeviceUID()
					+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
					+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_update_user));
			urlString += "&nom=" + Base64.encodeStrtoStr(nom);
			urlString += "&prenom=" + Base64.encodeStrtoStr(prenom);
			urlString += "&tel=" + Base64.encodeStrtoStr(telUser);
			urlString += "&email=" + Base64.encodeStrtoStr(mailUser);
			urlString += "&etablissement=" + Base64.encodeStrtoStr(nomEtab);
			urlString += "&id_magasin=" + Base64.encodeStrtoStr(idGooglePlace);
			urlString += "&reference=" + Base64.encodeStrtoStr(reference);
			urlString += "&categorie=" + Base64.encodeStrtoStr(idCategory);
			urlString += "&adresse=" + Base64.encodeStrtoStr(adressEtab);
			urlString += "&lat=" + Base64.encodeStrtoStr(lat);
			urlString += "&lng=" + Base64.encodeStrtoStr(lng);
			urlString += "&cp=" + Base64.encodeStrtoStr(cpEtab);
			urlString += "&ville=" + Base64.encodeStrtoStr(villeEtab);
			urlString += "&dep=" + Base64.encodeStrtoStr(depEtab);
			urlString += "&pays=" + Base64.encodeStrtoStr(paysEtab);
			urlString += "&telephone=" + Base64.encodeStrtoStr(telEtab);
			urlString += "&description=" + Base64.encodeStrtoStr(descriptionEtab);
			params.put("mdp", mdp);
			urlString += "&url_img=";
			
			Log.d("URL", "updateUser");
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, urlString, new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							((BaseActivity) context).popUpSimpleOkDismissListener(context, APTextManager.stringForKey("creation_compte_vide_update_envoye"), null, new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									((BaseActivity) context).popbackHome();
								}
							});
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Log error
							VolleyLog.e("Error: ", error.getMessage());
							((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_service_indisponible"));
						}
					});
			
			// Add the request to the RequestQueue.
			app.addToRequestQueue(req);
		}
	}
	
	/**
	 * Deletes the account identified by mail, with the password in the JSON body; success shows
	 * message_user_deleted and its OK click returns to home, failure shows the service-unavailable
	 * popup.
	 */
	public static void delUser( final Activity context, ApplicationProject app, String mail, String mdp) {
		if (((BaseActivity) context).testConnexion()) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_del_user))
	        		+ "&email=" + Base64.encodeStrtoStr(mail);
	        params.put("mdp", mdp);
	        Log.d("DEV", "delUser");

	        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), 
	            	new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_user_deleted"), new DialogInterface.OnClickListener() {
	                    		@Override
	                    		public void onClick(DialogInterface dialog, int which) {
	                    			((BaseActivity) context).popbackHome();
	                    		}
	                    	});
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Log error
	                        VolleyLog.e("Error: ", error.getMessage());
	                        ((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_service_indisponible"));
	                    }
            	});
	        
	        // Add the request to the RequestQueue.
	        app.addToRequestQueue(req);
		}
   }
	
	/**
	 * Sends the position for the hotspot check as a GET whose listeners are both empty; there is
	 * no connection check and no retry policy, so Volley's defaults apply and any reply or error
	 * is dropped.
	 */
	public static void verifHotspot(final Activity context, ApplicationProject app, String latitude, String longitude) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
        		+ "&deviceuid=" + Parameters.getDeviceUID()
        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_verif_hotspot))
        		+ "&lat=" + Base64.encodeStrtoStr(latitude)
        		+ "&lng=" + Base64.encodeStrtoStr(longitude);
        Log.d("URL", "verifHotspot "+url);

        StringRequest req = new StringRequest(url,
        		new Response.Listener<String>() {
        			@Override
        			public void onResponse(String response) {
        			}
        		}, 
        		new Response.ErrorListener() {
        			@Override
        			public void onErrorResponse(VolleyError error) {
        			}
        		}
        		);
        // Add the request to the RequestQueue.
        app.addToRequestQueue(req);
   }

	/**
	 * Asks the server to send a new password to email. The confirmation popup is shown right after
	 * the request is built, before it is queued, so the user sees it whatever the server answers;
	 * the outcome only reaches the log.
	 */
	public static void mdpOublie (final Activity context, ApplicationProject app, String email) {
		if (((BaseActivity) context).testConnexion()) {
			HashMap<String, String> params = new HashMap<String, String>();

	        String url = context.getString(R.string.base_url) + "key=" +Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_mdp_oublie))
	        		+ "&email=" + Base64.encodeStrtoStr(email);
	        Log.d("DEV", "mdpOublie "+url);
	        
	        // With max retries set to 0 below, the request gets a single 15000 ms attempt and no
	        // repeat, unlike the requests here that use DEFAULT_MAX_RETRIES.
	        StringRequest req = new StringRequest(url,
	        		new Response.Listener<String>() {
	        			@Override
	        			public void onResponse(String response) {
	        				Log.d("DEV", "MdpLost succeed");
	        			}
	        		}, 
	        		new Response.ErrorListener() {
	        			@Override
	        			public void onErrorResponse(VolleyError error) {
	        				Log.d("DEV", "MdpLost failed");
	        			}
	        		}
	        		);
	        
	        ((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_mail_nouveau_mdp"), new DialogInterface.OnClickListener() {
				// The click handler is empty: closing the popup does nothing further.
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
	        
	        // Pas de nouvelle tentative
	        req.setRetryPolicy(new DefaultRetryPolicy(ServerRetreive.MY_SOCKET_TIMEOUT_MS, 
	            	    0, 
	            	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        // Add the request to the RequestQueue.
	        app.addToRequestQueue(req);
		}
	}
	
	/**
	 * Loads hotspots around a position, applying the same "0.0" fallback as getPublicity
	 * (gpsTracker, then AppsPanel.maLocation), and tells the user when none were found.
	 */
	public static void getHotspot (final Activity context, ApplicationProject app, String lat, String lng) {
		if (((BaseActivity) context).testConnexion()) {
			String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_hotspot))
	        		+ "&format=anNvbg==";
	        String latitude = lat;
     		String longitude = lng;
	        if (latitude.equals("0.0") && longitude.equals("0.0")) { // Si la latitude & la longitude ne sont pas renseignes -> Obtenir la position de l'utilisateur
	     		latitude = MainActivity.gpsTracker.getLatitude()+""; // Récupération latitude
	     		longitude = MainActivity.gpsTracker.getLongitude()+""; // Récupération longitude
	     		if (latitude.equals("0.0") && longitude.equals("0.0")) { // Si les valeurs sont toujours nulle
		     		if (MainActivity.appsPanel != null && AppsPanel.maLocation != null) {
		     			latitude = AppsPanel.maLocation.getLatitude() + ""; // Récupération latitude
		     			longitude = AppsPanel.maLocation.getLongitude() + ""; // Récupération longitude
		     		}
	     		}
	        }
	   	 	url += "&lat=" + Base64.encodeStrtoStr(latitude);
	   	 	url += "&lng=" + Base64.encodeStrtoStr(longitude);
	        Log.d("URL", "getHotspot -> "+url);
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	// The empty check reads MainActivity.arrayHotspot after parseHotspot
	                    	// returns, so the no-hotspot popup depends on what the parser left in
	                    	// that list.
	                    	HotspotParser.parseHotspot(response);
	        				if (MainActivity.arrayHotspot.size() == 0)
	        					((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("hotspot_aucun"));
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getHotspot, error JSON "+error.toString());
	                    }
	                });
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
	        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
	        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
	}
	
	/* Récupère le message de partage d'un établissement et ouvre le choix de partage */
	public static void getMessagePartage(final Activity context, ApplicationProject app, String idMagasin, String nameMagasin) {
		// Fetches the share text for an establishment and opens the system share chooser. A
		// non-cancelable loading dialog is shown while the request runs, so both the success and
		// the error path dismiss it; otherwise it would stay on screen with no way for the user to
		// close it.
		if (((BaseActivity) context).testConnexion()) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        
	        String url = context.getString(R.string.base_url) + "key=" + Base64.encodeStrtoStr(context.getString(R.string.app_key))
	        		+ "&deviceuid=" + Parameters.getDeviceUID()
	        		+ "&lang=" + Base64.encodeStrtoStr (Locale.getDefault().getLanguage())
	        		+ "&action=" + Base64.encodeStrtoStr(context.getString(R.string.action_get_message_partage))
	        		+ "&format=anNvbg==&id_magasin=" + Base64.encodeStrtoStr(idMagasin)
	        		+ "&name_magasin=" + Base64.encodeStrtoStr(nameMagasin);
	        Log.d("URL", "getMagasinById "+url);
	        final Dialog dialog = new Dialog(context, R.style.Dialog_Chargement);
			dialog.setContentView(R.layout.layout_progress);
			TextView textDialog = (TextView) dialog.findViewById(R.id.textViewLoading);
			textDialog.setText(APTextManager.stringForKey("general_loading_long"));
			dialog.setCancelable(false);
			dialog.show();
	        
	        JsonArrayRequest jsObjRequest = new JsonArrayRequest
	                (Request.Method.POST, url, 
	                		new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	String objet, corps;
	                    	try {
	                    		// Both fields come from the first array element and are decoded
	                    		// with Utils.Decode64; an empty array or bad data throws and is
	                    		// caught below, so no chooser opens but the dialog is still
	                    		// dismissed.
	                    		objet = Utils.Decode64(response.getJSONObject(0).optString("objet"));
	                    		corps = Utils.Decode64(response.getJSONObject(0).optString("corps"));     
	                    		Intent extraIntent = new Intent(Intent.ACTION_SEND);
	                    		extraIntent.setType("text/plain");
	                    		extraIntent.putExtra(Intent.EXTRA_SUBJECT, objet);
	                    		// Html.fromHtml converts the HTML body into styled text, so the
	                    		// markup is applied instead of appearing as literal tags in the
	                    		// shared text.
	                    		extraIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(corps));
								context.startActivity(Intent.createChooser(extraIntent, APTextManager.stringForKey("resultats_share")));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					// Placed after the try/catch so the dialog closes whether or not the
	    					// chooser was opened.
	    					dialog.dismiss();
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	Log.d("INFO", "ServerRetreive, getMessagePartage, error JSON "+error.toString());
	                    	dialog.dismiss();
	                    }
	                });
	        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 
	        	    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
	        	  	DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        app.addToRequestQueue(jsObjRequest);
		}
   }
}
