/*
 * Replaces MainActivity.arrayMagasinOfUser with the shops read from a JSON array, one Resultat per
 * entry. Each key passes through Utils.Decode64 into the matching setter. The keys are the same as
 * in FavorisParser, except that the category comes from "categorie". No view is refreshed here,
 * and failed entries are logged and skipped.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagasinByIdParser {
	
	
	/**
	 * On remplit le JSON pour les magasins
	 * @param magasin
	 */
	public static void parseMagasin(JSONArray magasin) {
		
		// Reset before parsing, so the list holds only this response; an empty array leaves it
		// empty rather than keeping older shops.
		MainActivity.arrayMagasinOfUser = new ArrayList<Resultat>();
		
		Log.d("JSON", "parseMagasin begin");
		for (int i = 0; i < magasin.length(); i ++) {
			
			JSONObject json;
			try {
				json = magasin.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		Log.d("JSON", "parseMagasin finished " + MainActivity.arrayMagasinOfUser.size());
	}
	
	/**
	 * On parse les magasins
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Resultat r = new Resultat();
				
		try {
			r.setTitre(Utils.Decode64(element.optString("name")));
			r.setLat(Utils.Decode64(element.optString("lat")));
			r.setLng(Utils.Decode64(element.optString("lng")));
			r.setIdElement(Utils.Decode64(element.optString("id_element")));
			r.setIdGooglePlace(Utils.Decode64(element.optString("id_google_place")));
			String photo = Utils.Decode64(element.optString("photo"));
			// Every backslash is stripped from the decoded photo value, so "img\/a.png" becomes
			// "img/a.png".
			photo = photo.replace("\\", "");
			Log.d("AMODIFIE", photo);
			r.setPicture(photo);
			r.setRue(Utils.Decode64(element.optString("adresse")));
			r.setCodePostal(Utils.Decode64(element.optString("cp")));
			r.setVille(Utils.Decode64(element.optString("ville")));
			r.setDepartement(Utils.Decode64(element.optString("region")));
			r.setPays(Utils.Decode64(element.optString("pays")));
			r.setTel(Utils.Decode64(element.optString("tel")));
			r.setWebsite(Utils.Decode64(element.optString("website")));
			r.setDescription(Utils.Decode64(element.optString("description")));
			r.setToken(Utils.Decode64(element.optString("token")));
			r.setBrasaLix(Utils.Decode64(element.optString("brasalix")));
			r.setNbFavoris(Utils.Decode64(element.optString("nb_favoris")));
			r.setFavoris(Utils.Decode64(element.optString("favoris")));
			r.setReference(Utils.Decode64(element.optString("reference")));
			r.setThumb(Utils.Decode64(element.optString("thumb")));
			r.setCategorie(Utils.Decode64(element.optString("categorie")));
			
			// Reached only when all the decodes above succeed; a failure logs and drops just this
			// shop.
			MainActivity.arrayMagasinOfUser.add(r);
			 		
			
			Log.d("ITEM", "MagasinByIdParser, parseJson, magasin " + r.getTitre());
		} catch (IOException e) {
			Log.d("INFO", "MagasinByIdParser, parseJson magasin " + e.toString());
		}
	}

}
