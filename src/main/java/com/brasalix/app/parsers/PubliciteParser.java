/*
 * Replaces MainActivity.arrayPublicites with Publicite objects read from a JSON array. Each object
 * holds a decoded url, the "picture_iphone" image path, a display duration and a key. Entries that
 * fail to parse or decode are logged and skipped.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.objects.Publicite;
import com.brasalix.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubliciteParser {
	
	/**
	 * On remplit le JSON pour les publicités
	 * @param publicites
	 */
	public static void parsePublicite(JSONArray publicites) {
		
		MainActivity.arrayPublicites = new ArrayList<Publicite>();
		Log.d("JSON", "parsePublicite begin");
		for (int i = 0; i < publicites.length(); i ++) {
			
			JSONObject json;
			try {
				json = publicites.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		Log.d("JSON", "parsePublicite finished " + MainActivity.arrayPublicites.size());
	}
	
	/**
	 * On parse chaque publicité
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Publicite p = new Publicite();
		try {
			p.setUrl(Utils.Decode64(element.optString("url")));
			p.setPicturePath(Utils.Decode64(element.optString("picture_iphone")));
			
			// The raw decoded value is stored first, so it survives if the conversion below fails;
			// an empty or non-numeric duration stays as it was.
			p.setDuration(Utils.Decode64(element.optString("duration")));
			// An input of "5" stores "5000". Values above 2147483 seconds overflow the int
			// multiplication and wrap around.
			try {
				// Durée reçue en secondes, convertie en millisecondes
				p.setDuration(""+(Integer.parseInt(p.getDuration()) * 1000));
			} catch (Exception e) {
				
			}
		    p.setKey(Utils.Decode64(element.optString("key")));
			
			// Added only if every Utils.Decode64 call above succeeded.
			MainActivity.arrayPublicites.add(p);
			
			Log.d("ITEM", "parsePublicite, parseJson, publicite " + p.getUrl());
		} catch (IOException e) {
			Log.d("INFO", "parsePublicite, parseJson publicite " + e.toString());
		}
		
	}
}
