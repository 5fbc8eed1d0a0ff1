/*
 * Drives the merchant flows end to end against a local server on port 18080. The flows are account
 * creation from a shop search, login with its error pop-ups and kept session, and the pro space
 * with its messages. They also cover posting messages and hotspots with pictures and dates,
 * updating and deleting the account, and sends that fail once the server is stopped. Each test
 * starts the server and the main activity, waits for the categories, then taps views and waits
 * with Appli.until for the next screen or pop-up. Helpers seed and query the server directly with
 * Base64-encoded values, as the app sends them.
 */
package com.brasalix.app;

import static com.brasalix.app.Appli.popup;
import static com.brasalix.app.Appli.textes;
import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalix.app.fragments.CreationFicheFragment;
import com.brasalix.app.fragments.SaisirMessageFragment;
import com.brasalix.app.objects.Categorie;
import com.brasalix.app.utils.Utils;
import com.brasalix.stubs.device.Device;
import com.brasalix.stubs.server.StubServer;

import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A merchant creates his account, logs in to his space, posts, then updates and deletes the account. */
@RunWith(RobolectricTestRunner.class)
public class CommercantTest {

	/**
	 * MAGASIN must match the name the server holds for shop "gp_1", since espace() waits for it as
	 * the pro space title.
	 */
	private static final String MAIL = "paul@pain.fr", MDP = "secret1", MAGASIN = "Au Pain Doré";
	/**
	 * Relative path, resolved against the working directory of the test run; the picture tests
	 * compare its bytes with what the server stores.
	 */
	private static final File PHOTO = new File("stubs/device/sample.png");

	private StubServer server;
	/**
	 * Kept so a test can pause, stop and destroy the activity and then build a fresh one, as a
	 * restart of the app.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(18080);
		demarrer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void demarrer() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// A category list with more than one entry is taken as the sign that start-up loading is
		// done, before any test taps a view.
		until(() -> MainActivity.arrayCategorie.size() > 1);
	}

	/** Calls an action of the server stand-in with Base64 values, as the app does, and returns its answer. */
	private String serveur(String action, String... cles) throws Exception {
		// The action and each value are Base64-encoded, but the keys are not. Keys and values come
		// in pairs, so an odd count of cles throws on the last key. For example,
		// serveur("get_all_messages", "id", "gp_1") requests base_url + "action=" +
		// enc("get_all_messages") + "&id=" + enc("gp_1").
		StringBuilder url = new StringBuilder(main.getString(R.string.base_url) + "action=" + Base64.encodeStrtoStr(action));
		for (int i = 0; i < cles.length; i += 2) url.append('&').append(cles[i]).append('=').append(Base64.encodeStrtoStr(cles[i + 1]));
		try (InputStream in = new URL(url.toString()).openStream()) {
			// With the "\\A" delimiter the whole body is one token; an empty body makes next()
			// throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The account of the seed shop "Au Pain Doré", made by the server's account action. */
	private void compte() throws Exception {
		// The password goes as Utils.toMd5(MDP), the same form the get_connexion queries below
		// send, so those queries find this account.
		serveur("add_user", "email", MAIL, "mdp", Utils.toMd5(MDP), "id_magasin", "gp_1", "nom", "Martin", "prenom", "Paul",
				"tel", "0478000000");
	}

	/** The shop's messages at the server, newest first. */
	private JSONArray messages() throws Exception {
		return new JSONArray(serveur("get_all_messages", "id", "gp_1"));
	}

	private static String champ(JSONObject o, String cle) throws Exception {
		// The server's fields are Base64-encoded; Utils.Decode64 turns them back into text before
		// they are compared.
		return Utils.Decode64(o.getString(cle));
	}

	private View vue(int id) {
		return main.findViewById(id);
	}

	private String texte(int id) {
		return ((TextView) vue(id)).getText().toString();
	}

	private void saisir(int id, String texte) {
		((TextView) vue(id)).setText(texte);
	}

	/** Taps a view, then waits for a view of the next screen. */
	private void aller(View tap, int attendu) throws Exception {
		tap.performClick();
		// The next screen appears only after fragment changes and server answers, so the test
		// polls; until fails the test after 15 seconds.
		until(() -> vue(attendu) != null);
	}

	/** "Espace pro" in the menu, then the login form. */
	private void connecter(String mdp) throws Exception {
		aller(MainActivity.layoutEspacePro, R.id.image_connexion_connexion);
		saisir(R.id.edittext_connexion_mail, MAIL);
		saisir(R.id.edittext_connexion_mdp, mdp);
		// No wait here: each caller waits for what it expects next, either the pro space or an
		// error pop-up.
		vue(R.id.image_connexion_connexion).performClick();
	}

	private void espace() throws Exception {
		// The title view can exist before the login answer is applied; waiting until it shows the
		// shop name proves the answer arrived.
		until(() -> vue(R.id.text_espace_pro_nom) != null && texte(R.id.text_espace_pro_nom).equals(MAGASIN));
	}

	/** No password of the app's requests went in a URL (the test's own calls carry no deviceuid). */
	private void aucunMdpDansLesUrl() {
		// Each request is used as the assertion message, so a failure shows the URL that carried
		// both values.
		for (String q : server.requetes()) assertFalse(q, q.contains("deviceuid=") && q.contains("mdp="));
	}

	/** A pro search by name from the home screen, then the account form of its first row. */
	private void formulaire(String nom, int trouves) throws Exception {
		aller(vue(R.id.text_home_creer_compte), R.id.edittext_recherche_pro_nom);
		saisir(R.id.edittext_recherche_pro_nom, nom);
		aller(vue(R.id.image_recherche_pro_recherche), R.id.listview_resultat_recherche_pro);
		// List position p shows arrayResultat entry p-1, so position 1 below is the first result.
		until(() -> MainActivity.arrayResultat.size() == trouves);
		((ListView) vue(R.id.listview_resultat_recherche_pro)).performItemClick(null, 1, 1);
		// Picking a shop asks the merchant to certify first; the positive button accepts and opens
		// the account form.
		popup("message_certifier", AlertDialog.BUTTON_POSITIVE);
		// The password check field is awaited as the sign that the account form is laid out.
		until(() -> vue(R.id.edittext_creer_fiche_mdp_verif) != null);
	}

	private ListView derniersMessages() {
		return (ListView) vue(R.id.listview_espace_pro);
	}

	@Test
	public void loginRefusesThenStaysLoggedInAndResetsThePassword() throws Exception {
		compte();
		aller(MainActivity.layoutEspacePro, R.id.image_connexion_connexion);
		// Tapping login with both fields empty brings the empty-mail pop-up, which the negative
		// button closes.
		vue(R.id.image_connexion_connexion).performClick();
		popup("message_mail_vide", AlertDialog.BUTTON_NEGATIVE);
		connecter("mauvais");
		// A wrong password gets the user-not-found pop-up rather than the pro space.
		popup("message_user_not_found", AlertDialog.BUTTON_NEGATIVE);
		// "Rester connecté" is checked: the next start logs in by itself.
		connecter(MDP);
		espace();
		// Only a preference value equal to MDP itself fails this check.
		assertFalse(MainActivity.prefs.getAll().containsValue(MDP));
		// Destroying the activity and building a new one acts as a restart; the pro space then
		// opens without the login form.
		controller.pause().stop().destroy();
		demarrer();
		MainActivity.layoutEspacePro.performClick();
		espace();

		vue(R.id.image_espace_pro_deconnecter).performClick();
		// Confirming the logout returns to the login screen, recognised by its forgotten-password
		// link.
		popup("message_deconnexion_comfirmation", AlertDialog.BUTTON_POSITIVE);
		until(() -> vue(R.id.text_connexion_mdp_oublie) != null);
		vue(R.id.text_connexion_mdp_oublie).performClick();
		// The field lives in the latest dialog, so the wait needs both the dialog and its inflated
		// view.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edittext_popup_message_oublie) != null);
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edittext_popup_message_oublie)).setText(MAIL);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		popup("message_mail_nouveau_mdp", AlertDialog.BUTTON_NEGATIVE);
		// Polls until the old password is no longer accepted at the server ("[]"); the login with
		// MDP that follows must then be refused.
		until(() -> serveur("get_connexion", "email", MAIL, "mdp", Utils.toMd5(MDP)).equals("[]"));
		connecter(MDP);
		popup("message_user_not_found", AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void theSpaceListsTheShopAndDeletesAMessage() throws Exception {
		compte();
		connecter(MDP);
		espace();
		// Address values of the seed shop as the server holds them.
		assertEquals("12 rue Mercière", texte(R.id.text_espace_pro_rue));
		assertEquals("69002", texte(R.id.text_espace_pro_cp));
		// The shop starts with two messages, the same count
		// postsOnlyWithAnAllowanceAMessageWithAPictureAndAHotspot asserts before posting.
		until(() -> derniersMessages().getCount() == 2);
		// The row of the message with a picture, used again for the one without, shows the default image.
		View photo = derniersMessages().getAdapter().getView(1, null, derniersMessages());
		ImageView image = (ImageView) photo.findViewById(R.id.image_item_derniers_messages_image);
		Drawable defaut = image.getDrawable();
		until(() -> image.getDrawable() != null && image.getDrawable() != defaut);
		// Passing that row as convertView for row 0 makes the adapter reuse it; the row without a
		// picture must set image_defaut again, or the earlier picture would stay.
		derniersMessages().getAdapter().getView(0, photo, derniersMessages());
		assertEquals(R.drawable.image_defaut, shadowOf(image.getDrawable()).getCreatedFromResId());
		View ligne = derniersMessages().getAdapter().getView(0, null, derniersMessages());
		assertEquals("Fermeture exceptionnelle lundi prochain.",
				((TextView) ligne.findViewById(R.id.text_item_derniers_messages_description)).getText().toString());

		// Tapping a row opens a detail dialog whose delete button asks for confirmation before
		// anything is sent.
		ligne.findViewById(R.id.layout_item_derniers_messages).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_popup_derniers_messages_supprimer).performClick();
		popup("message_comfirmation_suppression", AlertDialog.BUTTON_POSITIVE);
		// After the newest message (row 0) is deleted, the older one is first in the server's
		// list.
		until(() -> messages().length() == 1);
		assertEquals("Nouveau : pain aux figues tous les samedis matin.", champ(messages().getJSONObject(0), "description"));
		assertEquals(1, derniersMessages().getCount());
	}

	private static int android(String nom) {
		// The date and time wheels carry the platform's own ids, not the app's, so they are looked
		// up by name in the "android" package.
		return Resources.getSystem().getIdentifier(nom, "id", "android");
	}

	/** Types the wheels of the showing date and time dialog to that minute, the hour last, then validates. */
	private static void roues(Calendar c) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The month wheel shows names, so its value is taken from the displayed values at
		// Calendar.MONTH, which counts from 0; for example, March is index 2.
		String[] mois = ((NumberPicker) d.findViewById(android("month"))).getDisplayedValues();
		String[] valeurs = {"" + c.get(Calendar.YEAR), mois[c.get(Calendar.MONTH)], "" + c.get(Calendar.DAY_OF_MONTH),
				"" + c.get(Calendar.MINUTE), "" + c.get(Calendar.HOUR_OF_DAY)};
		String[] roues = {"year", "month", "day", "minute", "hour"};
		for (int i = 0; i < roues.length; i++) {
			TextView t = (TextView) d.findViewById(android(roues[i])).findViewById(android("numberpicker_input"));
			t.requestFocus();
			t.setText(valeurs[i]);
		}
		d.findViewById(R.id.SetDateTime).performClick();
	}

	private void saisirMessage(String texte) throws Exception {
		aller(vue(R.id.text_espace_pro_saisir_message), R.id.edittext_saisir_un_message);
		saisir(R.id.edittext_saisir_un_message, texte);
	}

	@Test
	public void postsOnlyWithAnAllowanceAMessageWithAPictureAndAHotspot() throws Exception {
		compte();
		connecter(MDP);
		espace();
		saisirMessage("Refusé");
		// With no allowance granted at the server, validating only brings the unavailable-service
		// toast.
		vue(R.id.image_saisir_un_message_valider_bot).performClick();
		until(() -> APTextManager.stringForKey("message_service_indisponible").equals(ShadowToast.getTextOfLatestToast()));
		aller(vue(R.id.image_saisir_un_message_croix_bot), R.id.text_espace_pro_saisir_message);
		// The count is still two, so the refused post left nothing at the server.
		assertEquals(2, messages().length());

		// One free message is granted before the screen opens; the fragment reads it on opening,
		// hence the wait on allowMsg.
		server.grantFreeMessage("1");
		saisirMessage("Pain aux noix");
		until(() -> SaisirMessageFragment.allowMsg == 1);
		// The registered provider serves MediaStore with the sample picture's path, so an image
		// URI from it resolves to PHOTO.
		Device.MediaStoreProvider.path = PHOTO.getAbsolutePath();
		Robolectric.setupContentProvider(Device.MediaStoreProvider.class, MediaStore.AUTHORITY);
		// A picture from an app that is not on the phone finds no file: nothing is picked.
		vue(R.id.text_saisir_un_message_ajouter_photo).performClick();
		// The picked result comes back through the activity with a downloads document URI that the
		// registered provider does not serve.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/1")));
		vue(R.id.text_saisir_un_message_ajouter_photo).performClick();
		ShadowActivity.IntentForResult demande = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(demande.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		vue(R.id.image_saisir_un_message_valider_bot).performClick();
		popup("message_message_envoye", AlertDialog.BUTTON_NEGATIVE);
		until(() -> derniersMessages() != null && derniersMessages().getCount() == 3);
		JSONObject m = messages().getJSONObject(0);
		assertEquals("Pain aux noix", champ(m, "description"));
		// The stored picture field is a URL; its bytes are fetched and compared with the sample
		// file.
		try (InputStream in = new URL(champ(m, "picture")).openStream()) {
			// ISO-8859-1 maps each byte to one char, so equal strings mean equal bytes.
			assertEquals(new String(Files.readAllBytes(PHOTO.toPath()), "ISO-8859-1"), new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next());
		}

		server.grantFreeMessage("1");
		saisirMessage("Happy hour");
		until(() -> SaisirMessageFragment.allowHotspot == 1);
		// Checking this box turns the message into a hotspot with start and end dates.
		vue(R.id.image_saisir_un_message_check).performClick();
		// An end before the start (two days ahead) is refused.
		Calendar apres = Calendar.getInstance(), avant = Calendar.getInstance();
		// apres is two days ahead and avant two hours ahead, so an end at avant falls before a
		// start at apres.
		apres.add(Calendar.DATE, 2);
		avant.add(Calendar.HOUR_OF_DAY, 2);
		vue(R.id.text_saisir_un_message_debut).performClick();
		roues(apres);
		vue(R.id.text_saisir_un_message_fin).performClick();
		roues(avant);
		popup("saisir_message_date_fin", AlertDialog.BUTTON_NEGATIVE);
		// The start is this very minute (not before now): keep clear of the minute's end.
		until(() -> Calendar.getInstance().get(Calendar.SECOND) < 50);
		Calendar debut = Calendar.getInstance(), fin = Calendar.getInstance();
		fin.add(Calendar.HOUR_OF_DAY, 2);
		vue(R.id.text_saisir_un_message_debut).performClick();
		roues(debut);
		vue(R.id.text_saisir_un_message_fin).performClick();
		roues(fin);
		// So is a start after the chosen end.
		String choisi = texte(R.id.text_saisir_un_message_debut);
		vue(R.id.text_saisir_un_message_debut).performClick();
		roues(apres);
		// The start field keeps its earlier value, so the refused date was not applied.
		assertEquals(choisi, texte(R.id.text_saisir_un_message_debut));
		popup("saisir_message_date_fin", AlertDialog.BUTTON_NEGATIVE);
		vue(R.id.image_saisir_un_message_valider_bot).performClick();
		popup("message_hotspot_envoye", AlertDialog.BUTTON_NEGATIVE);
		until(() -> derniersMessages() != null && derniersMessages().getCount() == 4);
		m = messages().getJSONObject(0);
		// The pattern of the date fields kept by the server, precise to the minute.
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		assertEquals("Happy hour", champ(m, "description"));
		// This matches only if the wheels set debut's minute exactly, which is why the start is
		// taken before second 50.
		assertEquals(f.format(debut.getTime()), champ(m, "date"));
		assertEquals(f.format(fin.getTime()), champ(m, "date_fin"));

		// The hotspots map must now show the shop of the new hotspot among its texts.
		MainActivity.layoutHotspot.performClick();
		until(() -> vue(R.id.layoutConteneurMapCarteHotspot) != null
				&& textes(vue(R.id.layoutConteneurMapCarteHotspot), new ArrayList<>()).toString().contains(MAGASIN));
	}

	@Test
	public void createsTheAccountOfAShopFoundByName() throws Exception {
		aller(vue(R.id.text_home_creer_compte), R.id.edittext_recherche_pro_nom);
		saisir(R.id.edittext_recherche_pro_nom, "pain");
		aller(vue(R.id.image_recherche_pro_recherche), R.id.listview_resultat_recherche_pro);
		until(() -> MainActivity.arrayResultat.size() == 2);
		// Picks the row of MAGASIN whichever of the two results it is: position 1 if it is result
		// 0, otherwise position 2.
		int i = MainActivity.arrayResultat.get(0).getTitre().equals(MAGASIN) ? 1 : 2;
		ListView resultats = (ListView) vue(R.id.listview_resultat_recherche_pro);
		resultats.performItemClick(null, i, i);
		popup("message_certifier", AlertDialog.BUTTON_POSITIVE);
		until(() -> vue(R.id.autocomplete_creer_fiche_categorie) != null);
		assertEquals(MAGASIN, texte(R.id.edittext_creer_fiche_nom_etablissent));
		// The form comes with the picked shop's category preselected, which has id "1".
		assertEquals("1", ((Categorie) ((Spinner) vue(R.id.autocomplete_creer_fiche_categorie)).getSelectedItem()).getIdCategorie());

		saisir(R.id.edittext_creer_fiche_prenom, "Paul");
		saisir(R.id.edittext_creer_fiche_telephone, "0478000000");
		// With the last name missing, a bad mail and mismatched passwords, the form reports one
		// check at a time in this order: name, mail format, then password match.
		saisir(R.id.edittext_creer_fiche_mail, "paul@pain");
		saisir(R.id.edittext_creer_fiche_mdp, MDP);
		saisir(R.id.edittext_creer_fiche_mdp_verif, "secret2");
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_nom", AlertDialog.BUTTON_NEGATIVE);
		saisir(R.id.edittext_creer_fiche_nom, "Martin");
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_mail_regex", AlertDialog.BUTTON_NEGATIVE);
		saisir(R.id.edittext_creer_fiche_mail, MAIL);
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_mdp_identique", AlertDialog.BUTTON_NEGATIVE);
		saisir(R.id.edittext_creer_fiche_mdp_verif, MDP);
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_inscription_envoye", AlertDialog.BUTTON_NEGATIVE);

		// A shop without a picture: its account goes without the picture of the form before.
		serveur("add_user", "email", "x@y.fr", "mdp", "x", "id_magasin", "gp_nu", "etablissement", "Sans Photo", "categorie", "1",
				"lat", "45.76", "lng", "4.83");
		// Deleting the user at once leaves the shop "Sans Photo" for the search below to find by
		// name.
		serveur("del_user", "email", "x@y.fr", "mdp", "x");
		until(() -> vue(R.id.text_home_creer_compte) != null);
		formulaire("sans photo", 1);
		for (int c : new int[] {R.id.edittext_creer_fiche_nom, R.id.edittext_creer_fiche_prenom, R.id.edittext_creer_fiche_telephone,
				R.id.edittext_creer_fiche_mdp, R.id.edittext_creer_fiche_mdp_verif}) saisir(c, "x");
		saisir(R.id.edittext_creer_fiche_mail, "x@y.fr");
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_inscription_envoye", AlertDialog.BUTTON_NEGATIVE);
		// An empty photo field shows the picture of the earlier form was not sent with this
		// account.
		assertEquals("", champ(new JSONArray(serveur("get_magasin_by_id", "id_magasin", "gp_nu")).getJSONObject(0), "photo"));

		// The shop has its account: the search no longer offers it.
		until(() -> vue(R.id.text_home_creer_compte) != null);
		aller(vue(R.id.text_home_creer_compte), R.id.edittext_recherche_pro_nom);
		saisir(R.id.edittext_recherche_pro_nom, "pain");
		vue(R.id.image_recherche_pro_recherche).performClick();
		until(() -> MainActivity.arrayResultat.size() == 1);
		// Of the two shops matching "pain", only the one without an account is left.
		assertEquals("Pains et Tartines", MainActivity.arrayResultat.get(0).getTitre());
		connecter(MDP);
		espace();
		// Covers every app request made during the creation and the login.
		aucunMdpDansLesUrl();
	}

	@Test
	public void anOfflineSearchByAddressShowsItsList() throws Exception {
		aller(vue(R.id.text_home_creer_compte), R.id.edittext_recherche_pro_nom);
		// Switches the search to one around an address.
		vue(R.id.layout_recherche_pro_autour_de_moi).performClick();
		saisir(R.id.autocomplete_recherche_pro_rue, "Lyon");
		// With no active network the app shows the offline pop-up; after it is accepted, the
		// result list must still be shown.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		aller(vue(R.id.image_recherche_pro_recherche), R.id.listview_resultat_recherche_pro);
		popup("general_connexion_off", AlertDialog.BUTTON_POSITIVE);
		until(() -> vue(R.id.listview_resultat_recherche_pro).isShown());
	}

	@Test
	public void updatesThenDeletesTheAccount() throws Exception {
		compte();
		connecter(MDP);
		espace();
		aller(vue(R.id.text_espace_pro_modifier_fiche), R.id.text_creation_compte_supprimer);
		// In update mode the mail field is disabled, so the account's mail cannot change.
		assertFalse(vue(R.id.edittext_creer_fiche_mail).isEnabled());
		saisir(R.id.edittext_creer_fiche_telephone_etablissement, "04 78 99 99 99");
		// The password must be typed twice even to update the account.
		saisir(R.id.edittext_creer_fiche_mdp, MDP);
		saisir(R.id.edittext_creer_fiche_mdp_verif, MDP);
		vue(R.id.image_creation_fiche_valider).performClick();
		popup("creation_compte_vide_update_envoye", AlertDialog.BUTTON_NEGATIVE);
		// The update reaches the server after the pop-up, so the test polls until the new phone
		// number is stored.
		until(() -> champ(new JSONArray(serveur("get_magasin_by_id", "id_magasin", "1")).getJSONObject(0), "tel").equals("04 78 99 99 99"));

		// Still logged in ("Rester connecté"): back to the form, delete, Non keeps the account, Oui removes it.
		MainActivity.layoutEspacePro.performClick();
		espace();
		aller(vue(R.id.text_espace_pro_modifier_fiche), R.id.text_creation_compte_supprimer);
		vue(R.id.text_creation_compte_supprimer).performClick();
		popup("creation_compte_supprimer_le_compte_confirmation", AlertDialog.BUTTON_NEGATIVE);
		// The negative answer kept the account: get_connexion still returns one entry.
		assertEquals(1, new JSONArray(serveur("get_connexion", "email", MAIL, "mdp", Utils.toMd5(MDP))).length());
		vue(R.id.text_creation_compte_supprimer).performClick();
		popup("creation_compte_supprimer_le_compte_confirmation", AlertDialog.BUTTON_POSITIVE);
		// After the positive answer, the app reports that the user was deleted.
		popup("message_user_deleted", AlertDialog.BUTTON_NEGATIVE);
		until(() -> serveur("get_connexion", "email", MAIL, "mdp", Utils.toMd5(MDP)).equals("[]"));
		// "Rester connecté" tries the kept login, which is now refused.
		MainActivity.layoutEspacePro.performClick();
		popup("message_user_not_found", AlertDialog.BUTTON_NEGATIVE);
		aucunMdpDansLesUrl();
	}

	/** Photo to send, then the server goes down before the send: the merchant is told so, not that it went. */
	private void sansServeur(View valider) throws Exception {
		// The static filePath gives the form a picture to send; the server is then stopped so the
		// send fails.
		CreationFicheFragment.filePath = PHOTO.getAbsolutePath();
		server.stop();
		valider.performClick();
		popup("message_service_indisponible", AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void sendsThatFailTellTheMerchant() throws Exception {
		formulaire("pain", 2);
		saisir(R.id.edittext_creer_fiche_nom, "Martin");
		saisir(R.id.edittext_creer_fiche_prenom, "Paul");
		saisir(R.id.edittext_creer_fiche_telephone, "0478000000");
		saisir(R.id.edittext_creer_fiche_mail, MAIL);
		saisir(R.id.edittext_creer_fiche_mdp, MDP);
		saisir(R.id.edittext_creer_fiche_mdp_verif, MDP);
		sansServeur(vue(R.id.image_creation_fiche_valider));

		// A new server is started on the same port, then the account is made directly at the
		// server.
		server = StubServer.start(18080);
		compte();
		// Returns to the home screen so the login starts from the menu.
		main.popbackHome();
		connecter(MDP);
		espace();
		server.grantFreeMessage("1");
		saisirMessage("Pain aux noix");
		until(() -> SaisirMessageFragment.allowMsg == 1);
		// As for the account form, the path is set directly on the fragment so the send carries a
		// picture.
		SaisirMessageFragment.filePath = PHOTO.getAbsolutePath();
		sansServeur(vue(R.id.image_saisir_un_message_valider_bot));
		// After the failure the message screen is still open; closing it returns to the pro space.
		aller(vue(R.id.image_saisir_un_message_croix_bot), R.id.text_espace_pro_modifier_fiche);
		aller(vue(R.id.text_espace_pro_modifier_fiche), R.id.text_creation_compte_supprimer);
		saisir(R.id.edittext_creer_fiche_mdp, MDP);
		saisir(R.id.edittext_creer_fiche_mdp_verif, MDP);
		sansServeur(vue(R.id.image_creation_fiche_valider));
	}
}
