/*
 * Robolectric tests that drive MainActivity against a StubServer on port 18080. They tap views or
 * send the back key, then wait with until() for a view of the screen that should follow. setUp
 * starts the server before the activity is built, so the first category request reaches it, and
 * tearDown stops it. MainActivity's static fields (arrayCategorie, menuSlide and the menu layouts)
 * hold state that every test reads. The tests cover the menu, the home entries, the quit dialog,
 * the one-time tutorial, and the About pages, including when the server is down.
 */
package com.brasalix.app;

import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.brasalix.stubs.server.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu, the home screen and About, as a user walks them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(18080);
		// Each test therefore starts on the home screen with the categories already loaded.
		demarrer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void demarrer() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The app counts as ready only once arrayCategorie holds more than one entry.
		until(() -> MainActivity.arrayCategorie.size() > 1);
	}

	private View vue(int id) {
		return main.findViewById(id);
	}

	/** Taps a view, then waits for a view of the next screen. */
	private void aller(View tap, int attendu) throws Exception {
		tap.performClick();
		until(() -> vue(attendu) != null);
	}

	/**
	 * The back key goes through onKeyDown, as the device button would, rather than through
	 * popback.
	 */
	private void retour(int attendu) throws Exception {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> vue(attendu) != null);
	}

	@Test
	public void menuEntriesOpenTheirSectionsThenBackWalksHomeAndAsksToQuit() throws Exception {
		// entrees and ecrans are parallel arrays: entry i must open the screen that shows view
		// ecrans[i].
		View[] entrees = {MainActivity.layoutRecherche, MainActivity.layoutFavoris, MainActivity.layoutEspacePro,
				MainActivity.layoutHotspot, MainActivity.layoutAPropos};
		int[] ecrans = {R.id.edittext_recherche_nom, R.id.listview_favoris, R.id.image_connexion_connexion,
				R.id.layoutConteneurMapCarteHotspot, R.id.text_a_propos_cgu};
		for (int i = 0; i < entrees.length; i++) {
			// The menu is opened anew each time, because choosing an entry closes it, as the
			// assertion after aller checks.
			vue(R.id.image_header_menu).performClick();
			assertTrue(MainActivity.menuSlide.isMenuShowing());
			aller(entrees[i], ecrans[i]);
			assertFalse(MainActivity.menuSlide.isMenuShowing());
		}
		// Starts at ecrans.length - 2 because the last entry's screen (About) is the current one:
		// i goes from 3 down to 0, walking Hotspot, Pro space, Favourites and Search in reverse,
		// and one more back reaches home.
		for (int i = ecrans.length - 2; i >= 0; i--) retour(ecrans[i]);
		retour(R.id.text_home_cherche_commerce);

		// On the home screen, back asks to quit: NEGATIVE must leave the activity running,
		// POSITIVE must finish it.
		for (int bouton : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			retour(R.id.text_home_cherche_commerce);
			AlertDialog quitter = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(quitter.isShowing());
			assertEquals("Voulez-vous quitter ?", shadowOf(quitter).getMessage().toString());
			quitter.getButton(bouton).performClick();
			// Runs the work posted to the main looper by the button before isFinishing is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(bouton == AlertDialog.BUTTON_POSITIVE, main.isFinishing());
		}
	}

	@Test
	public void homeEntriesOpenTheirScreensAndTheTutorialShowsOnTheFirstStartOnly() throws Exception {
		// On the first start, the latest dialog is the tutorial, recognised by its location
		// reminder view.
		Dialog tuto = ShadowDialog.getLatestDialog();
		assertTrue(tuto.isShowing());
		assertNotNull(tuto.findViewById(R.id.text_popup_geolocalisation_noubliez_pas));
		tuto.dismiss();
		int[] entrees = {R.id.text_home_cherche_commerce, R.id.text_home_creer_compte, R.id.text_home_acces_commercant};
		int[] ecrans = {R.id.edittext_recherche_nom, R.id.edittext_recherche_pro_nom, R.id.image_connexion_connexion};
		for (int i = 0; i < entrees.length; i++) {
			aller(vue(entrees[i]), ecrans[i]);
			retour(R.id.text_home_cherche_commerce);
		}

		controller.pause().stop().destroy();
		demarrer();
		assertNotNull(vue(R.id.text_home_cherche_commerce));
		// The restarted activity shows home without a new tutorial: the latest dialog is still the
		// first one.
		assertSame(tuto, ShadowDialog.getLatestDialog());

		// Left while it waits for the categories, the home screen opens nothing when they come.
		server.delay("categorie", 2000);
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		until(() -> vue(R.id.text_home_cherche_commerce) != null);
		vue(R.id.text_home_cherche_commerce).performClick();
		controller.pause().stop().destroy();
		until(() -> MainActivity.arrayCategorie.size() > 1);
		// The categories arrive after the activity is gone, and idling lets their callback run;
		// the test fails only if that throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theBackArrowLeavesTheFirstScreenAndOtherKeysStayThePhones() throws Exception {
		aller(vue(R.id.text_home_cherche_commerce), R.id.edittext_recherche_nom);
		// false means the activity leaves the volume key to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.popback();
		until(() -> vue(R.id.text_home_cherche_commerce) != null);
	}

	@Test
	public void aboutShowsTheServersPagesAndTheContactMail() throws Exception {
		aller(MainActivity.layoutAPropos, R.id.text_a_propos_cgu);
		int[] liens = {R.id.text_a_propos_cgu, R.id.text_a_propos_cgv};
		String[] textes = {"<h2>Conditions générales d'utilisation</h2>", "<h2>Conditions générales de vente</h2>"};
		for (int i = 0; i < liens.length; i++) {
			aller(vue(liens[i]), R.id.webview_a_propos);
			WebView page = (WebView) vue(R.id.webview_a_propos);
			// The page is loaded asynchronously into the WebView with loadData, so the test waits
			// for it before reading it.
			until(() -> shadowOf(page).getLastLoadData() != null);
			assertTrue(shadowOf(page).getLastLoadData().data.contains(textes[i]));
			retour(R.id.text_a_propos_contact);
		}

		vue(R.id.text_a_propos_contact).performClick();
		// The contact tap starts a chooser that wraps an ACTION_SEND intent holding the address.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"contact@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The server fails: a blank page, and the copy kept for offline reading stays.
		server.stop();
		// With the server stopped, the first round must show empty data (contains("") always
		// holds, so only the emptiness check counts). The second round runs after the network is
		// removed and must show the CGU text kept from the earlier successful load.
		for (String attendu : new String[] {"", textes[0]}) {
			aller(vue(R.id.text_a_propos_cgu), R.id.webview_a_propos);
			WebView page = (WebView) vue(R.id.webview_a_propos);
			until(() -> shadowOf(page).getLastLoadData() != null);
			String data = shadowOf(page).getLastLoadData().data;
			assertEquals(attendu.isEmpty(), data.isEmpty());
			assertTrue(data.contains(attendu));
			retour(R.id.text_a_propos_contact);
			shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
	}
}
