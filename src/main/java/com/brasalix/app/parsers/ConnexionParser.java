/*
 * Builds User objects from a JSON array into MainActivity.arrayUsers and then chooses the next
 * step of the connection flow. When a context is given and the list is empty, a "user not found"
 * popup is shown and ProConnexionFragment's dialog is closed if it is showing. Otherwise the shop
 * of the first listed user is requested through ServerRetreive.getMagasinById. Users are appended
 * without clearing the list first.
 */
package com.brasalix.app.parsers;

import android.app.Activity;
import android.util.Log;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.fragments.ProConnexionFragment;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.User;
import com.brasalix.app.utils.Utils;

import fr.caldano.textmanager.APTextManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnexionParser {

	
	/**
	 * On remplit le JSON pour les utilisateurs
	 * @param utilisateur
	 */
	public static void parseUser(JSONArray utilisateur, Activity context) {
		Log.d("JSON", "parseUser begin");
		for (int i = 0; i < utilisateur.length(); i ++) {
			
			JSONObject json;
			try {
				json = utilisateur.getJSONObject(i);
				parseJsonItem(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// With a null context the list is only filled: no popup and no follow-up request.
		if (context != null) {
		
			// This checks the size of the whole shared list, so users left from an earlier call
			// also count here.
			if (MainActivity.arrayUsers.size() == 0) {
				((BaseActivity) context).popUpSimpleOk(context, APTextManager.stringForKey("message_user_not_found"));
	            if (ProConnexionFragment.dialog != null && ProConnexionFragment.dialog.isShowing()) {
	            	ProConnexionFragment.dialog.dismiss();
	            }
			} else {

				// Only index 0 is used, so with several users the first one added decides which
				// shop is loaded.
				ServerRetreive.getMagasinById(context, ApplicationProject.getInstance(), MainActivity.arrayUsers.get(0).getIdMagasin(), false);
			}
		}
		
		Log.d("JSON", "parseUser finished " + MainActivity.arrayUsers.size());
	}
	
	/**
	 * On parse les utilisateurs
	 * @param element
	 */
	private static void parseJsonItem(JSONObject element) {
		User u = new User();
		try {
			u.setIdUser(Utils.Decode64(element.optString("id_user")));
			u.setFirstName(Utils.Decode64(element.optString("firstname")));
			u.setLastName(Utils.Decode64(element.optString("lastname")));
			u.setEmail(Utils.Decode64(element.optString("email")));
			u.setTel(Utils.Decode64(element.optString("tel")));
			u.setIdMagasin(Utils.Decode64(element.optString("id_magasin")));
			u.setMdp(Utils.Decode64(element.optString("mdp")));
			
			// Entries whose decoded "id_user" is empty are dropped, so they never count toward the
			// size checked in parseUser.
			if (!u.getIdUser().equals(""))
				MainActivity.arrayUsers.add(u);
			
			Log.d("ITEM", "ConnexionParser, parseJson, user " + u.getEmail());
		} catch (IOException e) {
			Log.d("INFO", "ConnexionParser, parseJson user " + e.toString());
		}
		
	}
}
