/*
 * Tests push handling on a running app. push() broadcasts a GCM RECEIVE intent with the payload,
 * picks out the service start it causes, runs GCMIntentService on it and waits for the matching
 * notification. lancer() runs a splash activity with an intent taken from that notification, or
 * from the web page, and returns the activity it starts next. A default uncaught-exception handler
 * collects crashes from the app's background threads into plantages, and tearDown restores the
 * handler saved in avant. MainActivity.appsPanel is reset before each activity is built.
 */
package com.brasalix.app;

import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasalix.stubs.server.StubServer;

import fr.caldano.push.Webview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push messages as the phone hands them to the running app: the notification, what it opens, the pop-up. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Filled by the handler set in setUp; the web page test requires it to be empty.
	 */
	private final List<Throwable> plantages = new ArrayList<>();
	/**
	 * Read when the test instance is created, before setUp replaces it.
	 */
	private final Thread.UncaughtExceptionHandler avant = Thread.getDefaultUncaughtExceptionHandler();
	private StubServer server;
	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Built again, so that it writes its settings for the push service into this test's preferences.
		MainActivity.appsPanel = null;
		server = StubServer.start(18080);
		// The app's background threads crash the app, as on a phone.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> plantages.add(e));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(avant);
		server.stop();
	}

	/** Sends the payload to the GCM receiver, runs the push service it starts and returns the notification shown. */
	private Notification push(String payload) throws Exception {
		// The category must be the app's package name for its GCM receiver to match the broadcast.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", payload));
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// Skips services started for other actions until the RECEIVE one the receiver forwarded.
		do i = shadowOf(app).getNextStartedService(); while (!"com.google.android.c2dm.intent.RECEIVE".equals(i.getAction()));
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Payload fields are separated by "##", and the first is the ticker text: "Nouveau : pain
		// aux figues##0##0##id_magasin:1" gives "Nouveau : pain aux figues".
		String texte = payload.split("##")[0];
		// Each push reuses notification id 1, so matching the ticker text tells this push's
		// notification from an earlier one.
		until(() -> shadowOf(nm).getNotification(1) != null && texte.equals(shadowOf(nm).getNotification(1).tickerText));
		return shadowOf(nm).getNotification(1);
	}

	/** Starts the activity as the intent asks, lets its splash time pass and returns the next activity it starts. */
	private Intent lancer(Class<? extends Activity> c, Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		// 500 ms of looper time, 500 ms of real time for the background thread, then 1000 ms more:
		// 1500 ms of splash time in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Time for its background task (it reads the intent) before the splash time ends.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return shadowOf(a).getNextStartedActivity();
	}

	private static void fiche(Activity a, String nom) throws Exception {
		until(() -> a.findViewById(R.id.text_resultat_detail_titre) != null
				&& nom.equals(((TextView) a.findViewById(R.id.text_resultat_detail_titre)).getText().toString()));
	}

	@Test
	public void aShopsMessageNotifiesOpensItsCardAndPopsUpWhileTheAppRuns() throws Exception {
		// The fourth field, "id_magasin:1", names the shop whose card is expected to open.
		Notification n = push("Nouveau : pain aux figues##0##0##id_magasin:1");
		assertEquals("brasalix", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nouveau : pain aux figues", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The pop-up shows only because MainActivity is already running.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nouveau message d'un commerce.", shadowOf(popup).getMessage().toString());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		fiche(main, "Au Pain Doré");

		// getSavedIntent gives the intent inside the notification's PendingIntent, which starts
		// the push splash screen.
		Intent suite = lancer(SplashScreenForPushActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(MainActivity.class.getName(), suite.getComponent().getClassName());
		fiche(Robolectric.buildActivity(MainActivity.class, suite).setup().get(), "Au Pain Doré");

		// Another shop's message: its notification opens that shop with that message.
		Intent autre = shadowOf(push("Le tablier de sapeur est de retour##0##0##id_magasin:2").contentIntent).getSavedIntent();
		// From "id_magasin:2", the extra id is "2", and message carries the first field.
		assertEquals("2 Le tablier de sapeur est de retour", autre.getStringExtra("id") + " " + autre.getStringExtra("message"));
	}

	@Test
	public void aPagesPushOpensTheWebPageAndBackFromItOpensTheApp() throws Exception {
		// The second field is a page URL, so the notification opens Webview instead of a shop
		// card.
		Notification n = push("Nos conditions##http://127.0.0.1:18080/index.php?action=aW5mbw==&data1=Y2d1##0");
		Intent page = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Webview.class.getName(), page.getComponent().getClassName());

		Webview web = Robolectric.buildActivity(Webview.class, page).setup().get();
		// Back from the page finishes Webview and starts the push splash screen.
		web.onBackPressed();
		assertTrue(web.isFinishing());
		Intent splash = shadowOf(web).getNextStartedActivity();
		assertEquals(SplashScreenForPushActivity.class.getName(), splash.getComponent().getClassName());
		Intent suite = lancer(SplashScreenForPushActivity.class, splash);
		assertEquals(MainActivity.class.getName(), suite.getComponent().getClassName());
		// Without an id extra, MainActivity opens on its home screen, as the last assertion
		// checks.
		assertFalse(suite.hasExtra("id"));
		assertTrue(plantages.toString(), plantages.isEmpty());
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class, suite).setup().get();
		assertNotNull(accueil.findViewById(R.id.text_home_cherche_commerce));
	}
}
