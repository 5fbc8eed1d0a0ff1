/*
 * Checks the consumer's favourites list with its unread-message and hotspot counts, the header
 * badge, and the hotspots map, with Device.phone called before each test start. Favourites are
 * added straight at the server with its add_favoris action under the device id. The activity is
 * then restarted or the list reopened so the app fetches them. One test delays the three answers
 * in each order and expects the same list each time; another feeds a hand-made JSON array to the
 * unread parser.
 */
package com.brasalix.app;

import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasalix.app.fragments.HeaderFragment;
import com.brasalix.app.parsers.MessageUnreadParser;
import com.brasalix.stubs.device.Device;
import com.brasalix.stubs.server.StubServer;

import fr.caldano.Parameters;
import fr.caldano.utils.Base64;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A consumer's favourites with their unread messages and hotspots, and the hotspots map, from a phone in Lyon. */
@RunWith(RobolectricTestRunner.class)
public class FavorisHotspotsTest {

	// Favourites "Au Pain Doré" (Boulangeries, two messages) and "Café des Jacobins" (Cafés, a hotspot running).
	private static final List<String> LIGNES = Arrays.asList("Boulangeries", "Au Pain Doré (2)", "Cafés", "Café des Jacobins",
			"Hotspots", "Café des Jacobins (1)");

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(18080);
		Device.phone(server, "45.76,4.83");
		demarrer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void demarrer() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		until(() -> MainActivity.arrayCategorie.size() > 1);
	}

	/** The phone's favourites, kept by the server as the star of a search result adds them. */
	private void favoris(String... magasins) throws Exception {
		for (String id : magasins)
			new URL(main.getString(R.string.base_url) + "action=" + Base64.encodeStrtoStr("add_favoris") + "&deviceuid="
					+ Parameters.getDeviceUID() + "&id_magasin=" + Base64.encodeStrtoStr(id)).openStream().close();
	}

	private View vue(int id) {
		return main.findViewById(id);
	}

	private void aller(View tap, int attendu) throws Exception {
		tap.performClick();
		until(() -> vue(attendu) != null);
	}

	private void retour(int attendu) throws Exception {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> vue(attendu) != null);
	}

	private void fiche(String nom) throws Exception {
		until(() -> vue(R.id.text_resultat_detail_titre) != null
				&& nom.equals(((TextView) vue(R.id.text_resultat_detail_titre)).getText().toString()));
	}

	private ListView liste() {
		return (ListView) vue(R.id.listview_favoris);
	}

	private View ligne(int i) {
		return liste().getAdapter().getView(i, null, liste());
	}

	/** The favourites' rows as shown: a heading's text, a shop's name. */
	private List<String> lignes() {
		List<String> l = new ArrayList<>();
		for (int i = 0; liste() != null && liste().getAdapter() != null && i < liste().getAdapter().getCount(); i++) {
			View v = ligne(i);
			// Heading rows are bare TextViews; shop rows keep their name in
			// text_item_resultat_nom.
			l.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.text_item_resultat_nom))).getText().toString());
		}
		return l;
	}

	/**
	 * Unlike Appli.textes, this collects the views themselves, so a test can click a marker's
	 * text.
	 */
	private static List<TextView> textes(View v, List<TextView> l) {
		if (v instanceof TextView) l.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	@Test
	public void favouritesShowTheirUnreadCountsHotspotsAndBadgeAndReadingClearsACount() throws Exception {
		aller(MainActivity.layoutFavoris, R.id.listview_favoris);
		until(() -> vue(R.id.text_favoris_rien).getVisibility() == View.VISIBLE);
		assertEquals("Aucun favori pour le moment.", ((TextView) vue(R.id.text_favoris_rien)).getText().toString());

		favoris("1", "3");
		// A restart makes the app fetch the new favourites; the badge of 3 is the two messages
		// plus the one hotspot in LIGNES.
		controller.pause().stop().destroy();
		demarrer();
		until(() -> HeaderFragment.textNotif.getVisibility() == View.VISIBLE && HeaderFragment.textNotif.getText().toString().equals("3"));
		aller(vue(R.id.image_header_message), R.id.listview_favoris);
		until(() -> lignes().equals(LIGNES));
		assertEquals(View.INVISIBLE, vue(R.id.text_favoris_rien).getVisibility());

		// Row 1 is "Au Pain Doré (2)"; opening it reads its messages, so after going back its
		// count is gone while the hotspot's count stays.
		ligne(1).performClick();
		fiche("Au Pain Doré");
		retour(R.id.listview_favoris);
		until(() -> lignes().equals(Arrays.asList("Boulangeries", "Au Pain Doré", "Cafés", "Café des Jacobins", "Hotspots",
				"Café des Jacobins (1)")));
	}

	@Test
	public void countsAreRightWhateverOrderTheThreeAnswersComeIn() throws Exception {
		favoris("1", "3");
		String[] actions = {"get_favoris", "get_message_unread", "get_hotspot_unread"};
		// Every order; the favourites come first at the first opening and again at the last, after an earlier list.
		int[][] ordres = {{0, 1, 2}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}, {0, 2, 1}};
		for (int[] ordre : ordres) {
			// Delays are 0, 300 and 600 ms in the given order; for example, {1, 2, 0} answers the
			// unread messages first and the favourites last.
			for (int i = 0; i < 3; i++) server.delay(actions[ordre[i]], 300 * i);
			aller(MainActivity.layoutFavoris, R.id.listview_favoris);
			// Waits past the last answer (600 ms) so the list cannot match before the late answers
			// are applied.
			long reponses = System.currentTimeMillis() + 1200;
			until(() -> System.currentTimeMillis() > reponses);
			until(() -> lignes().equals(LIGNES));
			assertEquals(View.INVISIBLE, vue(R.id.text_favoris_rien).getVisibility());
			// Goes back home after every order but the last, whose list the row click below uses.
			if (ordre != ordres[ordres.length - 1]) retour(R.id.text_home_cherche_commerce);
		}
		// The rows hold the hotspots of this opening: the hotspot's row opens its shop.
		ligne(5).performClick();
		fiche("Café des Jacobins");
	}

	@Test
	public void theHotspotsNearbyAreOnTheMapAndARowOpensItsShop() throws Exception {
		aller(MainActivity.layoutHotspot, R.id.layoutConteneurMapCarteHotspot);
		List<TextView> marqueurs = new ArrayList<>();
		until(() -> textes(vue(R.id.layoutConteneurMapCarteHotspot), marqueurs).size() == 2);
		// The markers come in this order, each text starting with the shop name and a line break.
		assertTrue(marqueurs.get(0).getText().toString().startsWith("Boulangerie du Change\n"));
		assertTrue(marqueurs.get(1).getText().toString().startsWith("Café des Jacobins\n"));
		marqueurs.get(1).performClick();
		fiche("Café des Jacobins");
	}

	@Test
	public void anUnreadCountThatIsNoNumberIsSkipped() throws Exception {
		// The first entry has an empty nb and the second carries "3" for shop "2"; the second must
		// still be stored after the first is skipped.
		MessageUnreadParser.parseMessageUnread(new JSONArray().put(new JSONObject().put("id_magasin", Base64.encodeStrtoStr("1")).put("nb", ""))
				.put(new JSONObject().put("id_magasin", Base64.encodeStrtoStr("2")).put("nb", Base64.encodeStrtoStr("3"))));
		assertEquals(Integer.valueOf(3), MainActivity.mapMessageUnread.get("2"));
	}
}
