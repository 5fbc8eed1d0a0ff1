package com.brasalix.app.network;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Response;
import com.brasalix.app.MainActivity;
import com.brasalix.app.parsers.PubliciteParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * Decides whether the ad screen applies. Results wait only when at least one ad was received.
 */
class PubliciteResponseListener implements Response.Listener<JSONArray> {

    private final ImageView image;
    private final Context context;

    PubliciteResponseListener(ImageView image, Context context) {
        this.image = image;
        this.context = context;
    }

    @Override
    public void onResponse(JSONArray response) {
        PubliciteParser.parsePublicite(response);

        // Si au moins une publicité a été reçue
        if (MainActivity.arrayPublicites.size() != 0) {
            // Set to false before the image loads, so results arriving meanwhile wait for the
            // display timer.
            ServerRetreive.toAffiche = false;
            // On télécharge l'image si besoin
            ImageLoader.getInstance().loadImage(MainActivity.arrayPublicites.get(0).getPicturePath(), new PubliciteImageListener(image));

            // On ajoute le listener sur l'image pour pouvoir ouvrir un navigateur au clic sur l'image
            image.setOnClickListener(new PubliciteClickListener(context));

        } else {
            // With no ad, results can be shown at once.
            ServerRetreive.toAffiche = true;
        }
    }
}
