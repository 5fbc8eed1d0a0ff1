/*
 * Turns a JSON array of categories into Categorie objects appended to the shared
 * MainActivity.arrayCategorie list. parseCategorie walks the array and hands each object to
 * parseJsonItem. That method passes "id_categorie", "title" and "description" through
 * Utils.Decode64 before adding the result. The list is not cleared here, so a second call adds to
 * the earlier entries.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.objects.Categorie;
import com.brasalix.app.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorieParser {

	
	/**
	 * On remplit le JSON pour les catégories
	 * @param categorie
	 */
	public static void parseCategorie(JSONArray categorie) {
		Log.d("JSON", "parseCategorie begin");
		for (int i = 0; i < categorie.length(); i ++) {
			
			JSONObject json;
			try {
				// An entry that is not a JSON object throws JSONException; it is printed and the
				// loop moves on to the next index.
				json = categorie.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.d("JSON", "parseCategorie finished " + MainActivity.arrayCategorie.size());
	}
	
	/**
	 * On parse les catégories
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		Categorie categorie = new Categorie();
		try {
			categorie.setIdCategorie(Utils.Decode64(element.optString("id_categorie")));
		    categorie.setNomCategorie(Utils.Decode64(element.optString("title")));
		    categorie.setDescription(Utils.Decode64(element.optString("description")));
			// Reached only after all three setters succeed, so an IOException from Utils.Decode64
			// skips the whole category.
			MainActivity.arrayCategorie.add(categorie);
			Log.d("ITEM", "CategorieParser, parseJson, categorie " + categorie.getNomCategorie());
		} catch (IOException e) {
			Log.d("INFO", "CategorieParser, parseJson instru " + e.toString());
		}
		
	}
}
