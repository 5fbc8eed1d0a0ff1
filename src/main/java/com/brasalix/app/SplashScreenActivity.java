/*
 * Shows a splash screen with three texts, then opens MainActivity after three seconds or on the
 * first touch, whichever comes first. onCreate inflates the layout, binds the three text views and
 * fills them from APTextManager or, failing that, from string resources. onResume posts a delayed
 * STOPSPLASH message and onPause clears it, so the wait restarts on each return to the screen and
 * never fires while the screen is away. Both the delayed message and a touch end in goToNext,
 * which starts MainActivity, passes along an "id" query parameter of the launching intent's data
 * URI, and finishes the splash.
 */
package com.brasalix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import fr.caldano.textmanager.APTextManager;

public class SplashScreenActivity extends Activity {
    // ----------------------------------------------------------------------
    // - ATTRIBUTS STATIC -
    // ----------------------------------------------------------------------
    /**
     * Temps pendant lequel l'image de chargement restera affiché avant de
     * passer a la suite.
     */
    private static final long   SPLASHTIME = 3000;

    /**
     * Evenement 'stop' du splash.
     */
    private static final int    STOPSPLASH = 0;

    /**
     * Variable propre au traitement du splashScreen
     */
    private final transient Handler splashHandler  = new Handler() {
        // Runs on the main thread, because the Handler is built as a field of the activity; every
        // message is handed to goToNext, which filters on msg.what.
        @Override
        public void handleMessage(Message msg) {
            goToNext(msg);
            super.handleMessage(msg);
        }
    };

    // ----------------------------------------------------------------------
    // - ATTRIBUTS PRIVATE -
    // ----------------------------------------------------------------------
    private TextView            bienvenue;
    private TextView            vosCommerceUn;
    private TextView            vosCommerceDeux;

    // ----------------------------------------------------------------------
    // - METHODES PUBLIC -
    // ----------------------------------------------------------------------
    /**
     * Vue principale au lancement de l'application
     * 
     * @param savedInstanceState
     *            pas géré ici
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);
        initView();
        initContent();

    }

    @Override
    protected void onResume() {
        // A fresh message is posted on each resume; since onPause empties the queue, returning to
        // the screen restarts the full 3000 ms wait.
        Message msg = new Message();
        msg.what = STOPSPLASH;
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Passing null removes every pending message and runnable of this handler, so a queued
        // STOPSPLASH cannot start MainActivity after the screen is left.
        splashHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only the press skips the wait; move and release events are consumed without effect.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // The queued delayed message is dropped first, so MainActivity is not started a second
            // time when the delay would have run out.
            splashHandler.removeCallbacksAndMessages(null);
            Message msg = new Message();
            msg.what = STOPSPLASH;
            goToNext(msg);
        }
        // Returning true consumes every touch event, including those that do nothing.
        return true;
    }

    // ----------------------------------------------------------------------
    // - METHODES PRIVATE -
    // ----------------------------------------------------------------------

    private void initView() {
        bienvenue = (TextView) findViewById(R.id.text_splashscreen_bienvenue);
        vosCommerceUn = (TextView) findViewById(R.id.text_splashscreen_vos_commerce_un);
        vosCommerceDeux = (TextView) findViewById(R.id.text_splashscreen_vos_commerce_deux);

    }

    private void initContent() {

        // Only the welcome key is tested; when it gives a non-empty string, all three texts come
        // from APTextManager, whatever the other two keys hold.
        String test  = APTextManager.stringForKey("splashscreen_bienvenue_maj");
        if ((test != null) && (!test.equals(""))) {
            //si textManager n'est pas vide on utilise les textes textmanager

            bienvenue.setText(APTextManager.stringForKey("splashscreen_bienvenue_maj"));
            vosCommerceUn.setText(APTextManager.stringForKey("splashscreen_vos_commerces_un"));
            vosCommerceDeux.setText(APTextManager.stringForKey("splashscreen_vos_commerces_deux"));
        } else {
            //sinon on cherche les textes en dur dans strings.xml
            bienvenue.setText(getString(R.string.splashscreen_bienvenue_maj));
            vosCommerceUn.setText(getString(R.string.splashscreen_vos_commerces_un));
            vosCommerceDeux.setText(getString(R.string.splashscreen_vos_commerces_deux));
        }
    }

    /**
     * permet de changer de page
     * 
     * @param msg
     *            message dont le type décide du changement de page
     */
    public void goToNext(Message msg) {
        // Only STOPSPLASH triggers the move; any other value is ignored.
        switch (msg.what) {
            case STOPSPLASH:
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                try {

                    // A launch whose data URI carries the query id=42 yields the extra "42"; with
                    // no data URI the call chain throws, the exception is swallowed, and
                    // MainActivity starts without the extra.
                    intent.putExtra("id", getIntent().getData().getQueryParameter("id"));
                } catch (Exception e) {
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return to it.
                finish();
                break;
        }
    }
}
