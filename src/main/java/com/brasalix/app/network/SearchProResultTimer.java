package com.brasalix.app.network;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.brasalix.app.fragments.ResultatRechercheProFragment;

/**
 * Minuteur différant la fermeture du loading dialog des résultats (professionnels)
 * jusqu'à ce que l'écran de la publicité soit passé
 */
class SearchProResultTimer extends CountDownTimer {

    /**
     * Constructeur
     *
     * @param millisInFuture durée totale du minuteur en millisecondes
     * @param countDownInterval intervalle entre deux vérifications en millisecondes
     * @param dialog dialog de loading
     */
    SearchProResultTimer(long millisInFuture, long countDownInterval, Dialog dialog) {
        super(millisInFuture, countDownInterval);
        this.dialogRecherche = dialog;
    }

    // Variable utilisé pour ne faire le traitement qu'une seule fois
    boolean countDownFinished = false;

    private final Dialog dialogRecherche;

    @Override
    public void onTick(long millisUntilFinished) {
        // Same once-only dismiss as the private search timer, aimed at the professional fragment's
        // layout. It checks every tick until toAffiche turns true.
        if (ServerRetreive.toAffiche && !countDownFinished) {
            if (dialogRecherche != null && dialogRecherche.isShowing())
                dialogRecherche.dismiss();
            ResultatRechercheProFragment.layoutAll.setVisibility(View.VISIBLE);
            countDownFinished = true;
        }
    }
    /**
     * Nothing is done when the timer expires, so the dialog can stay open if the ad never ends.
     */
    @Override
    public void onFinish() {

    }
}
