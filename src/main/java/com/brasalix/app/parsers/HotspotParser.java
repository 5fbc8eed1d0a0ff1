/*
 * Rebuilds MainActivity.arrayHotspot from a JSON array of hotspots and then calls
 * HotspotFragment.majHotspot to refresh the display. Each entry becomes a Hotspot whose fields all
 * pass through Utils.Decode64. Entries that are not objects or fail to decode are logged and
 * skipped.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.fragments.HotspotFragment;
import com.brasalix.app.objects.Hotspot;
import com.brasalix.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotParser {

	
	/**
	 * On remplit le JSON pour les hotspots
	 * @param hotspots
	 */
	public static void parseHotspot(JSONArray hotspots) {
		
		// A new list replaces the old one before parsing, so the result reflects only this array;
		// an empty array leaves an empty list.
		MainActivity.arrayHotspot = new ArrayList<Hotspot>();
		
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
		
		HotspotFragment.majHotspot();
		
		Log.d("JSON", "parseHotspot finished " + MainActivity.arrayHotspot.size());
	}
	
	/**
	 * On parse chaque hotspot
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Hotspot h = new Hotspot();
		try {
			h.setIdElement(Utils.Decode64(element.optString("id_element")));
			h.setTitre(Utils.Decode64(element.optString("title")));
			h.setDescription(Utils.Decode64(element.optString("description")));
			h.setLat(Utils.Decode64(element.optString("lat")));
			h.setLng(Utils.Decode64(element.optString("lng")));
			h.setDate(Utils.Decode64(element.optString("date")));
			h.setHeure(Utils.Decode64(element.optString("heure")));
			h.setDeviceId(Utils.Decode64(element.optString("device_id")));
			h.setIdMagasin(Utils.Decode64(element.optString("id_magasin")));
			h.setNomMagasin(Utils.Decode64(element.optString("nom_magasin")));

			// Only fully decoded hotspots reach the list, since an IOException in any setter above
			// jumps to the catch.
			MainActivity.arrayHotspot.add(h);
			
			Log.d("ITEM", "HotspotParser, parseJson, hotspot " + h.getNomMagasin());
		} catch (IOException e) {
			Log.d("INFO", "HotspotParser, parseJson hotspot " + e.toString());
		}
		
	}
}
