/*
 * Parses the favourites JSON array with FavorisParser, then reveals FavorisFragment's content at
 * once if ServerRetreive.toAffiche is true, or else through a FavorisSuccessTimer that checks the
 * flag each second for 30 seconds.
 */
package com.brasalix.app.network;

import android.view.View;

import com.android.volley.Response;
import com.brasalix.app.fragments.FavorisFragment;
import com.brasalix.app.parsers.FavorisParser;

import org.json.JSONArray;

class FavorisSuccessListener implements Response.Listener<JSONArray> {
    @Override
    public void onResponse(JSONArray response) {
        // Parsing runs before any check, so the data is stored even when nothing is revealed.
        FavorisParser.parseFavoris(response);
        //si écran de la publicité est déjà passé
        if(FavorisFragment.dialogChargement != null && FavorisFragment.dialogChargement.isShowing()) {
            // When the dialog is null or already closed, nothing is shown and no timer is started.
            if (ServerRetreive.toAffiche) {
                if (FavorisFragment.dialogChargement != null && FavorisFragment.dialogChargement.isShowing())
                    FavorisFragment.dialogChargement.dismiss();
                FavorisFragment.layoutAll.setVisibility(View.VISIBLE);
            } else {
                new FavorisSuccessTimer(30000, 1000).start();
            }
        }
    }
}
