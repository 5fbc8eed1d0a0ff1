package com.brasalix.app.network;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Classe faisant les requetes de recherche en arrière plan
 */
class SearchRequestTask implements Runnable {

    /**
     * Constructeur
     *
     * @param url le lien à appeler
     * @param token token de la page de résultats à charger
     * @param context activité en cour
     * @param dialogRecherche dialog de chargement à dismiss une fois la réponse du serveur reçue
     * @param view layout à afficher une fois la réponse du serveur reçue
     */
    SearchRequestTask(String url, String token, Activity context, Dialog dialogRecherche, View view) {
        this.url = url;
        this.token = token;
        this.context = context;
        this.dialogRecherche = dialogRecherche;
        this.view = view;
    }

    private final String url;
    private final String token;
    private final Activity context;
    private final Dialog dialogRecherche;
    private final View view;


    @Override
    public void run() {
        HttpPost httppost;
        HttpResponse response = null;
        // A new client is created for every request. This runs off the UI thread, so no view is
        // touched here.
        HttpClient httpclient = new DefaultHttpClient();

        Log.d("URL", "getRecherche -> " + url);
        httppost = new HttpPost(url);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The token is sent as a form-encoded POST field named "token".
            nameValuePairs.add(new BasicNameValuePair("token", token));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();

            // With no entity, no updater is posted. The dialog then stays open and the view stays
            // hidden.
            if (entity != null) {
                final String responseString = EntityUtils.toString(entity);

                // Le traitement de la réponse se fait sur le thread UI
                context.runOnUiThread(new SearchResultUpdater(responseString,dialogRecherche, view));
            }
        } catch (ClientProtocolException e) {
            Log.d("ERROR", "Erreur Http getRecherche " + e.toString());
            // Sans réponse, le traitement ferme tout de même la pancarte de chargement et termine le refresh ou le loadmore
            context.runOnUiThread(new SearchResultUpdater("", dialogRecherche, view));
        } catch (IOException e) {
            Log.d("ERROR", "Erreur getRecherche " + e.toString());
            context.runOnUiThread(new SearchResultUpdater("", dialogRecherche, view));
        }
        httpclient.getConnectionManager().shutdown();
    }
}
