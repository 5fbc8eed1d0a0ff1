/*
 * Runs an establishment search form with four inputs: a name field, an address field with place
 * suggestions, a category spinner, and an "around me" toggle. onCreateView inflates and binds the
 * views, sets their localized texts, typefaces and listeners, then opens in around-me mode with
 * the address field dimmed and disabled. When the view is destroyed while the fragment instance
 * lives on, the form values go into saveState, and onActivityCreated puts them back once the view
 * is rebuilt. A search fills the static latitude/longitude from the Geocoder or from
 * MainActivity.gpsTracker. It then passes them, with the name and the chosen
 * MainActivity.arrayCategorie entry, in a bundle to ResultatRechercheProFragment.
 */
package com.brasalix.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.adapters.CustomArrayAdapter;
import com.brasalix.app.asynctask.PlacesTask;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.CustomAutoCompleteTextView;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;

import fr.caldano.textmanager.APTextManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechercheProFragment extends Fragment{


	public static String TAG = "RechercheProFragment";
	
	/**
	 * Root of the inflated layout; initView looks up every view through it, so it must be set
	 * before initView runs.
	 */
	private View recherche;
	
	private EditText editNom;
	private CustomAutoCompleteTextView autoCompleteVille;
	private Spinner autoCompleteCategorie;
	
	private FillWidthImageView imageVilleSuppr;
	private FillWidthImageView imageCategorieSuppr;
	private LinearLayout layoutAutourDeMoi;
	private FillWidthImageView btnSearch;
	private FillWidthImageView imageAutourDeMoi;
	
	private HelveticaNeueThinTextview textIntrouvable;
	
	private TextView etabPrefere;
	private TextView autourDeMoi;
	
	private PlacesTask placesTask;
	
	/**
	 * Index into MainActivity.arrayCategorie, set by the spinner listener and read by
	 * lancerRecherche.
	 */
	private int positionCategorie = 0;

	/**
	 * Null until the first onDestroyView; it is held only in this instance, so it lasts only as
	 * long as the fragment object.
	 */
	private Bundle saveState;
	/**
	 * -1 marks "not resolved yet"; being static, the pair is shared by every instance and survives
	 * view rebuilds.
	 */
	public static double latitude = -1;
	public static double longitude = -1;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		recherche = inflater.inflate(R.layout.fragment_recherche_pro, container,false);
		
		initView();
		initContentText();
		initContent();
		gestionListener();
		// Around-me mode is the starting state, so the address is not editable until the toggle is
		// cleared.
		imageAutourDeMoi.setSelected(true);
		Utils.setAlphaForView(autoCompleteVille, 0.5f);
		autoCompleteVille.setEnabled(false);
		editNom.requestFocus();
		
		return recherche;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setting the restored texts fires the text watchers registered in onCreateView, so a
		// restored address also starts a PlacesTask.
		if(saveState != null){
			if(saveState.getString("nom") != null ){
        		editNom.setText(saveState.getString("nom"));
        	}
			if(saveState.getString("ville") != null ){
				autoCompleteVille.setText(saveState.getString("ville"));
			}
			// The true branch does not disable the field itself; it relies on onCreateView having
			// just disabled it.
			if(saveState.getBoolean("autour")){
				imageAutourDeMoi.setSelected(true);
				Utils.setAlphaForView(autoCompleteVille, 0.5f);
			}else{
				imageAutourDeMoi.setSelected(false);
				autoCompleteVille.setEnabled(true);
				Utils.setAlphaForView(autoCompleteVille, 1.0f);
			}
			
        	
        	// Resets the coordinates to -1 and reapplies typefaces to match the restored texts.
        	initContent();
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
		
		// Taken after super returns, from views the fields still reference; the category position
		// is not part of the bundle.
		saveState = saveState();
	}
	
	/**
	 * Keys "nom", "ville" and "autour" must match the reads in onActivityCreated.
	 */
	private Bundle saveState(){
		Bundle state = new Bundle();
		state.putString("nom", editNom.getText().toString());
		state.putString("ville", autoCompleteVille.getText().toString());
		state.putBoolean("autour", imageAutourDeMoi.isSelected());
		
		return state;
	}
	
	
	private void initView(){
		editNom = (EditText) recherche.findViewById(R.id.edittext_recherche_pro_nom);
		autoCompleteVille = (CustomAutoCompleteTextView) recherche.findViewById(R.id.autocomplete_recherche_pro_rue);
		autoCompleteCategorie = (Spinner) recherche.findViewById(R.id.autocomplete_recherche_pro_categorie);
		imageVilleSuppr = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_pro_supprimer_ville);
		imageCategorieSuppr = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_pro_supprimer_categorie);
		layoutAutourDeMoi = (LinearLayout) recherche.findViewById(R.id.layout_recherche_pro_autour_de_moi);
		btnSearch = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_pro_recherche);
		imageAutourDeMoi = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_pro_check);
		textIntrouvable = (HelveticaNeueThinTextview) recherche.findViewById(R.id.text_recherche_pro_introuvable);
		etabPrefere = (TextView) recherche.findViewById(R.id.text_recherche_pro_etablissement_prefere);
		autourDeMoi = (TextView) recherche.findViewById(R.id.text_recherche_pro_autour);
		
	}
	
	private void initContentText(){
		etabPrefere.setText(APTextManager.stringForKey("recherche_etablissement_prefere"));
		editNom.setHint(APTextManager.stringForKey("recherche_nom_etablissement"));
		autoCompleteVille.setHint(APTextManager.stringForKey("recherche_rue_cp_ville_pays"));
		autourDeMoi.setText(APTextManager.stringForKey("recherche_autour"));
		textIntrouvable.setText(APTextManager.stringForKey("recherche_vous_ne_trouvez_pas"));
	}
	
	private void gestionListener(){
		
		autoCompleteVille.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
				// Italic while empty, so the hint looks different from typed text; the clear
				// button shows only when there is text to clear.
				if(autoCompleteVille.getText().toString().length() == 0 ){
					autoCompleteVille.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
					imageVilleSuppr.setVisibility(View.GONE);
				}else{
					autoCompleteVille.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
					imageVilleSuppr.setVisibility(View.VISIBLE);
				}
				
				// A new task starts on every change, including the empty string after the clear
				// button is used; it gets the view so it can supply suggestions.
				placesTask = new PlacesTask(getActivity(), autoCompleteVille);
				placesTask.execute(s.toString());
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		editNom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
				if(editNom.getText().toString().length() == 0 ){
					editNom.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
				}else{
					editNom.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		
		// The adapter shows MainActivity.arrayCategorie, so spinner positions and list indexes are
		// the same numbers that lancerRecherche uses.
		CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), R.layout.item_categorie, MainActivity.arrayCategorie);
		adapter.setDropDownViewResource(R.layout.item_categorie);
	    autoCompleteCategorie.setAdapter(adapter);
	    
	    
	    autoCompleteCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
				// Position 0 clears the selected look of the category remove icon; any other
				// position marks it and is remembered.
				if(pos == 0){
					imageCategorieSuppr.setSelected(false);
					positionCategorie = 0;
				}else{
					imageCategorieSuppr.setSelected(true);
					positionCategorie = pos;
				}
			}
		});
		
	    imageVilleSuppr.setOnClickListener(myClickListener);
	    layoutAutourDeMoi.setOnClickListener(myClickListener);
	    btnSearch.setOnClickListener(myClickListener);
	    textIntrouvable.setOnClickListener(myClickListener);
	}
	
	/**
	 * Called on first creation and on restore; each call drops any coordinates from an earlier
	 * search.
	 */
	private void initContent(){
		latitude = -1;
		longitude = -1;
		Log.d("DEV", "size" +editNom.getText().toString().length());
		if(editNom.getText().toString().length() == 0 ){
			editNom.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
		}else{
			editNom.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
		}
			
		if(autoCompleteVille.getText().toString().length() == 0 ){
			autoCompleteVille.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);
		}else{
			autoCompleteVille.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
		}
		
		if(autoCompleteVille.getText().toString().length() == 0 ){
			imageVilleSuppr.setVisibility(View.GONE);
		}else{
			imageVilleSuppr.setVisibility(View.VISIBLE);
		}
		
		// With threshold 1, suggestions can appear after the first typed character.
		autoCompleteVille.setThreshold(1);
	}
	
	/**
	 * Built when the fragment object is created, before any view exists; the views are only read
	 * inside onClick, after onCreateView has bound them.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// Four views share this listener and it tells them apart by identity; a view not
        	// listed here does nothing.
        	if(v.equals(layoutAutourDeMoi)){
        		if(imageAutourDeMoi.isSelected()){
            		imageAutourDeMoi.setSelected(false);
            		autoCompleteVille.setEnabled(true);
            		Utils.setAlphaForView(autoCompleteVille, 1.0f);
            	}else{
            		imageAutourDeMoi.setSelected(true);
            		Utils.setAlphaForView(autoCompleteVille, 0.5f);
            		autoCompleteVille.setEnabled(false);
            		editNom.requestFocus();
            	}
        	}else if(v.equals(imageVilleSuppr)){
        		autoCompleteVille.setText("");
        	}else if(v.equals(btnSearch)){
        		lancerRecherche();
        	}else if(v.equals(textIntrouvable)){
        		lancerDialogIntrouvable();
        	}
        	
        }
	};
	
	
	private void getLocation(){
		
		// With an empty address the coordinates are left as they are.
		if(!autoCompleteVille.getText().toString().equals("")){
			Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
	    	try 
	    	{
	    		// Asks for at most one match and uses only that first result.
	    		List<Address> matches = geoCoder.getFromLocationName(autoCompleteVille.getText().toString(), 1);

	    		if(matches != null && matches.size()>=1){
	    			latitude = matches.get(0).getLatitude();
	    			longitude = matches.get(0).getLongitude();
	    		}else{
	    			// When the geocoder returns no match (or null) the search still runs, at this fixed
	    			// point, and not at the GPS position, since latitude is no longer -1.
	    			latitude = 48.5;
	    			longitude = 2.2;
	    		}
	    	} 
	    	catch (IOException e) 
	    	{
	    		// On an IOException the coordinates keep their earlier values, so lancerRecherche
	    		// turns to GPS only if they are still -1.
	    		e.printStackTrace();
	    	}
		}
		
    }
	
	/**
	 * Coordinates are resolved first and the navigation bundle is built after. Because latitude is
	 * reset only in initContent, a value from an earlier search in the same view also counts as
	 * resolved.
	 */
	private void lancerRecherche(){
		
		
		// With an address in address mode, the order is geocoder first, then GPS if still
		// unresolved. In address mode with an empty field, and in around-me mode, GPS is used
		// directly. If GPS cannot give a location, the pair may still be -1.
		if(!imageAutourDeMoi.isSelected()){
			if(autoCompleteVille.getText().toString().length() != 0){
				getLocation();
				if(latitude == -1){
					if(MainActivity.gpsTracker.canGetLocation()){
						latitude = MainActivity.gpsTracker.getLatitude();
						longitude = MainActivity.gpsTracker.getLongitude();
					}
				}
				
			}else{
				if(MainActivity.gpsTracker.canGetLocation()){
					latitude = MainActivity.gpsTracker.getLatitude();
					longitude = MainActivity.gpsTracker.getLongitude();
				}
			}
		}else{
			if(MainActivity.gpsTracker.canGetLocation()){
				latitude = MainActivity.gpsTracker.getLatitude();
				longitude = MainActivity.gpsTracker.getLongitude();
			}
		}
		
		// In address mode an empty address shows the "message_veuillez_choisir" popup instead of
		// opening results.
		if(!imageAutourDeMoi.isSelected()){
			
			if(autoCompleteVille.length() != 0){
				Bundle bundle = new Bundle();
				// Coordinates travel as strings, for example 48.5 becomes "48.5" and the
				// unresolved -1 becomes "-1.0".
				bundle.putString("lat", ""+latitude);
				bundle.putString("lng", ""+longitude);
				bundle.putString("category", MainActivity.arrayCategorie.get(positionCategorie).getDescription());
				bundle.putString("nom", editNom.getText().toString());
				bundle.putString("id", MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie());
				// The previous results and ads are dropped before the results screen opens.
				MainActivity.arrayResultat = new ArrayList<>();
				MainActivity.arrayPublicites = new ArrayList<>();
				
					((BaseActivity) getActivity()).goToFragmentWithBundle(ResultatRechercheProFragment.TAG, bundle);
				
			}else{
				((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_veuillez_choisir"));
			}
			
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("lat", ""+latitude);
			bundle.putString("lng", ""+longitude);
			bundle.putString("category", MainActivity.arrayCategorie.get(positionCategorie).getDescription());
			bundle.putString("nom", editNom.getText().toString());
			bundle.putString("id", MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie());
			MainActivity.arrayResultat = new ArrayList<>();
			MainActivity.arrayPublicites = new ArrayList<>();
			// Only the around-me branch checks the connection; the result lists above have already
			// been replaced even when this check fails and nothing opens.
			if(((BaseActivity) getActivity()).testConnexion()){
				((BaseActivity) getActivity()).goToFragmentWithBundle(ResultatRechercheProFragment.TAG, bundle);
			}
			
		}
	}
	
	
	private void lancerDialogIntrouvable(){
		// Builds a fresh dialog on each tap, fills its texts from APTextManager keys, and wires a
		// link, a mail action and dismissal.
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Popup);
		dialog.setContentView(R.layout.popup_creer_fiche_gp);
		
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout_popup_creer_fiche_gp);
		// This view has the same id as textCreerFiche below, so the "creer ma fiche" text and the
		// website link sit on one view.
		HelveticaNeueThinTextview creerFiche = (HelveticaNeueThinTextview)dialog.findViewById(R.id.text_popup_creer_fiche_gp);
		// Same id as textNousPoser, so the mail action sits on the view that shows the "nous poser
		// une question" text, not on textNousContacter.
		HelveticaNeueThinTextview nousContacter = (HelveticaNeueThinTextview)dialog.findViewById(R.id.text_popup_creer_fiche_gp_nous_contacter);
		
		TextView textTitre = (TextView) dialog.findViewById(R.id.text_creer_fiche_gp_titre);
		textTitre.setText(APTextManager.stringForKey("creer_fiche_gp_titre"));
		
		TextView textOptimiser = (TextView) dialog.findViewById(R.id.text_creer_fiche_gp_optimiser);
		textOptimiser.setText(APTextManager.stringForKey("creer_fiche_gp_optimiser"));
		
		TextView textCreerFiche = (TextView) dialog.findViewById(R.id.text_popup_creer_fiche_gp);
		textCreerFiche.setText(APTextManager.stringForKey("creer_fiche_gp_creer_ma_fiche"));
		
		TextView textNousContacter = (TextView) dialog.findViewById(R.id.text_creer_fiche_gp_nous_contacter);
		textNousContacter.setText(APTextManager.stringForKey("creer_fiche_gp_nous_contacter"));
		
		TextView textNousPoser = (TextView) dialog.findViewById(R.id.text_popup_creer_fiche_gp_nous_contacter);
		textNousPoser.setText(APTextManager.stringForKey("creer_fiche_gp_nous_poser_une_question"));
		
		
		creerFiche.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((BaseActivity) getActivity()).goToWebSite(getActivity(), APTextManager.stringForKey("creer_fiche_gp_lien"));
			}
		});
		
		nousContacter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((BaseActivity) getActivity()).sendMail(APTextManager.stringForKey("creer_fiche_gp_mail"));
			}
		});
		
		// A tap anywhere on the root layout closes the dialog, including on its content area.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// Returning true consumes every key, so back is handled only by the explicit dismiss here
		// and all other keys are ignored.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return true;
			}
		});
		dialog.setCancelable(true);
		// Touches outside the dialog window still cancel it, since the key listener does not
		// affect them.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
