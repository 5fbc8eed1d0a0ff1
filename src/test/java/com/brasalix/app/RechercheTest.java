/*
 * Drives MainActivity under Robolectric against a StubServer on port 18080. setUp opens the shop
 * search from the home screen and runs a search, so each test starts with the first page of
 * results on screen. The tests read the app's state mostly through static fields of MainActivity
 * and of the result fragments, and through views found by id. Each check waits on a condition
 * given to Appli.until. The tests cover paging, a favourite filed under its category, and searches
 * that still end their loading without server or network.
 */
package com.brasalix.app;

import static com.brasalix.app.Appli.popup;
import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.fragments.ResultatRechercheProFragment;
import com.brasalix.app.objects.Resultat;
import com.brasalix.stubs.server.StubServer;
import com.costum.android.widget.PullAndLoadListView;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A consumer searches around him, pages through the results and keeps a favourite. */
@RunWith(RobolectricTestRunner.class)
public class RechercheTest {

	private StubServer server;
	/**
	 * Kept so a test can pause and resume the activity, as the paging test does.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(18080);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The home screen is touched only once arrayCategorie holds at least one category.
		until(() -> MainActivity.arrayCategorie.size() > 0);
		main.findViewById(R.id.text_home_cherche_commerce).performClick();
		until(() -> main.findViewById(R.id.image_recherche_recherche) != null);
		main.findViewById(R.id.image_recherche_recherche).performClick();
		// 22 rows is the first page as the adapter shows it: the header, 20 shops and the
		// load-more footer.
		until(() -> results() != null && results().getCount() >= 22);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Looked up on each call, so the current view is found even after screens change.
	 */
	private ListView results() {
		return (ListView) main.findViewById(R.id.listview_resultat_recherche);
	}

	@Test
	public void resultsComeByPagesOfTwenty() throws Exception {
		// Header row, 20 shops, load-more footer.
		assertEquals(22, results().getCount());
		// arrayResultat holds only the shops, hence 20 shops against 22 rows.
		assertEquals(20, MainActivity.arrayResultat.size());

		// The app paused and resumed on the list: paging goes on from the last page.
		controller.pause().resume();
		PullAndLoadListView list = (PullAndLoadListView) results();
		// A touch-scroll state, then a scroll whose first visible row 1 plus 21 visible rows
		// reaches all 22 rows, as a finger scroll to the bottom would report.
		list.onScrollStateChanged(list, PullAndLoadListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 1, list.getCount() - 1, list.getCount());
		// The second page adds 20 shops: 20 + 20 = 40.
		until(() -> MainActivity.arrayResultat.size() == 40);
		HashSet<String> shops = new HashSet<>();
		for (Resultat r : MainActivity.arrayResultat) shops.add(r.getIdGooglePlace());
		// 40 distinct Google place ids means the second page repeats no shop of the first.
		assertEquals(40, shops.size());
		list.onScroll(list, 1, list.getCount() - 1, list.getCount());
		// The third page brings only 5 shops: 40 + 5 = 45.
		until(() -> MainActivity.arrayResultat.size() == 45);
		// 45 shops plus the header and the footer.
		assertEquals(47, results().getCount());
	}

	@Test
	public void aFavouriteIsListedUnderItsCategory() throws Exception {
		// Row 1 is the first shop, row 0 being the header.
		View first = results().getAdapter().getView(1, null, results());
		String name = ((TextView) first.findViewById(R.id.text_item_resultat_nom)).getText().toString();
		first.findViewById(R.id.image_item_resultat_favoris).performClick();
		// The add goes through Volley: give it time to reach the server.
		long sent = System.currentTimeMillis();
		until(() -> System.currentTimeMillis() - sent > 1000);

		MainActivity.layoutFavoris.performClick();
		// 2 rows: the category header and the one favourite under it.
		until(() -> main.findViewById(R.id.listview_favoris) != null
				&& ((ListView) main.findViewById(R.id.listview_favoris)).getCount() == 2);
		ListView favoris = (ListView) main.findViewById(R.id.listview_favoris);
		// Row 0 is a bare TextView whose text must be the first favourite's category name.
		assertEquals(MainActivity.arrayResultatFavoris.get(0).getNomCategorie(), ((TextView) favoris.getAdapter().getView(0, null, favoris)).getText().toString());
		// Only the start of the row's text is compared with the shop name taken from the results
		// list.
		assertTrue(((TextView) favoris.getAdapter().getView(1, null, favoris).findViewById(R.id.text_item_resultat_nom)).getText().toString().startsWith(name));
	}

	/** The list is shown again and no loading dialog is left up. */
	private static boolean fini(View liste) {
		return liste != null && liste.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void withoutTheServerARefreshAndSearchesEndTheirLoading() throws Exception {
		// Stopped before any click, so the refresh and every search below meet no server.
		server.stop();
		// Row 0, the header, is clicked to start the refresh.
		results().getAdapter().getView(0, null, results()).performClick();
		// The static isRefreshing flag must fall back to false even though the request failed.
		until(() -> !ResultatRechercheFragment.isRefreshing);
		main.popback();
		until(() -> main.findViewById(R.id.image_recherche_recherche) != null);
		main.findViewById(R.id.image_recherche_recherche).performClick();
		until(() -> fini(results()) && ResultatRechercheFragment.layoutAll.getVisibility() == View.VISIBLE);

		main.popbackHome();
		until(() -> main.findViewById(R.id.text_home_creer_compte) != null);
		main.findViewById(R.id.text_home_creer_compte).performClick();
		until(() -> main.findViewById(R.id.image_recherche_pro_recherche) != null);
		((TextView) main.findViewById(R.id.edittext_recherche_pro_nom)).setText("pain");
		main.findViewById(R.id.image_recherche_pro_recherche).performClick();
		until(() -> fini(main.findViewById(R.id.listview_resultat_recherche_pro)) && ResultatRechercheProFragment.layoutAll.getVisibility() == View.VISIBLE);

		// Without the network, a search by address sends nothing and shows its list again.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.popbackHome();
		until(() -> main.findViewById(R.id.text_home_cherche_commerce) != null);
		main.findViewById(R.id.text_home_cherche_commerce).performClick();
		until(() -> main.findViewById(R.id.image_recherche_recherche) != null);
		main.findViewById(R.id.layout_recherche_autour_de_moi).performClick();
		((TextView) main.findViewById(R.id.autocomplete_recherche_rue)).setText("Lyon");
		main.findViewById(R.id.image_recherche_recherche).performClick();
		// The no-connection popup is answered with its positive button before the list is checked.
		popup("general_connexion_off", AlertDialog.BUTTON_POSITIVE);
		until(() -> fini(results()) && ResultatRechercheFragment.layoutAll.getVisibility() == View.VISIBLE);
	}
}
