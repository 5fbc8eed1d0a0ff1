/*
 * When the ad image is clicked, opens the first ad's URL from MainActivity.arrayPublicites with an
 * ACTION_VIEW intent.
 */
package com.brasalix.app.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brasalix.app.MainActivity;

class PubliciteClickListener implements View.OnClickListener {

    private final Context context;

    PubliciteClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Index 0 is used because PubliciteResponseListener attaches this listener only after at
        // least one ad was parsed.
        String url = MainActivity.arrayPublicites.get(0).getUrl();
        Intent i;
        i = new Intent(Intent.ACTION_VIEW);
        if (!url.contains("http://") && !url.contains("https://")) {
            i.setData(Uri.parse("http://" + url));
        } else {
            i.setData(Uri.parse(url));
        }
        if (context.getApplicationContext() != null) {
            context.startActivity(i);
        }
    }
}
