package com.brasalix.app;

import static com.brasalix.app.Appli.popup;
import static com.brasalix.app.Appli.textes;
import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalix.app.adapters.RechercheProAdapter;
import com.brasalix.app.fragments.ResultatRechercheFragment;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.utils.Utils;
import com.brasalix.stubs.device.Device;
import com.brasalix.stubs.server.StubServer;
import com.costum.android.widget.PullAndLoadListView;

import fr.caldano.Parameters;
import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A consumer finds shops, opens a shop's card, keeps, maps, reports, shares and zooms it; a link opens a card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.PhoneGeocoder.class)
public class MagasinTest {

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(18080);
		// The phone's geocoder answers from this server's addresses; the phone stands near the seed shops.
		Device.phone(server, "45.76,4.83");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View vue(int id) {
		return main.findViewById(id);
	}

	private String texte(int id) {
		return ((TextView) vue(id)).getText().toString();
	}

	/** Calls an action of the server stand-in as the app does (this device, Base64 values) and returns its answer. */
	private String serveur(String action, String... cles) throws Exception {
		StringBuilder url = new StringBuilder(main.getString(R.string.base_url) + "deviceuid=" + Parameters.getDeviceUID()
				+ "&action=" + Base64.encodeStrtoStr(action));
		for (int i = 0; i < cles.length; i += 2) url.append('&').append(cles[i]).append('=').append(Base64.encodeStrtoStr(cles[i + 1]));
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The shop's fan count at the server. */
	private String fans(String id) throws Exception {
		return Utils.Decode64(new JSONArray(serveur("get_magasin_by_id", "id_magasin", id)).getJSONObject(0).getString("nb_favoris"));
	}

	/** Starts the app, then opens the search screen. */
	private void demarrer() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		until(() -> MainActivity.arrayCategorie.size() > 1);
		vue(R.id.text_home_cherche_commerce).performClick();
		until(() -> vue(R.id.image_recherche_recherche) != null);
	}

	private ListView resultats() {
		return (ListView) vue(R.id.listview_resultat_recherche);
	}

	/** From the search screen: a category, a name and an address (null: around me), then the first page of shops. */
	private List<Resultat> chercher(int categorie, String nom, String adresse) throws Exception {
		((Spinner) vue(R.id.autocomplete_recherche_categorie)).setSelection(categorie);
		((TextView) vue(R.id.edittext_recherche_nom)).setText(nom);
		if (adresse != null) {
			vue(R.id.layout_recherche_autour_de_moi).performClick();
			((TextView) vue(R.id.autocomplete_recherche_rue)).setText(adresse);
		}
		// The spinner tells its listener at the next layout; the clear icon shows it heard.
		until(() -> vue(R.id.image_recherche_supprimer_categorie).isSelected() == (categorie != 0));
		vue(R.id.image_recherche_recherche).performClick();
		until(() -> resultats() != null && MainActivity.arrayResultat.size() > 0);
		return new ArrayList<>(MainActivity.arrayResultat);
	}

	/** Searches a shop by name and opens its card. */
	private void fiche(String nom) throws Exception {
		demarrer();
		chercher(0, nom, null);
		ouvrir();
	}

	/** Opens the card of the first result. */
	private void ouvrir() throws Exception {
		resultats().performItemClick(null, 1, 1);
		until(() -> vue(R.id.text_resultat_detail_titre) != null);
	}

	/** The row under the view whose text starts so (a map's marker row), or null. */
	private static View rang(View v, String debut) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(debut)) return v;
		View r = null;
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r = rang(((ViewGroup) v).getChildAt(i), debut);
		return r;
	}

	/** Taps the map's marker row of this shop. */
	private void marqueur(String nom) throws Exception {
		until(() -> vue(R.id.layoutConteneurMapCarte) != null && rang(vue(R.id.layoutConteneurMapCarte), nom) != null);
		rang(vue(R.id.layoutConteneurMapCarte), nom).performClick();
	}

	/** Back, to the screen that shows this view. */
	private void retour(int id) throws Exception {
		main.popback();
		until(() -> vue(id) != null);
	}

	@Test
	public void aLinkOpensItsShopsCard() throws Exception {
		Intent lien = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/?id=3"));
		assertEquals(SplashScreenActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lien, 0).activityInfo.name);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, lien).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		until(() -> vue(R.id.text_resultat_detail_titre) != null);
		assertEquals("Café des Jacobins", texte(R.id.text_resultat_detail_titre));
	}

	@Test
	public void searchByCategoryThenAllByNameAndByAddressAndRefresh() throws Exception {
		demarrer();
		List<Resultat> l = chercher(1, "", null);
		assertEquals(8, l.size());
		for (Resultat r : l) assertEquals("1", r.getCategorie());
		retour(R.id.image_recherche_recherche);
		// "Toutes les catégories" after a category searches every category again.
		l = chercher(0, "", null);
		HashSet<String> categories = new HashSet<>();
		for (Resultat r : l) categories.add(r.getCategorie());
		assertEquals(20, l.size());
		assertTrue(categories.size() > 1);

		// Pull to refresh: the first page again, once, and paging goes on from it.
		resultats().getAdapter().getView(0, null, resultats()).performClick();
		until(() -> !ResultatRechercheFragment.isRefreshing);
		assertEquals(l.size(), MainActivity.arrayResultat.size());
		assertEquals(l.get(19).getTitre(), MainActivity.arrayResultat.get(19).getTitre());
		PullAndLoadListView list = (PullAndLoadListView) resultats();
		list.onScrollStateChanged(list, PullAndLoadListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 1, list.getCount() - 1, list.getCount());
		until(() -> MainActivity.arrayResultat.size() == 40);

		retour(R.id.image_recherche_recherche);
		l = chercher(0, "Café", null);
		assertEquals(6, l.size());
		for (Resultat r : l) assertTrue(r.getTitre(), r.getTitre().contains("Caf"));
		retour(R.id.image_recherche_recherche);
		((TextView) vue(R.id.edittext_recherche_nom)).setText("");
		assertEquals("Boulangerie du Change", chercher(0, "", "2 place du Change, 69005 Lyon").get(0).getTitre());
		// Back from the results the address stays editable.
		retour(R.id.image_recherche_recherche);
		assertTrue(vue(R.id.autocomplete_recherche_rue).isEnabled());
	}

	@Test
	public void cardShowsTheShopKeepsItAsFavouriteAndMarksItsMessagesRead() throws Exception {
		fiche("Pain Doré");
		assertEquals("Au Pain Doré", texte(R.id.text_resultat_detail_titre));
		assertEquals("12 rue Mercière", texte(R.id.text_resultat_detail_rue));
		assertEquals("69002 Rhône", texte(R.id.text_resultat_detail_cp));
		// Both message tiles get their caption, the one without a picture on the placeholder image.
		until(() -> textes(vue(R.id.layout_derniers_messages_resultat_detail), new ArrayList<String>()).size() == 2);
		assertTrue(textes(vue(R.id.layout_derniers_messages_resultat_detail), new ArrayList<String>())
				.contains("Fermeture exceptionnelle lundi prochain."));
		assertEquals(View.GONE, vue(R.id.progressbar_resultat_detail).getVisibility());

		vue(R.id.layout_resultat_detail_favoris).performClick();
		popup("message_ajout_favoris", AlertDialog.BUTTON_NEGATIVE);
		until(() -> fans("gp_1").equals("1"));
		// Opening the card marked its messages read: the favourite has none unread.
		assertEquals("[]", serveur("get_message_unread"));

		retour(R.id.listview_resultat_recherche);
		ouvrir();
		assertTrue(texte(R.id.text_resultat_detail_fans).startsWith("1 "));
		assertEquals(APTextManager.stringForKey("resultats_favoris_supprimer"), texte(R.id.text_resultat_detail_favoris));
		vue(R.id.layout_resultat_detail_favoris).performClick();
		popup("message_supprimer_favoris", AlertDialog.BUTTON_NEGATIVE);
		until(() -> fans("gp_1").equals("0"));
		assertEquals(APTextManager.stringForKey("resultats_favoris_ajouter"), texte(R.id.text_resultat_detail_favoris));

		// The result row keeps its flag too.
		retour(R.id.listview_resultat_recherche);
		resultats().getAdapter().getView(1, null, resultats()).findViewById(R.id.image_item_resultat_favoris).performClick();
		until(() -> fans("gp_1").equals("1"));
		assertTrue(resultats().getAdapter().getView(1, null, resultats()).findViewById(R.id.image_item_resultat_favoris).isSelected());
		// Removed from its row, then kept and removed from a RechercheProAdapter row: drawn again, each row shows it.
		coeur(resultats().getAdapter(), 1, "message_supprimer_favoris");
		Adapter pro = new RechercheProAdapter(main, MainActivity.arrayResultat);
		coeur(pro, 0, "message_ajout_favoris");
		coeur(pro, 0, "message_supprimer_favoris");
	}

	/** Taps the favourite button of the adapter's row, answers its pop-up and waits for the row drawn again to show the change. */
	private void coeur(Adapter a, int p, String cle) throws Exception {
		View c = a.getView(p, null, resultats()).findViewById(R.id.image_item_resultat_favoris);
		boolean avant = c.isSelected();
		c.performClick();
		popup(cle, AlertDialog.BUTTON_NEGATIVE);
		until(() -> a.getView(p, null, resultats()).findViewById(R.id.image_item_resultat_favoris).isSelected() != avant);
	}

	@Test
	public void mapOfTheResultsOpensACardWhoseMapGivesDirections() throws Exception {
		demarrer();
		// A shop whose card gives no address: it has no position.
		serveur("add_user", "email", "lea@exemple.fr", "etablissement", "Café Sans Adresse", "categorie", "3");
		List<Resultat> l = chercher(3, "", null);
		vue(R.id.image_resultat_recherche_map).performClick();
		// Paused and resumed, the map shows its markers afresh; each still opens its own shop.
		until(() -> rang(vue(R.id.layoutConteneurMapCarte), "Café Guignol") != null);
		controller.pause().resume();
		marqueur("Café Guignol");
		until(() -> vue(R.id.text_resultat_detail_titre) != null);
		assertEquals("Café Guignol", texte(R.id.text_resultat_detail_titre));

		vue(R.id.image_resultat_detail_map).performClick();
		marqueur("Café Guignol");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://maps.google.com/maps?f=d&hl=fr&saddr=45.76,4.83&daddr=45.74800,4.85000", i.getDataString());

		// The card of the shop without a position opens a map without marker.
		main.popback();
		main.popback();
		retour(R.id.listview_resultat_recherche);
		assertEquals("Café Sans Adresse", l.get(l.size() - 1).getTitre());
		resultats().performItemClick(null, l.size(), l.size());
		until(() -> vue(R.id.image_resultat_detail_map) != null);
		vue(R.id.image_resultat_detail_map).performClick();
		until(() -> vue(R.id.layoutConteneurMapCarte) != null);
		assertNull(rang(vue(R.id.layoutConteneurMapCarte), "Café"));
	}

	@Test
	public void reportRefusesAnEmptyNameThenReachesTheServer() throws Exception {
		fiche("Kawa");
		vue(R.id.text_resultat_detail_signaler).performClick();
		until(() -> vue(R.id.text_signalement_signaler) != null);
		vue(R.id.text_signalement_signaler).performClick();
		popup("message_nom", AlertDialog.BUTTON_NEGATIVE);
		String[] champs = {"Durand", "Marie", "marie@exemple.fr", "Ce commerce a fermé."};
		int[] ids = {R.id.edittext_signalement_nom, R.id.edittext_signalement_prenom, R.id.edittext_signalement_mail,
				R.id.edittext_signalement_description};
		for (int i = 0; i < ids.length; i++) ((TextView) vue(ids[i])).setText(champs[i]);
		vue(R.id.text_signalement_signaler).performClick();
		popup("message_abus_soumis", AlertDialog.BUTTON_NEGATIVE);
		until(() -> server.abus().size() == 1);
		JSONObject abus = server.abus().get(0);
		assertEquals("Durand Marie marie@exemple.fr Ce commerce a fermé. gp_9", abus.getString("nom") + " " + abus.getString("prenom")
				+ " " + abus.getString("email") + " " + abus.getString("detail") + " " + abus.getString("id_magasin"));
	}

	@Test
	public void shareOnFacebookAndWithOtherApps() throws Exception {
		fiche("Kawa");
		vue(R.id.layout_resultat_detail_partage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String page = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.contains("&id_magasin=" + Base64.encodeStrtoStr("gp_9") + "&reference=" + Base64.encodeStrtoStr("ref_9")
				+ "&id_social=" + Base64.encodeStrtoStr("1")));
		ShadowDialog.getLatestDialog().dismiss();

		vue(R.id.layout_resultat_detail_partage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent envoi = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envoi.getAction());
		assertEquals("text/plain", envoi.getType());
		assertEquals("Je te recommande Le Kawa", envoi.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(envoi.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.startsWith("Découvre Le Kawa, 55 grande rue de la Croix-Rousse, 69004 Lyon."));
	}

	@Test
	public void theCardsPictureOpensZoom() throws Exception {
		fiche("Kawa");
		vue(R.id.image_resultat_detail_image).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ZoomActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/img/magasin9.png", i.getStringExtra("url"));
		ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, i).setup().get();
		until(() -> ((ImageView) zoom.findViewById(R.id.image_zoom)).getDrawable() != null);
	}
}
