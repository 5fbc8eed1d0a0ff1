/*
 * Turns a JSON array of search results into Resultat objects appended to the shared
 * MainActivity.arrayResultat list, then updates the static paging state of a results fragment.
 * Each public method passes every array element to parseJsonItem. It then compares the list size
 * before and after the batch, and the token of the last stored result, to decide whether the
 * fragment should ask for another page. parseResultat drives ResultatRechercheFragment and
 * parseResultatPro drives ResultatRechercheProFragment with the same logic. Both read that
 * fragment's saveToken and myListView, which must already be set before the call.
 */
package com.brasalix.app.parsers;

import android.util.Log;

import com.brasalix.app.MainActivity;
import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.fragments.ResultatRechercheProFragment;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultatParser {
     /**
     * @Description Methode permettant de parser les données JSON en objet Resultat
     * @param JSONArray jsonArr : le tableau JSONArray
     */
    public static void parseResultat(JSONArray jsonArr) {
        // Size of the shared list before this batch, compared later with the size after it to
        // count how many results this page added.
        int mTaillePrecedente = MainActivity.arrayResultat.size();
        Log.d("JSON", "parseResultat begin");
        // A malformed element is logged and skipped, so one bad entry does not stop the rest of
        // the page; parseJsonItem may also drop an entry without adding it.
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                parseJsonItem(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("DEV", "Before token" + ResultatRechercheFragment.token);
        Log.d("DEV", "Before saveToken" + ResultatRechercheFragment.saveToken);
        // The shared list is checked, not the batch: it stays empty only when nothing was parsed
        // in this or any earlier call, and then paging ends with both token values reset to "0".
        if (MainActivity.arrayResultat.size() == 0) {
            Log.d("DEV", "Parse Size 0");
            ResultatRechercheFragment.token = "0";
            ResultatRechercheFragment.saveToken = "0";
            ResultatRechercheFragment.shouldReload = false;
            ResultatRechercheFragment.myListView.shouldProgressBarBeVisible(false);
        } else {
            Log.d("DEV", "Parse Size != 0");
            // The token of the last stored result is the position from which the next page would
            // be requested.
            String tokenRecupere = (MainActivity.arrayResultat.get(MainActivity.arrayResultat.size() - 1)).getToken();
            // A token equal to the one saved after the previous page means this batch gave no new
            // position, so reloading stops rather than fetching the same page again.
            if (ResultatRechercheFragment.saveToken.equals(tokenRecupere)) {
                Log.d("DEV", "Save Token egal");
                ResultatRechercheFragment.token = tokenRecupere;
                ResultatRechercheFragment.saveToken = tokenRecupere;
                ResultatRechercheFragment.shouldReload = false;
                ResultatRechercheFragment.myListView.shouldProgressBarBeVisible(false);
            } else {
                // First page: an empty token ends paging, while any other token is stored and
                // shouldReload is left unchanged so another page can be requested.
                if (mTaillePrecedente == 0) {
                    if (tokenRecupere.equals("")) {
                        ResultatRechercheFragment.shouldReload = false;
                        ResultatRechercheFragment.myListView.shouldProgressBarBeVisible(false);
                    } else {
                        ResultatRechercheFragment.token = tokenRecupere;
                        ResultatRechercheFragment.saveToken = tokenRecupere;
                    }
                } else {
                    // Later pages are expected to add exactly 20 results. Example: 20 before and
                    // 40 after keeps reloading with the new token; 20 before and 33 after is a
                    // short page, so the token is stored but reloading stops and the progress bar
                    // is hidden.
                    if (mTaillePrecedente + 20 != MainActivity.arrayResultat.size()) {
                        ResultatRechercheFragment.token = tokenRecupere;
                        ResultatRechercheFragment.saveToken = tokenRecupere;
                        ResultatRechercheFragment.shouldReload = false;
                        ResultatRechercheFragment.myListView.shouldProgressBarBeVisible(false);
                    } else {
                        ResultatRechercheFragment.token = tokenRecupere;
                        ResultatRechercheFragment.saveToken = tokenRecupere;
                    }
                }
            }
        }
        Log.d("DEV", "After token" + ResultatRechercheFragment.token);
        Log.d("DEV", "After saveToken" + ResultatRechercheFragment.saveToken);
        Log.d("JSON", "parseResultat finished " + MainActivity.arrayResultat.size());
    }

    /**
     * @Description Methode permettant de parser les données JSON en objet Resultat
     * @param JSONArray jsonArr : le tableau JSONArray
     */
    public static void parseResultatPro(JSONArray jsonArr) {
        // Same paging rules as parseResultat, applied to the static fields of
        // ResultatRechercheProFragment instead.
        int mTaillePrecedente = MainActivity.arrayResultat.size();
        Log.d("JSON", "parseResultatPro begin");
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                parseJsonItem(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("DEV", "Before token" + ResultatRechercheProFragment.token);
        Log.d("DEV", "Before saveToken" + ResultatRechercheProFragment.saveToken);
        if (MainActivity.arrayResultat.size() == 0) {
            Log.d("DEV", "Parse Size 0");
            ResultatRechercheProFragment.token = "0";
            ResultatRechercheProFragment.saveToken = "0";
            ResultatRechercheProFragment.shouldReload = false;
            ResultatRechercheProFragment.myListView.shouldProgressBarBeVisible(false);
        } else {
            Log.d("DEV", "Parse Size != 0");
            String tokenRecupere = (MainActivity.arrayResultat.get(MainActivity.arrayResultat.size() - 1)).getToken();
            if (ResultatRechercheProFragment.saveToken.equals(tokenRecupere)) {
                Log.d("DEV", "Save Token egal");
                ResultatRechercheProFragment.token = tokenRecupere;
                ResultatRechercheProFragment.saveToken = tokenRecupere;
                ResultatRechercheProFragment.shouldReload = false;
                ResultatRechercheProFragment.myListView.shouldProgressBarBeVisible(false);
            } else {
                if (mTaillePrecedente == 0) {
                    if (tokenRecupere.equals("")) {
                        ResultatRechercheProFragment.shouldReload = false;
                        ResultatRechercheProFragment.myListView.shouldProgressBarBeVisible(false);
                    } else {
                        ResultatRechercheProFragment.token = tokenRecupere;
                        ResultatRechercheProFragment.saveToken = tokenRecupere;
                    }
                } else {
                    if (mTaillePrecedente + 20 != MainActivity.arrayResultat.size()) {
                        ResultatRechercheProFragment.token = tokenRecupere;
                        ResultatRechercheProFragment.saveToken = tokenRecupere;
                        ResultatRechercheProFragment.shouldReload = false;
                        ResultatRechercheProFragment.myListView.shouldProgressBarBeVisible(false);
                    } else {
                        ResultatRechercheProFragment.token = tokenRecupere;
                        ResultatRechercheProFragment.saveToken = tokenRecupere;
                    }
                }
            }
        }
        Log.d("DEV", "After token" + ResultatRechercheProFragment.token);
        Log.d("DEV", "After saveToken" + ResultatRechercheProFragment.saveToken);
        Log.d("JSON", "parseResultatPro finished " + MainActivity.arrayResultat.size());
    }

    /**
     * @Description Parse un objet JSON en objet Resultat
     * @param json Objet JSON à Parser
     */
    private static void parseJsonItem(JSONObject json) {
        // Builds one Resultat from a JSON object. optString yields an empty string for a missing
        // key, so absent fields still go through Utils.Decode64 instead of being null.
        Resultat r = new Resultat();

        // An IOException from any Utils.Decode64 call abandons this item: it is logged and never
        // added to the list, so the calling method sees a smaller size increase.
        try {
            r.setTitre(Utils.Decode64(json.optString("name")));
            r.setLat(Utils.Decode64(json.optString("lat")));
            r.setLng(Utils.Decode64(json.optString("lng")));
            r.setIdElement(Utils.Decode64(json.optString("id_element")));
            r.setIdGooglePlace(Utils.Decode64(json.optString("id_google_place")));
            String picture = Utils.Decode64(json.optString("photo"));
            // Every backslash is removed from the photo value after Utils.Decode64 and before it
            // is stored as the picture.
            picture = picture.replace("\\", "");
            Log.d("AMODIFIE", picture);
            r.setPicture(picture);
            r.setRue(Utils.Decode64(json.optString("adresse")));
            r.setCodePostal(Utils.Decode64(json.optString("cp")));
            r.setVille(Utils.Decode64(json.optString("ville")));
            r.setDepartement(Utils.Decode64(json.optString("region")));
            r.setPays(Utils.Decode64(json.optString("pays")));
            r.setTel(Utils.Decode64(json.optString("tel")));
            r.setWebsite(Utils.Decode64(json.optString("website")));
            r.setDescription(Utils.Decode64(json.optString("description")));
            r.setToken(Utils.Decode64(json.optString("token")));
            r.setBrasaLix(Utils.Decode64(json.optString("brasalix")));
            r.setNbFavoris(Utils.Decode64(json.optString("nb_favoris")));
            r.setFavoris(Utils.Decode64(json.optString("favoris")));
            r.setReference(Utils.Decode64(json.optString("reference")));
            r.setThumb(Utils.Decode64(json.optString("thumb")));
            r.setCategorie(Utils.Decode64(json.optString("categorie")));

            // The item is added only after every field is set, so a failure above leaves the
            // shared list untouched.
            MainActivity.arrayResultat.add(r);
            Log.d("ITEM",
                    "ResultatParser, parseJson, resultat "
                            + r.getTitre());

        } catch (IOException e) {
            Log.d("INFO", "ResultatParser, parseJson resultat "
                    + e.toString());
        }
    }
}
