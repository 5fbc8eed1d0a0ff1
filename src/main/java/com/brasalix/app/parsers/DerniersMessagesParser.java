/*
 * Parses two message feeds into two shared lists and then refreshes the screen that shows each
 * one. parseMessages fills ResultatDetailFragment.arrayDerniersMessages with DerniersMessages
 * items and calls ResultatDetailFragment.majDerniersMessages. parseAllMessages fills
 * EspaceProFragment.arrayAllDerniersMessages with AllDerniersMessages items and calls
 * EspaceProFragment.majDerniersMessages with the given activity. Neither list is cleared here, so
 * each call appends to what is already there. Every field goes through Utils.Decode64, and an
 * IOException drops only that one item.
 */
package com.brasalix.app.parsers;

import android.app.Activity;
import android.util.Log;

import com.brasalix.app.fragments.EspaceProFragment;
import com.brasalix.app.fragments.ResultatDetailFragment;
import com.brasalix.app.objects.AllDerniersMessages;
import com.brasalix.app.objects.DerniersMessages;
import com.brasalix.app.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DerniersMessagesParser {

	
	/**
	 * On remplit le JSON pour les messages
	 * @param message
	 */
	public static void parseMessages(JSONArray message) {
		Log.d("JSON", "parseMessages begin");
		for (int i = 0; i < message.length(); i ++) {
			
			JSONObject json;
			try {
				// A non-object entry throws JSONException, which is printed and skipped so the
				// remaining messages still load.
				json = message.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Runs once after the loop, so the fragment refreshes with every item already added; it
		// also runs when the array is empty.
		ResultatDetailFragment.majDerniersMessages();
		
		Log.d("JSON", "parseMessages finished " + ResultatDetailFragment.arrayDerniersMessages.size());
	}
	
	/**
	 * On remplit le JSON pour les messages
	 * @param message
	 */
	public static void parseAllMessages(JSONArray message, Activity context) {
		Log.d("JSON", "parseAllMessages begin");
		for (int i = 0; i < message.length(); i ++) {
			
			JSONObject json;
			try {
				json = message.getJSONObject(i);
				parseJsonItemAll(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Called even when no message parsed, with the activity passed in unchanged.
		EspaceProFragment.majDerniersMessages(context);
		
		Log.d("JSON", "parseAllMessages finished " + EspaceProFragment.arrayAllDerniersMessages.size());
	}
	
	/**
	 * On parse les messages
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		DerniersMessages msg = new DerniersMessages();
		try {
			msg.setId(Utils.Decode64(element.optString("id_element")));
			msg.setTitre(Utils.Decode64(element.optString("title")));
			msg.setDescription(Utils.Decode64(element.optString("description")));
			msg.setPicture(Utils.Decode64(element.optString("picture")));
			msg.setDate(Utils.Decode64(element.optString("date")));
			msg.setThumb(Utils.Decode64(element.optString("thumb")));

			// Added last, so a message whose decoding fails partway never reaches the list half
			// filled.
			ResultatDetailFragment.arrayDerniersMessages.add(msg);
			
			Log.d("ITEM", "DerniersMessagesParser, parseJson, messages " + msg.getTitre());
		} catch (IOException e) {
			Log.d("INFO", "DerniersMessagesParser, parseJson messages " + e.toString());
		}
		
	}
	
	/**
	 * On parse les messages
	 * @param element
	 */
	private static void parseJsonItemAll(JSONObject element) {
		AllDerniersMessages msg = new AllDerniersMessages();
		try {
			msg.setIdElement(Utils.Decode64(element.optString("id_element")));
			msg.setTitle(Utils.Decode64(element.optString("title")));
			msg.setDescription(Utils.Decode64(element.optString("description")));
			msg.setPicture(Utils.Decode64(element.optString("picture")));
			// The start date comes from the "date" key, the same key parseJsonItem stores as the
			// message date, while the end date uses "date_fin".
			msg.setDateDebut(Utils.Decode64(element.optString("date")));
			msg.setDateFin(Utils.Decode64(element.optString("date_fin")));
			msg.setPeople(Utils.Decode64(element.optString("people")));
			msg.setFavoris(Utils.Decode64(element.optString("favoris")));
			msg.setThumb(Utils.Decode64(element.optString("thumb")));

			EspaceProFragment.arrayAllDerniersMessages.add(msg);
			
			Log.d("ITEM", "DerniersMessagesParser, parseJson, messages " + msg.getTitle());
		} catch (IOException e) {
			Log.d("INFO", "DerniersMessagesParser, parseJson messages " + e.toString());
		}
		
	}
}
