/*
 * Looks up address suggestions in the background. doInBackground adds the URL-encoded text to the
 * autocomplete URL resource, downloads the reply and collects each prediction's "description".
 * onPostExecute, on the UI thread, swaps in a new adapter and opens the drop-down.
 */
package com.brasalix.app.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.brasalix.app.R;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.widjets.CustomAutoCompleteTextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/* Suggestions d'adresses (autocomplétion Places) pour le texte saisi */
public class PlacesTask extends AsyncTask<String, Void, ArrayList<String>> {

	private Activity activity;
	private CustomAutoCompleteTextView autoComplete;

	public PlacesTask(Activity activity, CustomAutoCompleteTextView autoComplete) {
		this.activity = activity;
		this.autoComplete = autoComplete;
	}

	@Override
	protected ArrayList<String> doInBackground(String... place) {
		// Empty input skips the network call. A null here, or after any failure, makes
		// onPostExecute leave the current suggestions as they are.
		if (place[0].equals(""))
			return null;
		try {
			String data = ServerRetreive.downloadUrl(activity.getString(R.string.places_autocomplete_url) + URLEncoder.encode(place[0], "UTF-8"));
			JSONArray predictions = new JSONObject(data).getJSONArray("predictions");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < predictions.length(); i++)
				list.add(predictions.getJSONObject(i).getString("description"));
			return list;
		} catch (Exception e) {
			Log.d("INFO", "PlacesTask, " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		if (result == null)
			return;
		autoComplete.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, result));
		// The drop-down opens only if the field still has focus, since the reply can arrive after
		// the user has moved on.
		if (autoComplete.hasFocus())
			autoComplete.showDropDown();
	}
}
