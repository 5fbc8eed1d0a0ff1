/*
 * Rebuilds MainActivity.mapMessageUnread, which maps a decoded "id_magasin" to the integer count
 * read from "nb". The map is replaced before the loop, so only this array's entries remain.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUnreadParser {

	
	/**
	 * On remplit le JSON pour les messages non lus
	 * @param message
	 */
	public static void parseMessageUnread(JSONArray message) {
		
		MainActivity.mapMessageUnread = new HashMap<String, Integer>();
		
		Log.d("JSON", "parseMessageUnread begin");
		for (int i = 0; i < message.length(); i ++) {
			
			JSONObject json;
			try {
				json = message.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.d("JSON", "parseMessageUnread finished " + MainActivity.mapMessageUnread.size());
	}
	
	/**
	 * On parse les messages non lus
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		String idMagasin = "";
		String nombre = "";
		try {
			idMagasin = Utils.Decode64(element.optString("id_magasin"));
			nombre = Utils.Decode64(element.optString("nb"));
			
			// A repeated shop id overwrites the earlier count instead of adding to it. An nb of
			// "3" stores 3, while a non-numeric nb throws NumberFormatException, which is caught
			// below, and that shop gets no entry.
			MainActivity.mapMessageUnread.put(idMagasin, Integer.parseInt(nombre));
			
			Log.d("ITEM", "MessageUnreadParser, parseJson " + idMagasin);
		} catch (IOException | NumberFormatException e) {
			Log.d("INFO", "MessageUnreadParser, parseJson message " + e.toString());
		}
		
	}
}
