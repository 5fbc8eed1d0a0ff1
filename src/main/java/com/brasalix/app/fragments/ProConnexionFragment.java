/*
 * Login screen for the pro space. onCreateView binds the views, fills their texts from
 * APTextManager, installs the text watchers and routes every click through one listener. Field
 * contents survive a destroyed and recreated view through the saveState bundle, which
 * onDestroyView captures and onActivityCreated reapplies. When there is no such bundle, the fields
 * come from shared preferences, and a saved stay-connected choice starts login at once.
 * lancerConnexion validates the inputs, stores or clears the remembered credentials, shows a
 * loading dialog and sends the request through ServerRetreive.
 */
package com.brasalix.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

public class ProConnexionFragment extends Fragment {

	public static String TAG="ProConnexionFragment";

	private View connexion;

	private EditText editMail,editMdp;

	private FillWidthImageView imageMailSuppr,imageMdpSuppr,btnConnexion,imageRester;

	private LinearLayout layoutRester;

	private HelveticaNeueThinTextview textViewInscription,mdpOublie;

	private TextView titre,identifiez,rester;

	/**
	 * Static so that code holding only the class name, such as the back-key handler below, can
	 * dismiss the current loading dialog; each login attempt replaces it.
	 */
	public static Dialog dialog;

	/**
	 * Set only in onDestroyView, so it is null for the first view of this instance and holds the
	 * last field values when the view is rebuilt.
	 */
	private Bundle saveState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		connexion=inflater.inflate(R.layout.fragment_pro, container, false);

		// initView must run first, because the other three calls use the view fields it sets.
		initView();
		initContent();
		initEditext();
		gestionListener();

		return connexion;
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are matched by identity; the row toggles the check image's selected state,
			// which is the stay-connected flag read at login.
			if (v.equals(layoutRester)){
				if (imageRester.isSelected()) {
					imageRester.setSelected(false);	
				} else {
					imageRester.setSelected(true);
				}
			} else if (v.equals(imageMailSuppr)) {
				editMail.setText("");
			} else if (v.equals(imageMdpSuppr)) {
				editMdp.setText("");
			} else if (v.equals(btnConnexion)) {
				lancerConnexion();
			} else if (v.equals(textViewInscription)) {
				((MainActivity) getActivity()).goToFragment(RechercheProFragment.TAG);
			} else if (v.equals(mdpOublie)) {

				((BaseActivity) getActivity()).popUpSimpleChoixEditText(getActivity(),APTextManager.stringForKey("message_veuillez_mdp"),
						APTextManager.stringForKey("general_ok"), APTextManager.stringForKey("general_annuler"), null, null);
						
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A restored state takes priority over preferences and never starts automatic login, so
		// returning to this screen does not reconnect by itself.
		if (saveState!=null) {
			if (saveState.getString("mail")!=null) {
				editMail.setText(saveState.getString("mail"));
			}
			if (saveState.getString("mdp")!=null) {
				editMdp.setText(saveState.getString("mdp"));
			}
			imageRester.setSelected(saveState.getBoolean("rester"));
		} else {
			Log.d("DEV", "savestate null");
			// Setting text here fires the watchers installed in onCreateView, so prefilled fields
			// already show their clear icons and the regular typeface.
			editMail.setText(MainActivity.prefs.getString("pref_connexion_mail", ""));
			editMdp.setText(MainActivity.prefs.getString("pref_connexion_mdp", ""));
			// Automatic login happens only on this path; the check image stays selected as
			// initEditext left it.
			if (MainActivity.prefs.getBoolean("pref_connexion_rester", false)) {
				lancerConnexion();
			}
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		Log.d("DEV", "destroyView");
		super.onDestroyView();
		// Captured while the fields still reference the views, so the current text and check state
		// can be read.
		saveState=saveState();
	}

	private Bundle saveState(){
		Bundle state = new Bundle();
		state.putString("mail", editMail.getText().toString());
		// Stores the field exactly as it is, which after a prefill is the stored hash rather than
		// typed text.
		state.putString("mdp", editMdp.getText().toString());
		state.putBoolean("rester", imageRester.isSelected());

		return state;
	}

	private void initView() {

		editMail=(EditText) connexion.findViewById(R.id.edittext_connexion_mail);
		editMdp=(EditText) connexion.findViewById(R.id.edittext_connexion_mdp);
		imageMailSuppr=(FillWidthImageView) connexion.findViewById(R.id.image_connexion_supprimer_mail);
		imageMdpSuppr=(FillWidthImageView) connexion.findViewById(R.id.image_connexion_supprimer_mdp);
		layoutRester=(LinearLayout) connexion.findViewById(R.id.layout_connexion_rester_connecter);
		btnConnexion=(FillWidthImageView) connexion.findViewById(R.id.image_connexion_connexion);
		imageRester=(FillWidthImageView) connexion.findViewById(R.id.image_connexion_check);
		textViewInscription=(HelveticaNeueThinTextview) connexion.findViewById(R.id.textview_connexion_inscription);
		mdpOublie=(HelveticaNeueThinTextview) connexion.findViewById(R.id.text_connexion_mdp_oublie);
		titre=(TextView) connexion.findViewById(R.id.text_connexion_espace_pro_titre);
		identifiez=(TextView) connexion.findViewById(R.id.text_connexion_espace_pro_identifiez);
		rester=(TextView) connexion.findViewById(R.id.textview_connexion_rester);
	}

	private void initContent() {
		titre.setText(APTextManager.stringForKey("connexion_espace_pro_titre"));
		identifiez.setText(APTextManager.stringForKey("connexion_espace_pro_identifiez"));
		editMail.setHint(APTextManager.stringForKey("connexion_espace_pro_mail"));
		editMdp.setHint(APTextManager.stringForKey("connexion_espace_pro_mdp"));
		rester.setText(APTextManager.stringForKey("connexion_espace_pro_rester"));
		textViewInscription.setText(APTextManager.stringForKey("connexion_espace_pro_creer_compte"));
		mdpOublie.setText(APTextManager.stringForKey("connexion_espace_pro_mdp_oublie"));
	}

	private void gestionListener() {
		imageMailSuppr.setOnClickListener(myClickListener);
		imageMdpSuppr.setOnClickListener(myClickListener);
		layoutRester.setOnClickListener(myClickListener);
		btnConnexion.setOnClickListener(myClickListener);
		textViewInscription.setOnClickListener(myClickListener);
		mdpOublie.setOnClickListener(myClickListener);
	}

	private void initEditext() {

		editMail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An empty field gets the thin italic face and hides its clear icon; any text
				// switches to thin regular and shows the icon.
				if (editMail.getText().toString().length() == 0) {
					editMail.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
					imageMailSuppr.setVisibility(View.GONE);
				}
				else {
					editMail.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
					imageMailSuppr.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editMdp.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (editMdp.getText().toString().length() == 0) {
					editMdp.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
					imageMdpSuppr.setVisibility(View.GONE);
				}
				else {
					editMdp.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
					imageMdpSuppr.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Stay-connected starts checked; onActivityCreated overrides this when it restores a saved
		// state.
		imageRester.setSelected(true);
	}

	private void connexionAuto() {
		//Pré-remplit le mail si l'utilisateur reste connecté
		if (MainActivity.prefs.getBoolean("pref_connexion_rester",false)) {
			editMail.setText(MainActivity.prefs.getString("pref_connexion_mail",""));
		}	
	}

	private void lancerConnexion() {
		// Checks run in order: mail, then password, then testConnexion. Only the first failing
		// check shows a popup, and nothing is sent.
		if(editMail.getText().toString().length() == 0){			
			((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_mail_vide"));
		}
		else if(editMdp.getText().toString().length() == 0){
			((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_mdp_vide"));
		}
		else if (((BaseActivity) getActivity()).testConnexion()) {
			//Le mot de passe n'est gardé qu'encodé en MD5 : rempli depuis les préférences, le champ l'est déjà
			String mdp = editMdp.getText().toString().equals(MainActivity.prefs.getString("pref_connexion_mdp", ""))
					? editMdp.getText().toString() : Utils.toMd5(editMdp.getText().toString());
			//Rester connecte?
			if (imageRester.isSelected()) {
				// Stores the password value actually sent, so a later prefilled field equals the
				// preference and is sent unchanged. Example: typed "abc" is hashed to H, saved as
				// H, later prefilled as H and sent as H. commit writes synchronously.
				MainActivity.prefs.edit().putBoolean("pref_connexion_rester", true).putString("pref_connexion_mail", editMail.getText().toString())
				.putString("pref_connexion_mdp", mdp).commit();
			} else {
				// Unchecked clears both values, so the next fresh start shows empty fields and no
				// automatic login.
				MainActivity.prefs.edit().putBoolean("pref_connexion_rester", false).putString("pref_connexion_mail", "")
				.putString("pref_connexion_mdp", "").commit();
			}

			//Creation et affichage de la popup
			dialog=new Dialog(getActivity(), R.style.Dialog_Chargement);
			dialog.setContentView(R.layout.layout_progress_simple);
			// Back cancels the pending requests tagged "Volley" and closes the dialog; returning
			// true for every key also keeps any other key from closing it.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						ApplicationProject.getInstance().cancelPendingRequests("Volley");
						ProConnexionFragment.dialog.dismiss();
					}
					return true;
				}
			});
			dialog.show();

			// Both lists start empty so nothing from an earlier login remains when this request
			// starts.
			MainActivity.arrayUsers=new ArrayList<>();
			MainActivity.arrayMagasinOfUser=new ArrayList<>();

			//On se connnect
			ServerRetreive.getConnexion(getActivity(), ApplicationProject.getInstance(), editMail.getText().toString(), mdp);
		}
	}
}
