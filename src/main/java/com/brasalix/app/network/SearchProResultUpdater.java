package com.brasalix.app.network;

import android.app.Dialog;
import android.view.View;

import com.brasalix.app.MainActivity;
import com.brasalix.app.fragments.ResultatRechercheProFragment;
import com.brasalix.app.parsers.ResultatParser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe faisant le traitement de la réponse reçue de la recherche de professionnel
 */
class SearchProResultUpdater implements Runnable {

    /**
     * Constructeur
     *
     * @param responseString réponse du serveur sous forme JSON
     * @param dialogRecherche dialog de chargement à dismiss une fois la réponse du serveur reçue
     * @param view layout à afficher une fois la réponse du serveur reçue
     */
    SearchProResultUpdater(String responseString, Dialog dialogRecherche, View view) {
        this.responseString = responseString;
        this.dialogRecherche = dialogRecherche;
        this.view = view;
    }

    private final String responseString;
    private final Dialog dialogRecherche;
    private final View view;

    @Override
    public void run() {
        // La réponse donné par le serveur est traité, un Array JSON est créé
        try {
            // A JSONException skips the list update, but the dialog handling and view display
            // below still run.
            JSONArray response = new JSONArray(responseString);
            // Ensuite on parse ce tableau JSON avec la fonction adéquate
            ResultatParser.parseResultatPro(response);
            // Si la liste des résultats est vide, on cache la progressbar
            if (MainActivity.arrayResultat.size() == 0) {
                if(ResultatRechercheProFragment.firstLoad){
                    ResultatRechercheProFragment.firstLoad = false;
                }else{
                    ResultatRechercheProFragment.myListView.shouldProgressBarBeVisible(false);
                }
            } else {
                // Sinon, on affiche le bouton permettant d'afficher les résultats
                ResultatRechercheProFragment.btnMap.setVisibility(View.VISIBLE);
                //On remplit la liste avec les données reçues
                if(!ResultatRechercheProFragment.firstLoad && !ResultatRechercheProFragment.isRefreshing) {
                    ResultatRechercheProFragment.adapter.setData();
                }else{
                    ResultatRechercheProFragment.adapter.setData();
                    if(ResultatRechercheProFragment.firstLoad)
                        ResultatRechercheProFragment.firstLoad = false;
                }
            }
            //on termine le refresh ou le loadmore
            if(!ResultatRechercheProFragment.firstLoad){

                // The flag is cleared before onRefreshComplete, so the next response is handled as
                // load-more.
                if(ResultatRechercheProFragment.isRefreshing){
                    ResultatRechercheProFragment.isRefreshing = false;
                    ResultatRechercheProFragment.myListView.onRefreshComplete();
                }else{
                    ResultatRechercheProFragment.myListView.onLoadMoreComplete();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Un corps illisible termine aussi le refresh ou le loadmore
            if(ResultatRechercheProFragment.isRefreshing){
                ResultatRechercheProFragment.isRefreshing = false;
                ResultatRechercheProFragment.myListView.onRefreshComplete();
            }else if(!ResultatRechercheProFragment.firstLoad){
                ResultatRechercheProFragment.myListView.onLoadMoreComplete();
            }
        }
            // On supprime la pancarte de chargement
            //si écran de la publicité est déjà passé
            if (ServerRetreive.toAffiche) {
                if (dialogRecherche != null && dialogRecherche.isShowing())
                    dialogRecherche.dismiss();
                ResultatRechercheProFragment.layoutAll.setVisibility(View.VISIBLE);
            } else {
                new SearchProResultTimer(30000, 1000,dialogRecherche).start();
            }
        view.setVisibility(View.VISIBLE);
    }
}
