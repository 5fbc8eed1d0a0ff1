package fr.caldano.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues stats lines in three static lists (open, event, parcours); each line is a JSON array
 * string. The old* instance lists hold what loadOldArrays read from disk, and only those are sent
 * by makeStringJSONArray.
 */
public class APStats {
	
	/**
	 * Static, so lines queued by any instance or by the static register methods go to the same
	 * list until initArrays replaces it.
	 */
	public static ArrayList<String> openArray = new ArrayList<String>();
	public ArrayList<String> oldOpenArray;
	
	public static ArrayList<String> eventArray = new ArrayList<String>();
	public ArrayList<String> oldEventArray;
	
	public static ArrayList<String> parcoursArray = new ArrayList<String>();
	public ArrayList<String> oldParcoursArray;
	
	
	private static final String APPREF = "appspanel.pref";
	/**
	 * Shared by every caller; each register method reassigns it before use.
	 */
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;
	
	private Context context;
 

	//constructeur
	public APStats(Context ctx){
		context = ctx;
	}
	
	

	/**
	 *  permet d'envoyer les evenements OPEN au tableau openArray
	 *
	 * @param c contexte utilise pour lire les preferences
	 */
	public void registerOpenInAppsPanel(Context c) {
		
		// The open line is built from the start and stop timestamps already in the preferences; if
		// either is missing, an empty string is stored in its slot.
		pref = c.getSharedPreferences(APPREF, Context.MODE_PRIVATE);
		editor = pref.edit();
		
		String fermeture = pref.getString("stop_timestamp", "");
    	String ouverture = pref.getString("start_timestamp","");
        String statsTime = formatJSONOpenline(ouverture, fermeture); // transforme n'importe quel string en une ligne de tableau JSON
        
        // Not written to disk here; it is kept only when saveArrays runs.
        openArray.add(statsTime);
 
	}
	
	


	/**
	 * Ajoute un evenement au tableau des events
	 * @param c contexte
	 * @param JSONTitle nom de l'action
	 */
	public static void registerEventInAppsPanel(Context c, String JSONTitle) {
		
		String statsEvent = formatJSONEventline(JSONTitle); // transforme n'importe quel string en une ligne de tableau JSON
		eventArray.add(statsEvent);
		
	
	}

	
	/**
	 * Ajoute un changement de vue au tableau des parcours
	 * @param c contexte utilise pour lire les preferences
	 * @param viewName nom de la nouvelle vue
	 * @param actionName nom de l'action
	 */
	public static void registerPathInAppsPanel(Context c, String viewName, String actionName) {
		
		// On recupere les settings de sharedpreferences pour notamment la derniere vue
		pref = c.getSharedPreferences(APPREF, Context.MODE_PRIVATE);
		editor = pref.edit();

		// On the first call there is no previous view, so the line gets "" as the old view.
		String oldview = pref.getString("old_view", "");
		
    	// On formate l'entree de l'evenement
		
		
    	String statsParcours = formatJSONParcoursline(actionName, viewName, oldview); // transforme n'importe quel string en une ligne de tableau JSON
		
		// On ajoute l'evenement au tableau d'envois	
    	parcoursArray.add(statsParcours);
		
		//on va stocker la valeur de la nouvelle view_name
		editor.putString("old_view", viewName);
		editor.commit();
		
		

	}


	
	/**
	 * Formate une ligne open (debut, fin) en tableau JSON
	 * @param aStart horodatage d'ouverture
	 * @param aEnd horodatage de fermeture
	 * @return la ligne JSON en string
	 */
	private String formatJSONOpenline(String aStart, String aEnd) {
		
		
		// Example: start "1700" and stop "1800" give ["1700","1800"].
		JSONArray array = new JSONArray(); 
			
		array.put(aStart);
		array.put(aEnd);

		
		Log.i("[SDK APPS-PANEL] [MODULE STATS]", "nouvelle open stat : "+array.toString());

		return array.toString();

	}
	
	
	/**
	 * Formate une ligne event (horodatage, action) en tableau JSON
	 * @param JSONTitle nom de l'action
	 * @return la ligne JSON en string
	 */
	private static String formatJSONEventline(String JSONTitle) {
		
		// Seconds since the epoch, as a string, e.g. 1700000123456 ms gives "1700000123".
		String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
		JSONArray array = new JSONArray(); 
			
		array.put(timeStamp);
		array.put(JSONTitle);
		
		Log.i("[SDK APPS-PANEL] [MODULE STATS]", "nouvelle event stat : "+array.toString());

		return array.toString();

	}

	
	/**
	 * Formate une ligne parcours (horodatage, ancienne vue, nouvelle vue, action) en tableau JSON
	 * @param action_name nom de l'action
	 * @param view_name nouvelle vue
	 * @param old_view_name ancienne vue
	 * @return la ligne JSON en string
	 */
	private static String formatJSONParcoursline(String action_name, String view_name, String old_view_name) {
		
		String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
		JSONArray array = new JSONArray(); 
			
		// Order is timestamp, old view, new view, action; readers of the parcours lines rely on
		// this position order.
		array.put(timeStamp);
		array.put(old_view_name);
		array.put(view_name);
		array.put(action_name);
		
		Log.i("[SDK APPS-PANEL] [MODULE STATS]", "nouvelle parcours stat : "+array.toString());

		return array.toString();

	}

	
	
	/**
	 * Builds [{"open":[...]},{"event":[...]},{"parcours":[...]}] from the lists read from disk;
	 * loadOldArrays must run first or the old* fields are null.
	 */
	public String makeStringJSONArray(){
		//global
		JSONArray array = new JSONArray(); 

		
		array.put(makeJSONObject("open",oldOpenArray));
		array.put(makeJSONObject("event", oldEventArray));
		array.put(makeJSONObject("parcours", oldParcoursArray));

		Log.i("[SDK APPS-PANEL] [MODULE STATS]", "JSONARRAY : "+array.toString());

		return array.toString();
		
	}



	/**
	 * creer l'objet JSON avec son type et tous ses messages
	 * @param pArrayType type du tableau
	 * @param pArray lignes JSON du tableau
	 * @return JSONObject
	 */
	private JSONObject makeJSONObject(String pArrayType, ArrayList<String> pArray){
		JSONObject jObject = new JSONObject();

		 try {
			
			 JSONArray jArray = new JSONArray();
			 // Each stored line is parsed back into a JSONArray so the sent JSON nests arrays and
			 // not quoted strings. If one line fails to parse, the remaining lines are dropped and
			 // the object is returned without this key.
			 for (String ligne : pArray) {
				 JSONArray j2 = new JSONArray(ligne);
				 jArray.put(j2);
			}
			 jObject.put(pArrayType, jArray);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		 return jObject;

	}





	/**
	 * Each file that is missing or unreadable yields an empty list, not null.
	 */
	public void loadOldArrays() {
		oldEventArray = loadArray("event");
		oldOpenArray = loadArray("open");
		oldParcoursArray = loadArray("parcours");
	}

	public void initArrays() {
		eventArray = new ArrayList<String>();
		openArray = new ArrayList<String>();
		parcoursArray = new ArrayList<String>();
	}

	/**
	 * An empty list is not saved, so the file from an earlier save stays on disk for that key.
	 */
	public void saveArrays() {
	    Log.i("[SDK APPS-PANEL] [MODULE STATS]", "sauvegarde des tableaux de APStats");
	   
	    Log.i("[SDK APPS-PANEL] [MODULE STATS]", "OPEN = "+openArray.size());
	    Log.i("[SDK APPS-PANEL] [MODULE STATS]", "EVENT = "+eventArray.size());
	    Log.i("[SDK APPS-PANEL] [MODULE STATS]", "PARCOURS ="+parcoursArray.size());
	    
		if (openArray.size() > 0) saveArray("open", openArray);
		if (eventArray.size() > 0) saveArray("event",eventArray);
		if (parcoursArray.size() > 0) saveArray("parcours",parcoursArray);

	}
	

	/**
	 * Charge un tableau depuis le fichier de sauvegarde
	 * @param key cle d'enregistrement
	 * @return le tableau charge, vide si absent ou illisible
	 */
	private ArrayList<String> loadArray(String key) {

		// Returned as is when the file is absent or cannot be read.
		ArrayList<String> array = new ArrayList<String>();

		//on charge le tableau stocké
		try {
			FileInputStream ins = context.openFileInput(key);
			ObjectInputStream ois = new ObjectInputStream(ins);
			// The cast is unchecked; the file is expected to hold a serialized ArrayList of
			// strings written by saveArray.
			array = (ArrayList<String>) ois.readObject(); 
			ois.close();

		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (FileNotFoundException e) {
			Log.i("[SDK APPS-PANEL] [MODULE STATS]", "Aucun tableau "+key);
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return array;

	}

	
	/**
	 * Sauvegarde d'un tableau
	 * @param key cle d'enregistrement
	 * @param array tableau a enregistrer
	 */
	public void saveArray(String key, ArrayList<String> array){
		
		//on supprime l'ancienne version
		context.deleteFile(key);
		
		//on ecrit le nouveau tableau dans un fichier serialise
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(array);
			oos.flush();
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fonction de requete vers le serveur AppsPanel
	 * @param urlAppsPanel URL cible
	 * @param urlParameters donnees envoyees dans le champ data
	 * @return la reponse du serveur, ou "error" en cas d'echec
	 */
	public String sendAPStatsByPost(String urlAppsPanel,String urlParameters) {
		HttpURLConnection connection = null;  

		try {
		    //Create connection
		    URL url = new URL(urlAppsPanel);
		    
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setRequestMethod("POST");
		    connection.setRequestProperty("Content-Type", 
				"application/x-www-form-urlencoded");
				
			connection.setUseCaches (false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

		    //Send request
		    DataOutputStream wr = new DataOutputStream(
		        connection.getOutputStream ());
		    // The payload is URL-encoded as UTF-8 after "data=", so writeBytes only meets ASCII.
		    wr.writeBytes ("data="+URLEncoder.encode(urlParameters, "UTF-8"));
		    wr.flush ();
		    wr.close ();

		    //Get Response	
		    InputStream is = connection.getInputStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		    String line;
		    StringBuffer response = new StringBuffer(); 
		    while((line = rd.readLine()) != null) {
		      response.append(line);
		      // Lines are joined with '\r', so the result ends with one.
		      response.append('\r');
		    }
		    rd.close();
		    return response.toString();

		  } catch (Exception e) {
			e.printStackTrace();
		    // Callers cannot tell this marker from a server body that is exactly "error".
		    return "error";

		  } finally {
		    // Runs on success and on failure, after the return value is computed.
		    if(connection != null) {
		      connection.disconnect(); 
		    }
		  }
		}
	
	

}
