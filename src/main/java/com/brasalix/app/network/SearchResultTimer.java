package com.brasalix.app.network;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.brasalix.app.fragments.ResultatRechercheFragment;

/**
 * Minuteur différant la fermeture du loading dialog des résultats (particuliers)
 * jusqu'à ce que l'écran de la publicité soit passé
 */
class SearchResultTimer extends CountDownTimer {

    /**
     * Constructeur
     *
     * @param millisInFuture durée totale du minuteur en millisecondes
     * @param countDownInterval intervalle entre deux vérifications en millisecondes
     * @param dialog dialog de loading
     */
    SearchResultTimer(long millisInFuture, long countDownInterval, Dialog dialog) {
        super(millisInFuture, countDownInterval);
        this.dialogRecherche = dialog;
    }

    // Variable utilisé pour ne faire le traitement qu'une seule fois
    boolean countDownFinished = false;
    private final Dialog dialogRecherche;

    @Override
    public void onTick(long millisUntilFinished) {
        // The flag makes the dismiss run at most once even though onTick keeps firing every
        // interval. With 30000 ms and 1000 ms the dialog closes within about a second of toAffiche
        // becoming true.
        if (ServerRetreive.toAffiche && !countDownFinished) {
            if (dialogRecherche != null && dialogRecherche.isShowing())
                dialogRecherche.dismiss();
            ResultatRechercheFragment.layoutAll.setVisibility(View.VISIBLE);
            countDownFinished = true;
        }
    }
    /**
     * Nothing happens at the end. If the ad screen is still up after the full duration, the dialog
     * stays open.
     */
    @Override
    public void onFinish() {

    }
}
