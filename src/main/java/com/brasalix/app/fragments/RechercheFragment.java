/*
 * Runs a search form where the user enters an establishment name, a place text or an "around me"
 * toggle, and a category from a spinner. On search it resolves coordinates, either by geocoding
 * the place text or from the GPS tracker held by MainActivity, and stores them in static
 * latitude/longitude. It then packs them with the name and category into a Bundle and asks the
 * host BaseActivity to show the results fragment. Form values are copied into a Bundle field in
 * onDestroyView and reapplied in onActivityCreated when the same instance rebuilds its view.
 */
package com.brasalix.app.fragments;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import fr.caldano.textmanager.APTextManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechercheFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById lookup in initView goes through it.
     */
    private View recherche;

    public static String TAG = "RechercheFragment";

    private EditText editNom;

    private CustomAutoCompleteTextView autoCompleteVille;

    private Spinner autoCompleteCategorie;

    private FillWidthImageView imageVilleSuppr, imageCategorieSuppr, imageAutourDeMoi, btnSearch;

    private LinearLayout layoutAutourDeMoi;

    /**
     * Index into MainActivity.arrayCategorie, set by the spinner listener and read at search time;
     * 0 is treated as no chosen category.
     */
    private int positionCategorie = 0;

    private PlacesTask placesTask;

    private TextView etablissementPrefere, autourDeMoi;

    /**
     * Static, so shared by all instances; -1 works as an unresolved marker that initContent resets
     * to and that lancerRecherche tests after geocoding to decide on the GPS fallback.
     */
    public static double latitude = -1, longitude = -1;

    /**
     * Snapshot taken in onDestroyView, kept only in this field and never written to outState, so
     * it lasts only as long as this fragment instance.
     */
    private Bundle saveState;


    /**
     * One listener shared by three views; it dispatches on which view was clicked.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Selecting "around me" dims the place field to half alpha, disables it and moves
            // focus to the name field; unselecting re-enables it at full alpha.
            if (v.equals(layoutAutourDeMoi)){
                if (imageAutourDeMoi.isSelected()){

                    imageAutourDeMoi.setSelected(false);
                    autoCompleteVille.setEnabled(true);
                    Utils.setAlphaForView(autoCompleteVille,1f);
                } else {
                    imageAutourDeMoi.setSelected(true);
                    Utils.setAlphaForView(autoCompleteVille,0.5f);
                    autoCompleteVille.setEnabled(false);
                    editNom.requestFocus();
                }
            } else if (v.equals(imageVilleSuppr)){
                // Clearing the text fires the place TextWatcher, which at length 0 hides this
                // clear icon and restores the italic typeface.
                autoCompleteVille.setText("");
            } else if (v.equals(btnSearch)){
                lancerRecherche();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        recherche= inflater.inflate(R.layout.fragment_recherche,container,false);

        // Must run before initContent and gestionListener, which both dereference the fields it
        // assigns.
        initView();

        initContent();
        gestionListener();

        // Each new view starts in "around me" mode; onActivityCreated may then override this from
        // saveState.
        imageAutourDeMoi.setSelected(true);
        Utils.setAlphaForView(autoCompleteVille,0.5f);
        autoCompleteVille.setEnabled(false);
        editNom.requestFocus();
        return recherche;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null on first creation, since only onDestroyView assigns it.
        if (saveState != null){
            if (saveState.getString("nom") != null){
                editNom.setText(saveState.getString("nom"));
            }
            if (saveState.getString("ville") != null){
                // setText fires the place TextWatcher registered in onCreateView, so a PlacesTask
                // starts for the restored text.
                autoCompleteVille.setText(saveState.getString("ville"));
            }
            if (saveState.getBoolean("autour")){
                imageAutourDeMoi.setSelected(true);
                Utils.setAlphaForView(autoCompleteVille,0.5f);
            } else {
                imageAutourDeMoi.setSelected(false);
                autoCompleteVille.setEnabled(true);
                Utils.setAlphaForView(autoCompleteVille,1f);
            }

            // Re-applies typefaces and clear-icon visibility to match the restored text; it also
            // resets latitude and longitude to -1.
            initContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        Log.d("DEV","destroyView");
        super.onDestroyView();
        // Reads through the view fields, which still reference the old views at this point.
        saveState = saveState();
    }

    /**
     * Keys "nom", "ville" and "autour" must match the ones read in onActivityCreated.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("nom",editNom.getText().toString());
        state.putString("ville",autoCompleteVille.getText().toString());
        state.putBoolean("autour",imageAutourDeMoi.isSelected());
        return state;
    }

    private void initView() {
        editNom = (EditText) recherche.findViewById(R.id.edittext_recherche_nom);
        autoCompleteVille = (CustomAutoCompleteTextView) recherche.findViewById(R.id.autocomplete_recherche_rue);
        autoCompleteCategorie = (Spinner) recherche.findViewById(R.id.autocomplete_recherche_categorie);
        imageVilleSuppr = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_supprimer_ville);
        imageCategorieSuppr = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_supprimer_categorie);
        layoutAutourDeMoi = (LinearLayout) recherche.findViewById(R.id.layout_recherche_autour_de_moi);
        btnSearch = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_recherche);
        imageAutourDeMoi = (FillWidthImageView) recherche.findViewById(R.id.image_recherche_check);
        etablissementPrefere = (TextView) recherche.findViewById(R.id.text_recherche_etablissement_prefere);
        autourDeMoi = (TextView) recherche.findViewById(R.id.text_recherche_autour);
    }

    private void gestionListener() {

        autoCompleteVille.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typeface changes only at the 0 and 1 length boundaries: empty shows the hint
                // in thin italic, the first character switches to thin regular.
                if (autoCompleteVille.getText().toString().length() == 0){
                    autoCompleteVille.setTypeface(MainActivity.typeHVThinItalic,Typeface.NORMAL);
                    imageVilleSuppr.setVisibility(View.GONE);
                } else if (autoCompleteVille.getText().toString().length() == 1){
                    autoCompleteVille.setTypeface(MainActivity.typeHVThin,Typeface.NORMAL);
                    imageVilleSuppr.setVisibility(View.VISIBLE);
                }

                // Fetch place suggestions matching the typed text
                placesTask = new PlacesTask(getActivity(),autoCompleteVille);
                // A new task is created on each change because an AsyncTask instance can be
                // executed only once; the field keeps only the latest one.
                placesTask.execute(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editNom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 0 and 1 length typeface rule as the place field.
                if (editNom.getText().toString().length() == 0)
                    editNom.setTypeface(MainActivity.typeHVThinItalic,Typeface.NORMAL);
                else if (editNom.getText().toString().length() == 1)
                    editNom.setTypeface(MainActivity.typeHVThin,Typeface.NORMAL);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Items come from the static MainActivity.arrayCategorie, the same list positionCategorie
        // indexes when the search is built.
        CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), R.layout.item_categorie,
                MainActivity.arrayCategorie);
        adapter.setDropDownViewResource(R.layout.item_categorie);
        autoCompleteCategorie.setAdapter(adapter);
        autoCompleteCategorie.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Position 0 marks no chosen category and unselects the clear icon.
                positionCategorie = pos;
                if (pos == 0){
                    imageCategorieSuppr.setSelected(false);
                } else {
                    imageCategorieSuppr.setSelected(true);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        imageVilleSuppr.setOnClickListener(myClickListener);
        layoutAutourDeMoi.setOnClickListener(myClickListener);
        btnSearch.setOnClickListener(myClickListener);


    }

    /**
     * Called from onCreateView and again from onActivityCreated; besides labels and typefaces it
     * resets the coordinates.
     */
    private void initContent(){
        etablissementPrefere.setText(APTextManager.stringForKey("recherche_etablissement_prefere"));
        editNom.setHint(APTextManager.stringForKey("recherche_nom_etablissement"));
        autoCompleteVille.setHint(APTextManager.stringForKey("recherche_rue_cp_ville_pays"));
        autourDeMoi.setText(APTextManager.stringForKey("recherche_autour"));
        // Back to the -1 marker so coordinates from an earlier search do not count as resolved.
        latitude = -1;
        longitude = -1;

        Log.d("DEV","size" + editNom.getText().toString().length());
        if (editNom.getText().toString().length() == 0)
            editNom.setTypeface(MainActivity.typeHVThinItalic,Typeface.NORMAL);
        else
            editNom.setTypeface(MainActivity.typeHVThin,Typeface.NORMAL);
        if (autoCompleteVille.getText().toString().length() == 0)
            autoCompleteVille.setTypeface(MainActivity.typeHVThinItalic,Typeface.NORMAL);
        else
            autoCompleteVille.setTypeface(MainActivity.typeHVThin,Typeface.NORMAL);

        if (autoCompleteVille.getText().toString().length() == 0){
            imageVilleSuppr.setVisibility(View.GONE);
        } else {
            imageVilleSuppr.setVisibility(View.VISIBLE);
        }


        // A threshold of 1 lets suggestions appear after the first character.
        autoCompleteVille.setThreshold(1);
    }

    /**
     * Geocodes the place text, using only the top match, into the static coordinates; empty text
     * does nothing, and on IOException the coordinates are left unchanged.
     */
    private void getLocation(){
        if (!autoCompleteVille.getText().toString().equals("")){
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> matches = geoCoder.getFromLocationName(autoCompleteVille.getText().toString(), 1);
                // With no match, fixed fallback coordinates are used, which also keeps latitude
                // off -1 so lancerRecherche skips its GPS fallback.
                if(matches.size() >= 1) {
                    latitude = matches.get(0).getLatitude();
                    longitude = matches.get(0).getLongitude();
                } else {
                    latitude = 48.5;
                    longitude = 2.2;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Works in two phases: resolve the coordinates, then build the Bundle and navigate or show a
     * message.
     */
    private void lancerRecherche(){

        // Three cases: place mode with text geocodes first and uses GPS only if latitude is still
        // -1; place mode with empty text and "around me" both use GPS. Without GPS the coordinates
        // keep their previous values, such as -1 after initContent.
        if (!imageAutourDeMoi.isSelected()){
            if (autoCompleteVille.getText().toString().length() != 0){
                getLocation();
                if (latitude == -1 && MainActivity.gpsTracker.canGetLocation()){
                    latitude = MainActivity.gpsTracker.getLatitude();
                    longitude = MainActivity.gpsTracker.getLongitude();
                }
            } else {
                if (MainActivity.gpsTracker.canGetLocation()){
                    latitude = MainActivity.gpsTracker.getLatitude();
                    longitude = MainActivity.gpsTracker.getLongitude();
                }
            }
        } else {
            if (MainActivity.gpsTracker.canGetLocation()){
                latitude = MainActivity.gpsTracker.getLatitude();
                longitude = MainActivity.gpsTracker.getLongitude();
            }
        }



        // Place mode needs non-empty text; otherwise a popup is shown and no navigation happens,
        // even though coordinates were already fetched.
        if (!imageAutourDeMoi.isSelected()){
            if (autoCompleteVille.length() != 0){
                Bundle bundle = new Bundle();

                // Doubles become strings by concatenation, so 48.5 gives "48.5" and -1 gives
                // "-1.0".
                bundle.putString("lat",latitude+"");
                bundle.putString("lng",longitude+"");
                // Description and id come from the entry at positionCategorie, so entry 0 is sent
                // as well when no category is chosen.
                bundle.putString("category", MainActivity.arrayCategorie.get(positionCategorie).getDescription());
                bundle.putString("nom",editNom.getText().toString());
                bundle.putString("id",MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie());

                // The shared result and ad lists are replaced with new empty lists before the
                // results fragment is shown.
                MainActivity.arrayResultat = new ArrayList<>();
                MainActivity.arrayPublicites = new ArrayList<>();


                ((BaseActivity)getActivity()).goToFragmentWithBundle(ResultatRechercheFragment.TAG,bundle);
            } else {
                ((BaseActivity)getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("message_veuillez_choisir"));
            }
        } else {
            Bundle bundle = new Bundle();

            bundle.putString("lat",latitude+"");
            bundle.putString("lng",longitude+"");
            if (MainActivity.arrayCategorie != null){
                bundle.putString("category", MainActivity.arrayCategorie.get(positionCategorie).getDescription());
            }

            bundle.putString("nom",editNom.getText().toString());
            bundle.putString("id",MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie());

            MainActivity.arrayResultat = new ArrayList<>();
            MainActivity.arrayPublicites = new ArrayList<>();

            // In "around me" mode navigation happens only when testConnexion returns true; place
            // mode navigates without this check.
            if (((BaseActivity)getActivity()).testConnexion())
                ((BaseActivity)getActivity()).goToFragmentWithBundle(ResultatRechercheFragment.TAG,bundle);
        }
    }

}
