/*
 * Builds a vote prompt dialog on top of AlertDialog.Builder. The constructor inflates a custom
 * title view and a message view. The setTitle overloads fill the title and return the builder for
 * chaining. The three button setters attach listeners that record the user's answer under the
 * boolean key "aVoter" in the private "pref" preferences, and the positive one also opens the
 * store page for a given package. All of these calls only configure the builder, so they must come
 * before it creates the dialog.
 */
package fr.caldano.tools;

import android.annotation.SuppressLint;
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

	/**
	 * Kept so the button listeners, which run later on a click, can reach preferences, start
	 * activities and show toasts.
	 */
	private Context mContext;

	private int mTheme;

	private TextView tv_title_dialog;

	private TextView tv_content_dialog;

	@SuppressLint("NewApi")
	public CustomAlertDialog(Context myContext, int theme)
	{
		super(myContext, theme);

		mContext = myContext;

		mTheme = theme;

		// Resource ids come from Utils.getResourceIdByName with the caller's package name and the
		// names title_alert_dialog and alertTitle; the title setters below depend on
		// tv_title_dialog being found here.
		final View customTitle = View.inflate(mContext, Utils.getResourceIdByName(myContext.getPackageName(), "layout", "title_alert_dialog"), null);

		tv_title_dialog = (TextView) customTitle.findViewById(Utils.getResourceIdByName(myContext.getPackageName(), "id", "alertTitle"));  

		this.setCustomTitle(customTitle);

		final View customMsg = View.inflate(mContext, Utils.getResourceIdByName(myContext.getPackageName(), "layout", "msg_alert_dialog"), null);

		// The whole inflated msg_alert_dialog view is cast to TextView, so that layout's root must
		// be a TextView or a ClassCastException is thrown here.
		tv_content_dialog = (TextView) customMsg;  

		this.setView(customMsg);

	}

	/**
	 * Writes straight into the custom title view and sets its color, then returns this typed as
	 * CustomAlertDialog so chained calls keep access to the methods of this class.
	 */
	public CustomAlertDialog setTitle(int titleId, int colorText)
	{   
		tv_title_dialog.setText(titleId);

		tv_title_dialog.setTextColor(colorText);

		return this;

	}

	public CustomAlertDialog setTitle(CharSequence titleStr, int colorText)
	{
		System.out.println(tv_title_dialog);

		tv_title_dialog.setText(titleStr);

		tv_title_dialog.setTextColor(colorText);

		return this;

	}

	public void setCustomPosButton(final String appPackageName, String btnString) {

		this.setPositiveButton(btnString, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//On stocke le choix utilisateur et on passe à true
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);

				// commit writes the flag synchronously on this thread, before the store intent is
				// launched.
				SharedPreferences.Editor editor = mySharedPreferences.edit();

				//On passe à vrai
				editor.putBoolean("aVoter", true);
				editor.commit();

				// Tries the market: scheme first; when no installed activity handles it,
				// startActivity throws ActivityNotFoundException and the https store page is
				// opened instead, with appPackageName as the id query value in both cases.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
				}
				Log.i("[VOTE-BUTTON] -", "VOTE OK");
				Toast.makeText(mContext, "Vous avez d\u00e9cid\u00e9 de voter !", Toast.LENGTH_LONG).show();
			}

		});	
	}

	public void setCustomNegButton(String btnString) {

		this.setNegativeButton(btnString, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//On stocke le choix utilisateur et on passe a faux
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = mySharedPreferences.edit();

				// This is the only listener here that stores false; the positive and neutral
				// buttons both store true, so the flag alone cannot tell a vote from a refusal.
				editor.putBoolean("aVoter", false);
				editor.commit();
				Log.i("[NO-VOTE-BUTTON] -", "VOTE NON OK");
				Toast.makeText(mContext, "Pensez \u00e0 voter plus tard !", Toast.LENGTH_LONG).show();
			}

		});		
	}

	public void setCustomNeutButton(String btnString) {

		this.setNeutralButton(btnString, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//On stocke le choix utilisateur
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = mySharedPreferences.edit();

				//On passe à vrai
				editor.putBoolean("aVoter", true);
				// Stores true like the positive button, marking the prompt as answered, but opens
				// no store page and then dismisses the dialog itself.
				editor.commit();

				Log.i("[CANCEL-BUTTON] -", "L'UTILISATEUR NE SOUHAITE PAS VOTER");
				Toast.makeText(mContext, "Vous ne souhaitez pas voter", Toast.LENGTH_LONG).show();

				dialog.dismiss();
			}

		});		
	}
}
