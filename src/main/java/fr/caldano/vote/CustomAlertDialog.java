/*
 * Builds an AlertDialog whose title and message views come from layouts looked up by name in the
 * host app's package through Utils. It also offers three buttons. Each button writes a boolean
 * under "aVoter" in the private "pref" preferences, then logs and shows a toast. The constructor
 * inflates both layouts and keeps their TextViews, so the setTitle overloads only work on an
 * instance built here. Callers then add buttons and create or show the dialog through the
 * inherited builder methods. The positive button also opens the store page for a package, falling
 * back to the web store page when no handler takes the market link.
 */
package fr.caldano.vote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.widget.R;

import fr.caldano.utils.Utils;

public class CustomAlertDialog extends AlertDialog.Builder {
	private Context mContext;
	private int mTheme;
	/**
	 * tv_title_dialog is found inside the title layout. tv_content_dialog is the message layout's
	 * root view cast directly, so that layout's root must be a TextView or the cast throws.
	 */
	private TextView tv_title_dialog, tv_content_dialog;
	
	/**
	 * Alert Dialog personnalisable
	 */
	@SuppressLint("NewApi")
	public CustomAlertDialog(Context myContext, int theme) {
		super(myContext, theme);
		mContext = myContext;
		mTheme = theme;
		
		//Getting title custom layout
		View customTitle = View.inflate(mContext, Utils.getResourceIdByName(myContext.getPackageName(), "layout", "title_alert_dialog"), null);
		// The id is resolved by name like the layout, so the title layout must contain a view with
		// id alertTitle. Otherwise findViewById returns null and both setTitle overloads throw on
		// their first call.
		tv_title_dialog = (TextView) customTitle.findViewById(Utils.getResourceIdByName(myContext.getPackageName(), "id" ,"alertTitle"));
		setCustomTitle(customTitle);
		
		//Getting msg custom layout
		View customMsg = View.inflate(mContext, Utils.getResourceIdByName(myContext.getPackageName(), "layout", "msg_alert_dialog"), null);
		tv_content_dialog = (TextView) customMsg;
		setView(customMsg);
	}
	
	
	
	
	/**
	 * Méthode pour pouvoir changer le contenu du texte du titre de l'alertDialog
	 */
	
	public CustomAlertDialog setTitle (int titleId, int colorText) {
		// Writes into the custom title view, since setCustomTitle replaces the builder's own
		// title. It returns this so calls can be chained before create.
		tv_title_dialog.setText(titleId);
		tv_title_dialog.setTextColor(colorText);
		return this;
	}
	
	
	/**
	 * Méthode pour pouvoir mettre un titre à l'alertDialog
	 */
	
	public CustomAlertDialog setTitle (CharSequence titleStr, int colorText) {
		System.out.println(tv_title_dialog);
		tv_title_dialog.setText(titleStr);
		tv_title_dialog.setTextColor(colorText);
		return this;
	}
	
	
	/**
	 * Méthode pour pouvoir gérer les fonctions onclick du premier bouton
	 * */
	
	public void setCustomPosButton(final String appPackageName, String btnString) {		
		setPositiveButton(btnString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All three buttons share the "pref" file and "aVoter" key. commit writes
				// synchronously, so the flag is stored before the store is opened.
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("aVoter", true);
				editor.commit();
				try {
					// A market link is handled by an installed store app. When none exists,
					// ActivityNotFoundException sends the same package id to the web store URL,
					// which a browser opens instead.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + appPackageName)));
				} 
				catch (ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				
				Log.i("[SDK APPS-PANEL] [VOTE] ", "VOTE OK");
				Toast.makeText(mContext, "Vous avez décidé de voter !", Toast.LENGTH_LONG).show();
				}
		});
	}
	

	/**
	 * Méthode pour pouvoir gérer les fonctions onclick du deuxieme bouton
	 * */
	public void setCustomNegButton(String btnString) {
		// This is the only one of the three buttons that stores false under "aVoter"; the positive
		// and neutral buttons both store true.
		setNegativeButton(btnString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("aVoter", false);
				editor.commit();
				
				Log.i("[SDK APPS-PANEL] [VOTE]", "VOTE NON OK");
				Toast.makeText(mContext, "Pensez à voter plus tard !", Toast.LENGTH_LONG).show();
				}
		});
	}
	
	
	/**
	 * Méthode pour pouvoir gérer les fonctions onclick du troisieme bouton
	 * */
	public void setCustomNeutButton(String btnString) {
		// Like the positive button, this stores true under "aVoter", but it opens nothing and
		// dismisses the dialog explicitly.
		setNeutralButton(btnString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("aVoter", true);
				editor.commit();
				
				Log.i("[SDK APPS-PANEL] [VOTE]", "L'UTILISATEUR NE SOUHAITE PAS VOTER");
				Toast.makeText(mContext, "Vous ne souhaitez pas voter", Toast.LENGTH_LONG).show();
				
				//On ferme l'alerte Dialog
				dialog.dismiss();
				}
		});
	}                  
	
}
