package com.brasalix.app.network;

import android.app.Dialog;
import android.view.View;

import com.brasalix.app.MainActivity;
import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.parsers.ResultatParser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe faisant le traitement de la réponse reçue de la recherche
 */
class SearchResultUpdater implements Runnable {

    /**
     * Constructeur
     *
     * @param responseString réponse du serveur sous forme JSON
     * @param dialogRecherche dialog de chargement à dismiss une fois la réponse du serveur reçue
     * @param view layout à afficher une fois la réponse du serveur reçue
     */
    SearchResultUpdater(String responseString, Dialog dialogRecherche, View view) {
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
            // A malformed body throws JSONException, which skips the list update. The dialog
            // handling below still runs.
            JSONArray response = new JSONArray(responseString);
            // Ensuite on parse ce tableau JSON avec la fonction adéquate
            ResultatParser.parseResultat(response);
            // Si la liste des résultats est vide, on cache la progressbar
            if (MainActivity.arrayResultat.size() == 0) {
                // An empty first load only clears firstLoad. An empty later page also hides the
                // load-more progress bar.
                if(ResultatRechercheFragment.firstLoad){
                    ResultatRechercheFragment.firstLoad = false;
                }else{
                    ResultatRechercheFragment.myListView.shouldProgressBarBeVisible(false);
                }
            } else {
                // Sinon, on affiche le bouton permettant d'afficher les résultats
                ResultatRechercheFragment.btnMap.setVisibility(View.VISIBLE);
                //On remplit la liste avec les données reçues
                if(!ResultatRechercheFragment.firstLoad && !ResultatRechercheFragment.isRefreshing) {
                    ResultatRechercheFragment.adapter.setData();
                }else{
                    ResultatRechercheFragment.adapter.setData();
                    if(ResultatRechercheFragment.firstLoad)
                        ResultatRechercheFragment.firstLoad = false;
                }
            }
            //on termine le refresh ou le loadmore
            if(!ResultatRechercheFragment.firstLoad){

                // isRefreshing is reset before onRefreshComplete. Otherwise the next empty or
                // non-empty response would be treated as a refresh again.
                if(ResultatRechercheFragment.isRefreshing){
                    ResultatRechercheFragment.isRefreshing = false;
                    ResultatRechercheFragment.myListView.onRefreshComplete();
                }else{
                    ResultatRechercheFragment.myListView.onLoadMoreComplete();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Un corps illisible termine aussi le refresh ou le loadmore
            if(ResultatRechercheFragment.isRefreshing){
                ResultatRechercheFragment.isRefreshing = false;
                ResultatRechercheFragment.myListView.onRefreshComplete();
            }else if(!ResultatRechercheFragment.firstLoad){
                ResultatRechercheFragment.myListView.onLoadMoreComplete();
            }
        }
            // On supprime la pancarte de chargement
            //si écran de la publicité est déjà passé
            if (ServerRetreive.toAffiche) {
                if (dialogRecherche != null && dialogRecherche.isShowing())
                    dialogRecherche.dismiss();
                ResultatRechercheFragment.layoutAll.setVisibility(View.VISIBLE);
            } else {
            new SearchResultTimer(30000, 1000,dialogRecherche).start();
        }
        // The view is shown whatever the parse outcome or ad state.
        view.setVisibility(View.VISIBLE);
    }

}
