/*
 * Holds a shop id, a reference, a subject and a formatted body for one result, and offers several
 * ways to share it. partageTwitter and partageFacebook build the same request URL from the
 * base_url and app_key resources, the device UID and the ids. They differ only in id_social, and
 * each opens the URL in a dialog through showWebview. partageMail hands the subject and body to a
 * chooser for ACTION_SEND. partageAutre delegates to ServerRetreive.getMessagePartage with the ids
 * passed to it, not the stored ones.
 */
package com.brasalix.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.R;
import com.brasalix.app.WebViewPartageActivity;
import com.brasalix.app.network.ServerRetreive;

import fr.caldano.Parameters;
import fr.caldano.utils.Base64;

/**
* <b>Description : </b>
* <br/>Cette classe sert a representer les données a partager via les réseaux sociaux
*/
public class Partage {
	
	private boolean type; 
	private ApplicationProject application;
	private String sujet;
	private String idMagasin, idReference;
	private Spanned corps;
	private Activity contexte;
	 
	/**
	* Classe Partage - Constructeur
	*/
	public Partage (ApplicationProject application, Activity contexte, String magasin, String reference, String sujet, Spanned corps) {
		this.application = application;
		this.idMagasin = magasin;
		this.idReference = reference;
		this.contexte = contexte;
		this.sujet = sujet;
		this.corps = corps;
	}
	
	/**
	 * 
	 * @Description Methode permettant de partager le resultat ciblé par l'objet
	 *              actuel sur les autres réseaux sociaux
	 */
	public void partageAutre(String magasin, String reference) {
		// Uses the magasin and reference arguments; idMagasin and idReference set in the
		// constructor are not read here.
		ServerRetreive.getMessagePartage(contexte, this.application, magasin, reference);
	}

	/**
	 * 
	 * @Description Methode permettant de partager le resultat ciblé par l'objet
	 *              actuel sur Twitter
	 */
	public void partageTwitter() {
		// Each query value except the device UID and the fixed action value is run through
		// Base64.encodeStrtoStr; id_social "2" is what separates this request from the "1" used by
		// partageFacebook.
		String url = contexte.getResources().getString(R.string.base_url)
				+ "key="
				+ Base64.encodeStrtoStr(contexte.getResources().getString(
						R.string.app_key)) + "=&deviceuid="
				+ Parameters.getDeviceUID() + "&action=c2hhcmVpbmZv&id_magasin="
				+ Base64.encodeStrtoStr(this.idMagasin) + "&reference="
				+ Base64.encodeStrtoStr(this.idReference) + "&id_social="
				+ Base64.encodeStrtoStr("2");

		Intent intent = new Intent(contexte, WebViewPartageActivity.class);
		intent.putExtra("url", url);

		Log.d("URL", "url twitter " + url);

		showWebview(url);
	}

	/**
	 * 
	 * @Description Methode permettant de partager le resultat ciblé par l'objet
	 *              actuel sur Facebook
	 */
	public void partageFacebook() {
		// Same URL as in partageTwitter except that id_social is "1".
		String url = contexte.getResources().getString(R.string.base_url)
				+ "key="
				+ Base64.encodeStrtoStr(contexte.getResources().getString(
						R.string.app_key)) + "=&deviceuid="
				+ Parameters.getDeviceUID() + "&action=c2hhcmVpbmZv&id_magasin="
				+ Base64.encodeStrtoStr(this.idMagasin) + "&reference="
				+ Base64.encodeStrtoStr(this.idReference) + "&id_social="
				+ Base64.encodeStrtoStr("1");

		Intent intent = new Intent(contexte, WebViewPartageActivity.class);
		intent.putExtra("url", url);

		Log.d("URL", "url facebook " + url);

		showWebview(url);
	}

	/**
	 * 
	 * @Description Methode permettant de partager le resultat ciblé par l'objet
	 *              actuel par mail
	 */
	public void partageMail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.sujet);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, this.corps);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.corps);

		// The chooser lets the user pick which installed app sends the message; the subject and
		// body come from the constructor.
		contexte.startActivity(Intent.createChooser(emailIntent, "Envoi mail... "));
	}

	/**
	 * Shows the URL in a dialog without a title bar, laid out from R.layout.webview, which must
	 * contain the webview and progressbar_webwiew views.
	 */
	void showWebview(String url) {

		final Dialog dialog = new Dialog(contexte);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.webview);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		final WebView wb = (WebView) dialog.findViewById(R.id.webview);

		final ProgressBar progressBar = (ProgressBar) dialog
				.findViewById(R.id.progressbar_webwiew);

		// The progress bar is shown before loading starts and hidden again in onPageFinished.
		progressBar.setVisibility(View.VISIBLE);
		wb.loadUrl(url);
		wb.setBackgroundColor(Color.TRANSPARENT);

		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setSupportZoom(true);

		// Each link followed inside the page is loaded in the same WebView with the progress bar
		// shown again, and an SSL error cancels that load.
		wb.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				progressBar.setVisibility(View.VISIBLE);

				view.loadUrl(url);

				return false;
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				handler.cancel();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);

				super.onPageFinished(view, url);

			}

		});

		try {
			wb.loadUrl(url);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// The dialog becomes visible only after the client and the URL are set.
		dialog.show();

	}

}
