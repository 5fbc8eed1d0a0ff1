/*
 * Splash screen for launches from a push notification: it shows the same three texts as the
 * regular splash, reports the opened push to a web service in the background, and after one second
 * opens MainActivity. onCreate fills the views, starts TrackPush and posts a delayed STOPSPLASH
 * message; there is no touch skip and no cancel on pause here. TrackPush copies the "message" and
 * "id" extras of the launching intent into static fields, and the handler reads the static id when
 * it builds the MainActivity intent. The task and the delayed message run independently, so the
 * handler uses whatever value the id field holds when the second has elapsed.
 */
package com.brasalix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import fr.caldano.AppsPanel;
import fr.caldano.Parameters;
import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SplashScreenForPushActivity extends Activity {
    // ----------------------------------------------------------------------
    // - ATTRIBUTS STATIC -
    // ----------------------------------------------------------------------
    /**
     * Temps pendant lequel l'image de chargement restera affiché avant de
     * passer a la suite.
     */
    private static final long SPLASHTIME = 1000;

    /**
     * Evenement 'stop' du splash.
     */
    private static final int  STOPSPLASH = 0;

    /**
     * Written by TrackPush on a background thread and read by the handler on the main thread;
     * being static, it keeps its value across instances of the activity.
     */
    private static String     id         = null;

    /**
     * Raw push text from the "message" extra; it only serves to decide on and build the tracking
     * request.
     */
    private static String     message;

    /**
     * Variable propre au traitement du splashScreen
     */
    @SuppressLint("HandlerLeak")
    private final transient Handler splashHandler  = new Handler() {
        // Runs on the main thread once the one-second delay posted in onCreate has passed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    // The application context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK, added on the next line.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extra is added only when the task has stored a non-null id.
                    if (id != null) {
                        intent.putExtra("id", id);
                    }
                    startActivity(intent);
                    // Finishing drops the splash from the back stack once MainActivity is
                    // launched.
                    finish();
                    break;
            }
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

        // call the async to track the push in the webservice
        TrackPush async = new TrackPush();
        // The activity is the only parameter; doInBackground reads it back as params[0].
        async.execute(this);

        Message msg = new Message();
        msg.what = STOPSPLASH;
        // Posted once from onCreate and never removed in this class, so it fires after 1000 ms
        // whether or not the tracking request has finished.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }

    // ----------------------------------------------------------------------
    // - METHODES PRIVATE -
    // ----------------------------------------------------------------------
    class TrackPush extends AsyncTask<Object, Void, Void> {

        /**
         * Set at the start of doInBackground and used only there, for the telephony service and
         * the root URL.
         */
        Activity activity;

        @Override
        protected Void doInBackground(Object... params) {
            this.activity = (Activity) params[0];
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The app key and the encoded device id are both sent as query parameters of the
            // tracking URL.
            String key = Parameters.getAppKey();
            String deviceuid = Base64.encodeStrtoStr(telephonyManager.getDeviceId());
            // getIntent() belongs to the enclosing activity, since TrackPush is an inner class;
            // here it is read from the background thread.
            message = getIntent().getStringExtra("message");
            id = getIntent().getStringExtra("id");

            if (id != null)
                Log.d("PUSH", "id " + id);
            else
                Log.d("PUSH", "id null");

            // Without a message no request is sent, though the id has still been stored for the
            // handler.
            if (message != null) {
                Log.i("[SDK APPS-PANEL] le message brut", message);
                try {
                    // The root URL is followed directly by "key=", so it must already end where a
                    // query parameter can start; the action value is a fixed, pre-encoded
                    // constant.
                    URL trackpushopen = new URL(AppsPanel.getRootUrl(activity)
                            + "key="
                            + key
                            + "&deviceuid="
                            + deviceuid
                            + "&action=dHJhY2twdXNoYXBwb3Blbg=="
                            + "&message="
                            + Base64.encodeStrtoStr(message));

                    URLConnection conn = trackpushopen.openConnection();

                    // Opening the input stream is what sends the request; the response body is
                    // never read, and the stream is closed at once.
                    conn.getInputStream().close();
                    // Logged only after the request succeeds, because any failure jumps to the
                    // catch blocks first.
                    Log.w("[SDK APPS-PANEL] WSTRACKPUSHOPEN-URL", trackpushopen.toString());

                } catch (MalformedURLException e) {
                    // Failures are only printed; the splash still moves on, because the handler
                    // does not wait for this task.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        /**
         * Nothing is done on the main thread after the request.
         */
        @Override
        protected void onPostExecute(Void feed) {
        }

    }

    private void initView() {
        bienvenue = (TextView) findViewById(R.id.text_splashscreen_bienvenue);
        vosCommerceUn = (TextView) findViewById(R.id.text_splashscreen_vos_commerce_un);
        vosCommerceDeux = (TextView) findViewById(R.id.text_splashscreen_vos_commerce_deux);

    }

    private void initContent() {

        // Only the welcome key decides the source; when it is empty or null, all three texts fall
        // back to strings.xml.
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

}
