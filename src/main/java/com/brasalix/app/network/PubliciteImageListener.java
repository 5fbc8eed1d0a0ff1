package com.brasalix.app.network;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brasalix.app.MainActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Once the ad image is loaded, it starts the timer that keeps results hidden for the ad's
 * duration. Without the image there is no ad to wait for, so results may show at once.
 */
class PubliciteImageListener extends SimpleImageLoadingListener {

    private final ImageView image;

    PubliciteImageListener(ImageView image) {
        this.image = image;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // On place l'image dans l'ImageView
        image.setImageBitmap(loadedImage);

        //on lance la pub pour une certaine durée
        new PubliciteDisplayTimer(Integer.parseInt(MainActivity.arrayPublicites.get(0).getDuration()), 1000).start();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ServerRetreive.toAffiche = true;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ServerRetreive.toAffiche = true;
    }
}
