/*
 * Converts a JSON array of favourite places into Favoris objects appended to
 * MainActivity.arrayResultatFavoris, then asks FavorisFragment to refresh its list view. Each
 * object is read key by key through Utils.Decode64, and an IOException from any key drops that
 * place. The list is not cleared here, so repeated calls add to the earlier results.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.fragments.FavorisFragment;
import com.brasalix.app.objects.Favoris;
import com.brasalix.app.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorisParser {
	
	
	/**
	 * On remplit le JSON pour les favoris
	 * @param favoris
	 */
	public static void parseFavoris(JSONArray favoris) {
		
		int avant = MainActivity.arrayResultatFavoris.size();
		
		Log.d("JSON", "parseFavoris begin");
		for (int i = 0; i < favoris.length(); i ++) {
			
			JSONObject json;
			try {
				json = favoris.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs once after the whole array is processed, including when it is empty or every entry
		// failed.
		FavorisFragment.majListview();
		
		Log.d("JSON", "parseFavoris finished " + MainActivity.arrayResultatFavoris.size());
	}
	
	/**
	 * On parse les favoris
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Favoris f = new Favoris();
				
		try {
			f.setTitre(Utils.Decode64(element.optString("name")));
			f.setLat(Utils.Decode64(element.optString("lat")));
			f.setLng(Utils.Decode64(element.optString("lng")));
			f.setIdElement(Utils.Decode64(element.optString("id_element")));
			f.setIdGooglePlace(Utils.Decode64(element.optString("id_google_place")));
			String photo = Utils.Decode64(element.optString("photo"));
			// Removes every backslash from the decoded photo value; for example "img\/a.png"
			// becomes "img/a.png".
			photo = photo.replace("\\", "");
			Log.d("AMODIFIE", photo);
			f.setPicture(photo);
			f.setRue(Utils.Decode64(element.optString("adresse")));
			f.setCodePostal(Utils.Decode64(element.optString("cp")));
			f.setVille(Utils.Decode64(element.optString("ville")));
			f.setDepartement(Utils.Decode64(element.optString("region")));
			f.setPays(Utils.Decode64(element.optString("pays")));
			f.setTel(Utils.Decode64(element.optString("tel")));
			f.setWebsite(Utils.Decode64(element.optString("website")));
			f.setDescription(Utils.Decode64(element.optString("description")));
			f.setToken(Utils.Decode64(element.optString("token")));
			f.setBrasaLix(Utils.Decode64(element.optString("brasalix")));
			f.setNbFavoris(Utils.Decode64(element.optString("nb_favoris")));
			f.setFavoris(Utils.Decode64(element.optString("favoris")));
			f.setReference(Utils.Decode64(element.optString("reference")));
			f.setThumb(Utils.Decode64(element.optString("thumb")));
			// The category name is read from the key "data15", whereas MagasinByIdParser reads its
			// category from "categorie".
			f.setNomCategorie(Utils.Decode64(element.optString("data15")));
			
				// Reached only when every preceding decode succeeded, so the list never holds a
				// partly filled favourite.
				MainActivity.arrayResultatFavoris.add(f);
			
			
			Log.d("ITEM", "FavorisParse, parseJson, favoris " + f.getTitre());
		} catch (IOException e) {
			Log.d("INFO", "FavorisParse, parseJson favoris " + e.toString());
		}
	}
}
