package fr.caldano.textmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import fr.caldano.AppsPanel;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe qui permet de récupérer un objet contenant des clés et des textes.
 * Les textes peuvent être de différentes langues (les différents langages sont gérés par des fichiers .json enregistrés localement
 * ou téléchargés depuis le serveur) 
 *
 * Pour fonctionner, cette classe a besoin de deux paramètres :
 *  - Un Contexte
 *  - Un string correspondant à la langue (si null, la langue du téléphone est utilisée)
 * 
 * Vous pouvez enfin récupérer le nombre de clé de la hashmap avec numberOfKey 
 * ou retourner le texte pour une clé que vous transmettez en string (stringForKey)
 * 
 */
public class APTextManager {

	private static final String GET_STRING = "getstrings";

	private static Map<String, String> textHashMap = null;

	static{
		textHashMap = new HashMap<String, String>();
	}


	/**
	 * Permet d'importer depuis un fichier JSON sur le serveur ou en local
	 * @param pContext contexte
	 * @param pLang code de langue
	 */
	public static void setTextHashMap(Context pContext, String pLang){
		// Runs only while the map is empty; once it is filled, later calls with another language
		// change nothing.
		if(textHashMap.size() == 0){

			if(pLang == null){
				// récupérer la langue par défaut du téléphone
				pLang = pContext.getResources().getConfiguration().locale.getLanguage();
			}

			// Starts the async download before the synchronous read, so the current call uses the
			// file saved on a previous run, or the asset; the download fills the map later.
			checkFileFromServer(pContext,pLang);

			// chaine contenant le JSON
			String lText = getTextFile(pContext,"apnl_strings_"+pLang+".json");
			parseHashMap(lText);
		}

	}

	/**
	 * fonction de parsing d'un objet JSON depuis une chaine
	 */
	private static void parseHashMap(String stringJSON) {
		try {
			JSONObject jo = new JSONObject(stringJSON);

			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "JSON = "+jo.toString());
			// fills the map with data
			Iterator<String> iter = jo.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				// getString turns non-string values into their text form.
				String value = jo.getString(key);
				// Locked because onPostExecute may fill the map again while readers call
				// stringForKey.
				synchronized(textHashMap) {
					textHashMap.put(key, value);
				}
			}
		} catch (JSONException e) {
			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Attention JSON mal formaté !");
			e.printStackTrace();
		}

	}

	/**
	 * retourne le nombre d'entrée de la HashMap contenant le texte 
	 */
	public static int numberOfKey(){
		synchronized(textHashMap) {
			return textHashMap.size();
		}
	}


	/**
	 * Retourne le texte correspondant à une clé 
	 */
	public static String stringForKey(String key){
		synchronized(textHashMap) {
			// Returns null for an unknown key or before any file is parsed.
			return textHashMap.get(key);
		}
	}


	/**
	 * récupere depuis le disque le Json 
	 * @return Json en string 
	 */
	private static String getTextFile(Context c, String aFileName){
		FileInputStream lInput = null;
		String lText = "";
		try { 
			lInput = c.openFileInput(aFileName);
			// available() is taken as the full file size, and one read() is assumed to fill the
			// buffer.
			int size = lInput.available();
			byte[] buffer = new byte[size];
			lInput.read(buffer);
			lInput.close();

			// Decoded with the platform default charset.
			lText =  new String(buffer);


		} catch (FileNotFoundException e) {
			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Pas de fichier enregistré depuis le serveur name="+aFileName);
			// Any failure on the downloaded copy falls back to the bundled asset.
			lText = getLocalTextFile(c, aFileName);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Impossible de charger le fichier récupéré du serveur name="+aFileName);
			lText = getLocalTextFile(c, aFileName);
			e.printStackTrace();
		}
		Log.d("DEV", "Texte JSON " + lText);
		return lText;
	}


	// Charge le fichier dans le dossier local Asset.
	private static String getLocalTextFile(Context c, String aFileName) {
		InputStream lInput = null;
		String lText ="";

		// on cree un manager des assets
		AssetManager manager = c.getAssets();

		try {
			//verification de la presence du fichier
			//sinon on charge le fichier de langue par defaut
			if(!Arrays.asList(c.getAssets().list("")).contains(aFileName)) aFileName = "apnl_strings_fr.json";

			lInput = manager.open(aFileName);

			int size = lInput.available();
			byte[] buffer = new byte[size];
			lInput.read(buffer);
			lInput.close();

			lText =  new String(buffer);

			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Nom du fichier local chargé = "+aFileName);

		} catch (IOException e) {
			Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Impossible de charger le fichier depuis asset "+aFileName);
			e.printStackTrace();
		} 

		// Returns "" if the asset cannot be read; parseHashMap then fails to parse it and leaves
		// the map as it is.
		return lText;
	}


	/**
	 * Lance le téléchargement du fichier de langue depuis le serveur,
	 * l'AsyncTask l'enregistre ensuite sur le disque
	 */
	private static void checkFileFromServer(Context c,String pLang){
		DownloadFileTask lDownTask = new DownloadFileTask(pLang,c);
		String lURLfichier = "";
		Map<String, String> param = new HashMap<String, String>();
		param.put("lang", pLang);
		lURLfichier = AppsPanel.getBaseUrl(GET_STRING, param, "json");
		Log.d("DEV", "URL "+ AppsPanel.getBaseUrl(GET_STRING, param, "json"));
		Log.d("[SDK APPS-PANEL][TEXT MANAGER]", AppsPanel.getBaseUrl(GET_STRING, param, "json"));
		lDownTask.execute(lURLfichier);
	}





	/**
	 * Downloads the strings JSON for one language.
	 */
	private static class DownloadFileTask extends AsyncTask<String, Void, String>{

		URL aURL;
		String aString;
		String aLang;
		Context aContext;

		
		public DownloadFileTask(String pLang, Context c){
			this.aLang = pLang;
			this.aContext = c;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				aURL = new URL(urls[0]);
				HttpURLConnection aHttpURLConnection = (HttpURLConnection) aURL.openConnection();
				InputStream aInputStream = aHttpURLConnection.getInputStream();
				BufferedInputStream aBufferedInputStream = new BufferedInputStream(aInputStream);
				ByteArrayBuffer aByteArrayBuffer = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = aBufferedInputStream.read()) != -1) {
					aByteArrayBuffer.append((byte) current);
				}
				aBufferedInputStream.close();
				aHttpURLConnection.disconnect();

				aString = new String(aByteArrayBuffer.toByteArray(),"ISO-8859-1");
				Log.d("SDKDEBUG","ISO"+aString);
				
				aString = new String(aByteArrayBuffer.toByteArray(),"UTF-8");
				Log.d("SDKDEBUG","UTF 8"+aString);
				
				aString = new String(aByteArrayBuffer.toByteArray(),"latin1");
				Log.d("SDKDEBUG","Latin 1"+aString);
								
				// Only this last decoding is kept; the earlier ones only log.
				aString = new String(aByteArrayBuffer.toByteArray(),"utf-8");
				Log.d("SDKDEBUG","utf-8"+aString);

			} catch (IOException e) {
				Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Impossible de charger le fichier depuis le serveur ");
				// The marker string checked in onPostExecute.
				return "error";
			}
			return aString;
		}

		@Override
		protected void onPostExecute(String result) {
			// ecriture du fichier
			Log.d("DEV", "result langues "+result.toString());
			if(!result.equals("error")){
				// creation du fichier et enregistrement
				FileOutputStream mFOS;
				try {
					// Same name that getTextFile reads, so later runs load this copy first.
					mFOS = aContext.openFileOutput("apnl_strings_"+this.aLang+".json", Context.MODE_PRIVATE);
					// Encoded with the platform default charset.
					mFOS.write(result.getBytes()); 
					mFOS.close();
					// Entries from the server add to or replace keys already loaded from the
					// earlier file.
					parseHashMap(result);
					Log.d("[SDK APPS-PANEL][TEXT MANAGER]", "Succès de l'import de "+this.aLang+" depuis le serveur");


				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 


			}

		}


	}





}
