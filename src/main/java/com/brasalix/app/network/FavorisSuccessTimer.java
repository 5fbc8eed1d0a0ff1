package com.brasalix.app.network;

import android.os.CountDownTimer;
import android.view.View;

import com.brasalix.app.fragments.FavorisFragment;

/**
 * Polls every tick for the end of the ad screen, then closes the favourites loading dialog once.
 * It targets static fields of FavorisFragment.
 */
class FavorisSuccessTimer extends CountDownTimer {
    /**
     * @param millisInFuture The number of millis in the future from the call
     *                       to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                       is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    FavorisSuccessTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // Variable utilisé pour ne faire le traitement qu'une seule fois
    boolean countDownFinished = false;

    @Override
    public void onTick(long millisUntilFinished) {
        // countDownFinished stops repeated dismiss and visibility calls on later ticks.
        if (ServerRetreive.toAffiche && !countDownFinished) {
            if (FavorisFragment.dialogChargement != null && FavorisFragment.dialogChargement.isShowing())
                FavorisFragment.dialogChargement.dismiss();
            FavorisFragment.layoutAll.setVisibility(View.VISIBLE);
            countDownFinished = true;
        }
    }
    /**
     * Nothing runs at the end, so the dialog stays open if the ad has not ended in time.
     */
    @Override
    public void onFinish() {

    }
}
