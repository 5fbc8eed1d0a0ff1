/*
 * Handles a failed favourites request: if ServerRetreive.toAffiche is already true it closes
 * FavorisFragment's loading dialog and shows layoutAll at once; otherwise a FavorisErrorTimer
 * checks the flag every second for up to 30 seconds.
 */
package com.brasalix.app.network;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasalix.app.fragments.FavorisFragment;

class FavorisErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        //si écran de la publicité est déjà passé
        if(ServerRetreive.toAffiche) {
            if (FavorisFragment.dialogChargement != null && FavorisFragment.dialogChargement.isShowing())
                FavorisFragment.dialogChargement.dismiss();
            FavorisFragment.layoutAll.setVisibility(View.VISIBLE);
        }else{
            // If the flag is still false after 30000 ms, the timer's empty onFinish leaves the
            // dialog open.
            new FavorisErrorTimer(30000, 1000).start();
        }
        Log.d("INFO", "ServerRetreive, getFavoris, error JSON " + error.toString());
    }
}
