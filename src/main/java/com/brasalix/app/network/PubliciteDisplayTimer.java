package com.brasalix.app.network;

import android.os.CountDownTimer;

// Minuteur s'exécutant pendant le temps d'affichage prévu pour la publicité --> utilisé pour différer l'affichage de la réponse du serveur si la publicité n'est pas passée
class PubliciteDisplayTimer extends CountDownTimer {
    /**
     * Runs for the ad's display duration. toAffiche stays false while it counts and turns true
     * when it finishes.
     */
    PubliciteDisplayTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Forced false on every tick, so nothing else can reopen display before the ad time is up.
        ServerRetreive.toAffiche = false;
    }
    @Override
    public void onFinish() {
        //la réponse du serveur peut être exploitée
        ServerRetreive.toAffiche = true;
    }
}
