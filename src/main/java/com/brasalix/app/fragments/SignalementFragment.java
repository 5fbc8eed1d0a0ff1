/*
 * Shows a form for reporting abuse, with surname, first name, email and description fields whose
 * title, hints and button label all come from APTextManager keys. onCreateView inflates the layout
 * and then runs initView, initContent, initEditText and gestionListener in that order, since every
 * later step uses the views that initView looks up. It also keeps an optional "id_magasin"
 * argument. Tapping the report label checks the fields and shows a popup for the first problem
 * found. Otherwise it passes all four texts and the id to ServerRetreive.sendAbus, then shows a
 * confirmation popup that ends by calling the activity's popback.
 */
package com.brasalix.app.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;

import fr.caldano.textmanager.APTextManager;

public class SignalementFragment extends Fragment
{

	/**
	 * Public, static and not final, so other code can read or reassign it.
	 */
	public static String		TAG			= "SignalementFragment";
	private View				view;
	private TextView			titre;
	private EditText			editNom;
	private EditText			editPrenom;
	private EditText			editAdresse;
	private EditText			editDescription;
	private HelveticaNeueThinTextview	signalerAbus;

	/**
	 * Set only from the "id_magasin" argument; it stays null when the fragment has no arguments or
	 * no such key, and is then passed to sendAbus as null.
	 */
	private String	idMagasin;



	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With attachToRoot false, the container only supplies layout params, and the fragment
		// manager attaches the returned view itself.
		view =  inflater.inflate(R.layout.fragment_signalement, container, false);
		initView();
		initContent();
		initEditText();
		gestionListener();
		// Reading the argument after the listeners are attached still works for clicks, because
		// the listener only reads idMagasin when tapped, after onCreateView has returned.
		if (getArguments() != null) {
			if (getArguments().getString("id_magasin") != null)
				idMagasin = getArguments().getString("id_magasin");
		}
		return view;
	}


	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}



	private void initView ()
	{
		titre = (TextView) view.findViewById(R.id.text_signalement_titre);
		editNom = (EditText) view.findViewById(R.id.edittext_signalement_nom);
		editPrenom = (EditText) view.findViewById(R.id.edittext_signalement_prenom);
		// The address hint maps to the mail field, and the click handler later checks its text
		// with Utils.isEmailValid.
		editAdresse = (EditText) view.findViewById(R.id.edittext_signalement_mail);
		editDescription = (EditText) view.findViewById(R.id.edittext_signalement_description);
		signalerAbus = (HelveticaNeueThinTextview) view.findViewById(R.id.text_signalement_signaler);
		
	}

	private void initContent ()
	{
		titre.setText(APTextManager.stringForKey("abus_titre"));
		editNom.setHint(APTextManager.stringForKey("abus_nom"));
		editPrenom.setHint(APTextManager.stringForKey("abus_prenom"));
		editAdresse.setHint(APTextManager.stringForKey("abus_adresse"));
		editDescription.setHint(APTextManager.stringForKey("abus_text_de_signalement"));
		signalerAbus.setText(APTextManager.stringForKey("resultats_signaler"));
		
	}
	
	// Italic font while the field is empty (hint shown), regular font once text is typed
	private void initEditText(){
		editNom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher only compares the field's length to 0 and 1. Clearing the field
				// sets the thin italic face, and the first typed character sets the thin regular
				// face. Any other length keeps whichever face was last set, so typing "ab"
				// switches at "a" and not again at "b".
				if(editNom.getText().toString().length()==0)
				editNom.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
				else if(editNom.getText().toString().length()==1)
				editNom.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Same length-based typeface switch as for editNom.
		editPrenom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editPrenom.getText().toString().length()==0)
				editPrenom.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
				else if(editPrenom.getText().toString().length()==1)
				editPrenom.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Same length-based typeface switch as for editNom.
		editAdresse.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editAdresse.getText().toString().length()==0)
				editAdresse.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
				else if(editAdresse.getText().toString().length()==1)
				editAdresse.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Same length-based typeface switch as for editNom.
		editDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editDescription.getText().toString().length()==0)
				editDescription.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
				else if(editDescription.getText().toString().length()==1)
				editDescription.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	

	

	private void gestionListener()
	{
		signalerAbus.setOnClickListener(myClickListener);
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The listener is attached only to signalerAbus, yet it still checks which view was
			// clicked.
			if (v.equals(signalerAbus)) {
				// Validation stops at the first failing check, in this order: surname, first name,
				// email present, email format, description. For example, with every field filled
				// but an address that Utils.isEmailValid rejects, only the message_mail_invalide
				// popup appears.
				if (isEmpty(editNom))
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("message_nom"));
				else if (isEmpty(editPrenom))
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("message_prenom"));
				else if (isEmpty(editAdresse))
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("message_mail"));
				else if (!(Utils.isEmailValid(editAdresse.getText().toString())))
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("message_mail_invalide"));
				else if (isEmpty(editDescription))
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("message_description"));

				else {
					// The confirmation popup is shown right after sendAbus returns. Its button
					// dismisses the dialog and then calls popback on the hosting BaseActivity.
					ServerRetreive.sendAbus(getActivity(), ApplicationProject.getInstance(), editNom.getText().toString(), editPrenom.getText().toString(),
							editAdresse.getText().toString(), editDescription.getText().toString(), idMagasin);
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_abus_soumis"),
						new DialogInterface.OnClickListener() {

					
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((BaseActivity) getActivity()).popback();
						}
					});
				}

			}

		}
	};
	
	/**
	 * Returns true only for zero characters, so a field holding only spaces counts as filled.
	 */
	private boolean isEmpty(EditText edittext){
		if(edittext.getText().toString().length()==0)
			return true;
		else return false;
	}

}
