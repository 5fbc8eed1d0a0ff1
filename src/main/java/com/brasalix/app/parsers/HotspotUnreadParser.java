/*
 * Rebuilds the unread hotspot data from a JSON array. MainActivity.arrayHotspotUnread keeps one
 * Favoris per place, and MainActivity.mapHotspotUnread counts how many entries each place had,
 * keyed by the decoded "id_google_place". Both collections are replaced at the start, so only this
 * array counts. No screen refresh happens here; callers read the two collections afterwards.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.objects.Favoris;
import com.brasalix.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotUnreadParser {
	
	
	/**
	 * On remplit le JSON pour les hotspots
	 * @param hotspots
	 */
	public static void parseHotspot(JSONArray hotspots) {
		
		// Both are recreated together, so the list and the counts always describe the same call.
		MainActivity.arrayHotspotUnread = new ArrayList<Favoris>();
		MainActivity.mapHotspotUnread = new HashMap<String, Integer>();

		int avant = MainActivity.arrayHotspotUnread.size();
		
		Log.d("JSON", "parseHotspot begin");

			for (int i = 0; i < hotspots.length(); i ++) {
				
				JSONObject json;
				try {
					json = hotspots.getJSONObject(i);
					parseJsonItem(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		Log.d("JSON", "parseHotspot finished " + MainActivity.arrayHotspotUnread.size());
	}
	
	/**
	 * On parse chaque hotspot
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Favoris h = new Favoris();
		try {

		    
			h.setTitre(Utils.Decode64(element.optString("name")));
			h.setLat(Utils.Decode64(element.optString("lat")));
			h.setLng(Utils.Decode64(element.optString("lng")));
			h.setIdElement(Utils.Decode64(element.optString("id_element")));
			h.setIdGooglePlace(Utils.Decode64(element.optString("id_google_place")));
			String photo = Utils.Decode64(element.optString("photo"));
			photo = photo.replace("\\", "");
			Log.d("AMODIFIE", photo);
			h.setPicture(photo);
			h.setRue(Utils.Decode64(element.optString("adresse")));
			h.setCodePostal(Utils.Decode64(element.optString("cp")));
			h.setVille(Utils.Decode64(element.optString("ville")));
			h.setDepartement(Utils.Decode64(element.optString("region")));
			h.setPays(Utils.Decode64(element.optString("pays")));
			h.setTel(Utils.Decode64(element.optString("tel")));
			h.setWebsite(Utils.Decode64(element.optString("website")));
			h.setDescription(Utils.Decode64(element.optString("description")));
			h.setToken(Utils.Decode64(element.optString("token")));
			h.setBrasaLix(Utils.Decode64(element.optString("brasalix")));
			h.setNbFavoris(Utils.Decode64(element.optString("nb_favoris")));
			h.setFavoris(Utils.Decode64(element.optString("favoris")));
			h.setReference(Utils.Decode64(element.optString("reference")));
			h.setThumb(Utils.Decode64(element.optString("thumb")));
    		
    		// Un seul élément par lieu, on compte les doublons
    		if (!MainActivity.mapHotspotUnread.containsKey(h.getIdGooglePlace())) {
    			// The first entry seen for a place is the one kept in the list. An entry whose
    			// decoding fails above is neither listed nor counted.
    			MainActivity.arrayHotspotUnread.add(h);
    			MainActivity.mapHotspotUnread.put(h.getIdGooglePlace(), 1);
    		} else {
    			// Later entries for the same place only raise its count: ids A, A, B give the list
    			// [A, B] and the counts A=2, B=1.
    			int nombre = MainActivity.mapHotspotUnread.get(h.getIdGooglePlace());
    			MainActivity.mapHotspotUnread.put(h.getIdGooglePlace(), nombre+1);
    		}
			
			Log.d("ITEM", "HotspotParser, parseJson, hotspot " + h.getTitre());
		} catch (IOException e) {
			Log.d("INFO", "HotspotParser, parseJson hotspot " + e.toString());
		}
	}
}
