package com.brasalix.app.network;

import android.os.CountDownTimer;
import android.view.View;

import com.brasalix.app.fragments.FavorisFragment;

/**
 * Same deferred dismiss as FavorisSuccessTimer, started from the error path. It acts at most once.
 */
class FavorisErrorTimer extends CountDownTimer {
    /**
     * @param millisInFuture The number of millis in the future from the call
     *                       to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                       is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    FavorisErrorTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    // Variable utilisé pour ne faire le traitement qu'une seule fois
    boolean countDownFinished = false;

    @Override
    public void onTick(long millisUntilFinished) {
        // Acts only after the ad screen ends, and only once because of the flag.
        if (ServerRetreive.toAffiche && !countDownFinished) {
            if (FavorisFragment.dialogChargement != null && FavorisFragment.dialogChargement.isShowing())
                FavorisFragment.dialogChargement.dismiss();
            FavorisFragment.layoutAll.setVisibility(View.VISIBLE);
            countDownFinished = true;
        }
    }
    @Override
    public void onFinish() {

    }
}
