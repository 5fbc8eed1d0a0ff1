/*
 * Shows a form for a person's details and an establishment's details, fills it from a shared
 * search result or from the user's own establishment, checks it, and sends it to the server as a
 * new account or an update, with or without a photo. onCreateView runs the setup steps in a fixed
 * order: find the views, set localized labels and hints, attach font watchers and the category
 * spinner, pick the source record, copy it into the fields, then wire the click handler. The
 * arguments bundle picks the mode: "fromUpdate" fills the personal fields and shows the delete
 * action, otherwise a terms dialog must be accepted first. The photo to upload travels through the
 * static filePath, which is cleared on entry, set by a background download of the record's
 * thumbnail and cleared by the delete-photo button; a non-empty value selects the WithPhoto server
 * calls. Category choice is tracked in positionCategorie, where 0 is a placeholder meaning nothing
 * chosen.
 */
package com.brasalix.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.adapters.CustomArrayAdapter;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.Categorie;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.caldano.textmanager.APTextManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Form fragment whose state lives in its views plus a few flags. It reads lists held statically on
 * MainActivity (arrayCategorie, arrayResultat, arrayMagasinOfUser), and the chosen mode needs the
 * indexed entry to exist there before the view is created.
 */
public class CreationFicheFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById in initView goes through it, so
     * initView can only run after inflation.
     */
    private View view;

    /**
     * Public key for this fragment, in the same way that showCGV passes AProposFragment.TAG to
     * goToFragment.
     */
    public static String TAG = "CreationFicheFragment";

    // Element de la page
    private EditText nomPerso;
    /**
     * In update mode the personal fields are prefilled from the arguments. The mail field is then
     * disabled, so the address shown matches the mailUser later passed to delUser.
     */
    private EditText prenomPerso;
    private EditText telephonePerso;
    private EditText mailPerso;
    /**
     * Establishment fields, filled from resultat by remplirEditext and sent to the server as
     * typed.
     */
    private EditText nomEtab;
    private EditText adresseEtab;
    private EditText cpEtab;
    private EditText villeEtab;
    private EditText depEtab;
    private EditText paysEtab;
    private EditText telEtab;
    private EditText descriptionEtab;
    /**
     * Both password fields must be filled and equal before any server call; only mdpEtab's text is
     * sent, after going through Utils.toMd5.
     */
    private EditText mdpEtab;
    private EditText verifMdpEtab;
    /**
     * Clicking this clears filePath and blanks the preview, so the next submit uses a call without
     * a photo.
     */
    private FillWidthImageView imageSupprimerPhoto;
    /**
     * Clicking this opens the host activity's popupSelectPhotoForPro chooser.
     */
    private HelveticaNeueThinItalicTextview ajouterPhoto;
    /**
     * Category picker backed by MainActivity.arrayCategorie, whose first row is the placeholder.
     */
    private Spinner autoCompleteCategorie;
    /**
     * Only its selected state is used: set while a real category (position above 0) is chosen,
     * cleared on the placeholder.
     */
    private FillWidthImageView imageCategorieSuppr;
    private FillWidthImageView imageValider;
    /**
     * Made visible only in update mode by onCreateView, so deletion is offered only when mailUser
     * and mdpUser have been read.
     */
    private HelveticaNeueLightTextview supprimerCompte;
    /**
     * Record being edited: an entry of arrayResultat when opened from a search, the first entry of
     * arrayMagasinOfUser in update mode, otherwise null. Its ids, reference, lat and lng are sent
     * unchanged, since the form has no fields for them.
     */
    private Resultat resultat;
    /**
     * Same list object as MainActivity.arrayCategorie, not a copy, so the placeholder written at
     * index 0 changes the shared list too.
     */
    private ArrayList<Categorie> arrayCat;
    /**
     * Set only in update mode; lancerVerification uses it to choose between the update and add
     * calls.
     */
    private boolean update = false;
    /**
     * Read from the arguments in update mode. mailUser and mdpUser are kept for delUser; the
     * others only seed the fields.
     */
    private String nomUser;
    private String prenomUser;
    private String telUser;
    private String mailUser;
    private String mdpUser;
    /**
     * Plain text views whose text comes entirely from initContentText.
     */
    private TextView titre;
    private TextView infosPerso;
    private TextView ficheEtablissement;

    /**
     * Local path of the photo to upload; an empty string means none. Because it is static, it
     * outlives this instance and other classes can reach it, which is why initContent resets it
     * each time the view is created.
     */
    public static String filePath = "";
    /**
     * Static reference to the photo preview, reassigned by every initView call. The thumbnail is
     * shown in it, and the delete-photo button blanks it.
     */
    public static FillWidthImageView imageMessage;
    public static Bitmap bitmap;

    /**
     * Spinner index of the chosen category, changed only by onItemSelected; 0 is the placeholder
     * and fails validation. Example: choosing the third row sets 2, and the submit sends
     * arrayCategorie.get(2).getIdCategorie().
     */
    private int positionCategorie = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_creation_fiche, container, false);

        // initView must come first because every later step uses its fields. initContent must run
        // before remplirEditext, which reads the resultat it sets.
        initView();
        initContentText();
        initEditText();
        initContent();

        // Runs after initEditText, so the spinner already has its adapter when setSelection picks
        // the record's category.
        remplirEditext();
        // Click wiring comes last, once every view it refers to is assigned.
        gestionListener();

        // getArguments() must be non-null here and in initContent. A missing "fromUpdate" key
        // reads as false and selects creation mode.
        if (getArguments().getBoolean("fromUpdate")) {
            supprimerCompte.setVisibility(View.VISIBLE);

            // These setText calls run after the watchers are attached, so a non-empty value also
            // switches the field to the upright font.
            update = true;
            nomUser = getArguments().getString("nomUser");
            prenomUser = getArguments().getString("prenomUser");
            telUser = getArguments().getString("telUser");
            mailUser = getArguments().getString("mailUser");
            mdpUser = getArguments().getString("mdpUser");
            nomPerso.setText(nomUser);
            prenomPerso.setText(prenomUser);
            telephonePerso.setText(telUser);
            mailPerso.setText(mailUser);
            Log.d("DEV", "Mail " + mailUser);
            // Disabled after being filled, so the user sees the mail but cannot change it.
            mailPerso.setEnabled(false);
        } else {
            supprimerCompte.setVisibility(View.GONE);
            // In creation mode the terms dialog opens over the form at once; cancelling it leaves
            // the screen.
            showCGV();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing of its own to the bundle; only the superclass state is saved.
        super.onSaveInstanceState(outState);
    }

    // ----------------------------------------------------------
    // --------------- FUNCTIONS --------------------------------
    // ----------------------------------------------------------

    private void initView() {
        // Initialisation des element de la page
        nomPerso = (EditText) view.findViewById(R.id.edittext_creer_fiche_nom);
        // Each cast assumes the layout declares that id with the matching widget class; a mismatch
        // throws ClassCastException here.
        prenomPerso = (EditText) view.findViewById(R.id.edittext_creer_fiche_prenom);
        telephonePerso = (EditText) view.findViewById(R.id.edittext_creer_fiche_telephone);
        mailPerso = (EditText) view.findViewById(R.id.edittext_creer_fiche_mail);
        nomEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_nom_etablissent);
        adresseEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_rue);
        cpEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_cp);
        villeEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_ville);
        depEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_departement);
        paysEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_pays);
        telEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_telephone_etablissement);
        descriptionEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_description);
        mdpEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_mdp);
        verifMdpEtab = (EditText) view.findViewById(R.id.edittext_creer_fiche_mdp_verif);
        imageSupprimerPhoto = (FillWidthImageView) view.findViewById(R.id.image_creer_fiche_supprimer_photo);
        ajouterPhoto = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_creer_fiche_ajouter_photo);
        // Assigns the static preview field, so it always points at the most recently created view.
        imageMessage = (FillWidthImageView) view.findViewById(R.id.image_creer_fiche_image);
        autoCompleteCategorie = (Spinner) view.findViewById(R.id.autocomplete_creer_fiche_categorie);
        imageCategorieSuppr = (FillWidthImageView) view.findViewById(R.id.image_creer_fiche_supprimer_categorie);
        imageValider = (FillWidthImageView) view.findViewById(R.id.image_creation_fiche_valider);
        supprimerCompte = (HelveticaNeueLightTextview) view.findViewById(R.id.text_creation_compte_supprimer);

        titre = (TextView) view.findViewById(R.id.text_creer_fiche_titre);
        infosPerso = (TextView) view.findViewById(R.id.text_creer_fiche_mes_infos);
        ficheEtablissement = (TextView) view.findViewById(R.id.text_creer_fiche_fiche_etablissement);
    }

    private void initContentText() {
        // Labels and hints all come from APTextManager by key and replace any text set in the
        // layout.
        titre.setText(APTextManager.stringForKey("creation_compte_titre"));
        infosPerso.setText(APTextManager.stringForKey("creation_compte_infos_perso"));
        ficheEtablissement.setText(APTextManager.stringForKey("creation_compte_titre_bis"));
        nomPerso.setHint(APTextManager.stringForKey("creation_compte_nom"));
        prenomPerso.setHint(APTextManager.stringForKey("creation_compte_prenom"));
        telephonePerso.setHint(APTextManager.stringForKey("creation_compte_telephone"));
        // The establishment phone reuses the personal phone hint key.
        telEtab.setHint(APTextManager.stringForKey("creation_compte_telephone"));
        mailPerso.setHint(APTextManager.stringForKey("creation_compte_adresse_mail"));
        nomEtab.setHint(APTextManager.stringForKey("creation_compte_nom_enseigne"));
        adresseEtab.setHint(APTextManager.stringForKey("creation_compte_adresse"));
        cpEtab.setHint(APTextManager.stringForKey("creation_compte_code_postal"));
        villeEtab.setHint(APTextManager.stringForKey("creation_compte_ville"));
        depEtab.setHint(APTextManager.stringForKey("creation_compte_departement"));
        paysEtab.setHint(APTextManager.stringForKey("creation_compte_pays"));
        descriptionEtab.setHint(APTextManager.stringForKey("creation_compte_description"));
        // The same key supplies the password hint in both creation and update mode.
        mdpEtab.setHint(APTextManager.stringForKey("creation_compte_modifier_mdp"));
        verifMdpEtab.setHint(APTextManager.stringForKey("creation_compte_verifiacation_mdp"));
        supprimerCompte.setText(APTextManager.stringForKey("creation_compte_supprimer_le_compte"));
        ajouterPhoto.setText(APTextManager.stringForKey("saisir_message_ajouter_photo"));
    }

    private void initEditText() {

        // Each watcher below swaps the font: typeHVThinItalic while the field is empty and the
        // hint shows, typeHVThin once it holds at least one character. Example: typing "A" into an
        // empty field switches to typeHVThin, and deleting it switches back. The typefaces are
        // static MainActivity fields, so they must be loaded before text changes.
        nomPerso.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (nomPerso.getText().toString().length() == 0) {
                    nomPerso.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (nomPerso.getText().toString().length() >= 1) {
                    nomPerso.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
                }
            }

            // beforeTextChanged and afterTextChanged are empty in every watcher; only
            // onTextChanged acts.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same empty-or-not font rule for the first name.
        prenomPerso.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (prenomPerso.getText().toString().length() == 0) {
                    prenomPerso.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (prenomPerso.getText().toString().length() >= 1) {
                    prenomPerso.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        // Same font rule for the personal phone.
        telephonePerso.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (telephonePerso.getText().toString().length() == 0) {
                    telephonePerso.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (telephonePerso.getText().toString().length() >= 1) {
                    telephonePerso.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        // Same font rule for the mail field; it still fires when onCreateView fills the field in
        // update mode.
        mailPerso.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (mailPerso.getText().toString().length() == 0) {
                    mailPerso.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (mailPerso.getText().toString().length() >= 1) {
                    mailPerso.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        // The establishment fields below follow the same rule and fire when remplirEditext fills
        // them.
        nomEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (nomEtab.getText().toString().length() == 0) {
                    nomEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (nomEtab.getText().toString().length() >= 1) {
                    nomEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        adresseEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (adresseEtab.getText().toString().length() == 0) {
                    adresseEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (adresseEtab.getText().toString().length() >= 1) {
                    adresseEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        cpEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (cpEtab.getText().toString().length() == 0) {
                    cpEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (cpEtab.getText().toString().length() >= 1) {
                    cpEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        villeEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (villeEtab.getText().toString().length() == 0) {
                    villeEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (villeEtab.getText().toString().length() >= 1) {
                    villeEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        depEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (depEtab.getText().toString().length() == 0) {
                    depEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (depEtab.getText().toString().length() >= 1) {
                    depEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        paysEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (paysEtab.getText().toString().length() == 0) {
                    paysEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (paysEtab.getText().toString().length() >= 1) {
                    paysEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        telEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (telEtab.getText().toString().length() == 0) {
                    telEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (telEtab.getText().toString().length() >= 1) {
                    telEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        descriptionEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (descriptionEtab.getText().toString().length() == 0) {
                    descriptionEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (descriptionEtab.getText().toString().length() >= 1) {
                    descriptionEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        // The password fields use the same rule, so the face only shows whether something was
        // typed.
        mdpEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (mdpEtab.getText().toString().length() == 0) {
                    mdpEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (mdpEtab.getText().toString().length() >= 1) {
                    mdpEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        verifMdpEtab.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (verifMdpEtab.getText().toString().length() == 0) {
                    verifMdpEtab.setTypeface(MainActivity.typeHVThinItalic, Typeface.NORMAL);

                } else if (verifMdpEtab.getText().toString().length() >= 1) {
                    verifMdpEtab.setTypeface(MainActivity.typeHVThin, Typeface.NORMAL);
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

        // Set Autocomplete
        arrayCat = MainActivity.arrayCategorie;
        // Replaces the first entry with a placeholder whose id is "-1" and whose label is
        // localized; a null or empty list is left alone. Because it removes and then inserts, the
        // list length stays the same when this runs again on a later visit.
        if (arrayCat != null && arrayCat.size() != 0) {
            arrayCat.remove(0);
            arrayCat.add(0, new Categorie("-1", APTextManager.stringForKey("creation_compte_chosir_categoris"), ""));
        }
        // The adapter receives MainActivity.arrayCategorie, the list just edited, so the
        // placeholder shows as the first row.
        CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(),
                R.layout.item_categorie, MainActivity.arrayCategorie);
        adapter.setDropDownViewResource(R.layout.item_categorie);
        autoCompleteCategorie.setAdapter(adapter);
        autoCompleteCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Both branches store the position; only the icon's selected state differs between
                // the placeholder and a real category.
                if (pos == 0) {
                    imageCategorieSuppr.setSelected(false);
                    positionCategorie = pos;
                } else {
                    imageCategorieSuppr.setSelected(true);
                    positionCategorie = pos;
                }
            }
        });
    }

    private void initContent() {
        // Reinit the photo: a path left by an earlier screen is not this establishment's
        filePath = "";
        // fromRecherche is tested first, so it wins when both keys are present; with neither,
        // resultat stays null and the form starts empty.
        if (getArguments().getString("fromRecherche") != null) {
            // On vien de la vue détail
            int position = getArguments().getInt("position");
            // position must be a valid index into arrayResultat, or get throws.
            resultat = MainActivity.arrayResultat.get(position);
        } else if (getArguments().getBoolean("fromUpdate")) {
            // Venant de User

            resultat = MainActivity.arrayMagasinOfUser.get(0);

        }
    }

    /**
     * Copies resultat into the establishment fields and spinner, then, when the picture allows it,
     * shows the thumbnail and saves a local copy for upload.
     */
    private void remplirEditext() {

        // Without a source record every field keeps its hint and no download starts.
        if (resultat != null) {
            nomEtab.setText(resultat.getTitre());
            adresseEtab.setText(resultat.getRue());
            cpEtab.setText(resultat.getCodePostal());
            villeEtab.setText(resultat.getVille());
            depEtab.setText(resultat.getDepartement());
            paysEtab.setText(resultat.getPays());
            telEtab.setText(resultat.getTel());
            int indexPosition = 0;
            // Keeps the last index whose category id matches; with no match the selection stays at
            // 0, the placeholder. Example: if entry 4 holds the record's category id, the spinner
            // moves to row 4.
            for (int i = 0; i < MainActivity.arrayCategorie.size(); i++) {
                if (MainActivity.arrayCategorie.get(i).getIdCategorie().equals(resultat.getCategorie())) {
                    indexPosition = i;
                }
            }
            // The spinner reports the new selection through onItemSelected, which updates
            // positionCategorie, so a prefilled category can pass validation without a tap.
            autoCompleteCategorie.setSelection(indexPosition);
            descriptionEtab.setText(resultat.getDescription());


            // When the picture string contains "img=http" but none of the four extensions, the
            // empty branch leaves the preview blank and filePath empty. The test reads getPicture,
            // while the preview and the download both use getThumb.
            if (resultat.getPicture().contains("img=http") && !resultat.getPicture().contains(".jpg") && !resultat.getPicture().contains(".JPG") &&
                    !resultat.getPicture().contains(".PNG") && !resultat.getPicture().contains(".png")) {
            } else {
                // ImageLoader shows the thumbnail asynchronously; the thread below fetches the
                // same URL again to get a file for upload.
                ImageLoader.getInstance().displayImage(resultat.getThumb(), imageMessage);

                // Network and file work run off the UI thread. The form stays usable meanwhile,
                // and a submit before the copy ends sees filePath still empty and sends no photo.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            URL url = new URL(resultat.getThumb());
                            //create the new connection
                            InputStream input = url.openStream();
                            try {
                                //and write all the data out.

                                Log.d("DEV", "Url initiale " + resultat.getPicture());
                                // Default is ".jpg"; the first extension found in the thumb URL
                                // wins, checked in the order jpg, png, JPG, PNG. Example:
                                // ".../a.png" gives ".png", and a URL with none of them keeps
                                // ".jpg".
                                String fileType = ".jpg";
                                if (resultat.getThumb().contains(".jpg")) {
                                    fileType = ".jpg";
                                } else if (resultat.getThumb().contains(".png")) {
                                    fileType = ".png";
                                } else if (resultat.getThumb().contains(".JPG")) {
                                    fileType = ".JPG";
                                } else if (resultat.getThumb().contains(".PNG")) {
                                    fileType = ".PNG";
                                }

                                // The copy goes to the external storage root as myImage plus the
                                // extension, so each download overwrites the earlier file of that
                                // name.
                                File storagePath = Environment.getExternalStorageDirectory();
                                OutputStream output = new FileOutputStream(storagePath + "/myImage" + fileType);
                                try {
                                    // read returns -1 at end of stream, which ends the loop; a
                                    // zero-byte read writes nothing and continues.
                                    byte[] buffer = new byte[1024];
                                    int bytesRead = 0;
                                    while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                                        output.write(buffer, 0, bytesRead);
                                    }
                                    // Set only after the whole copy succeeds; if reading or
                                    // writing throws, filePath stays empty.
                                    filePath = storagePath + "/myImage" + fileType;
                                    Log.d("DEV", "Filepath "+filePath);
                                } finally {
                                    // The inner finally closes the file before the outer one
                                    // closes the network stream, even when the copy fails.
                                    output.close();
                                }
                            } finally {
                                input.close();
                            }


                        } catch (MalformedURLException e) {
                            // Errors are only printed; the user sees no message and a later submit
                            // goes without a photo.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * All four clickable views share one listener that dispatches on the clicked view.
     */
    private void gestionListener() {
        imageSupprimerPhoto.setOnClickListener(myClickListener);
        ajouterPhoto.setOnClickListener(myClickListener);
        imageValider.setOnClickListener(myClickListener);
        supprimerCompte.setOnClickListener(myClickListener);
    }

    /**
     * Field initializer, so the listener exists before gestionListener attaches it.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // View does not override equals, so these tests compare identity with the fields set
            // in initView.
            if (v.equals(imageSupprimerPhoto)) {
                filePath = "";
                // Clearing filePath is what drops the photo; the transparent drawable only updates
                // the preview.
                imageMessage.setImageResource(R.drawable.trans);
            } else if (v.equals(ajouterPhoto)) {
                ((BaseActivity) getActivity()).popupSelectPhotoForPro();
            } else if (v.equals(imageValider)) {

                // Nothing is sent unless every check in lancerVerification passes.
                lancerVerification();
            } else if (v.equals(supprimerCompte)) {
                // Asks for confirmation first; the server call happens only on the first choice.
                lancerSuppression();
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, showing a single popup for that
     * field. Example: an empty first name together with a malformed mail shows only the first-name
     * message. The mail format is judged by Utils.isEmailValid, and both password fields are
     * required in every mode.
     */
    private void lancerVerification() {


        // The host activity must be a BaseActivity for these popups and for the photo chooser; the
        // cast throws otherwise.
        if (nomPerso.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("creation_compte_vide_nom"));
        } else if (prenomPerso.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("creation_compte_vide_prenom"));
        } else if (telephonePerso.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_tel"));
        } else if (mailPerso.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_mail"));
        } else if (!Utils.isEmailValid(mailPerso.getText().toString())) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_mail_regex"));
        } else if (nomEtab.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("creation_compte_vide_nom_etab"));
        } else if (positionCategorie == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_categorie"));
        } else if (mdpEtab.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_mdp"));
        } else if (verifMdpEtab.getText().toString().length() == 0) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_mdp_verif"));
        } else if (!verifMdpEtab.getText().toString().equals(mdpEtab.getText().toString())) {
            ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),APTextManager.stringForKey("creation_compte_vide_mdp_identique"));
        } else {
            // Four server calls share one argument list and differ only by mode and photo. Update
            // sends resultat.getIdElement(), creation a different identifier getter of resultat.
            // The category id comes from arrayCategorie at positionCategorie, and the password
            // goes through Utils.toMd5. The calls without a photo still receive filePath, which is
            // "" in that branch. resultat must be non-null here, or its getters throw.
            if (update) {
                // MODIFICATION
                if (!filePath.equals("")) {
                    // Avec image
                    ServerRetreive.updateUserWithPhoto(getActivity(), ApplicationProject.getInstance(), nomPerso.getText().toString(), prenomPerso.getText().toString(), telephonePerso.getText().toString(),
                            mailPerso.getText().toString(), nomEtab.getText().toString(), resultat.getIdElement(),
                            resultat.getReference(), MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie(), adresseEtab.getText().toString(),
                            resultat.getLat(), resultat.getLng(), cpEtab.getText().toString(), villeEtab.getText().toString(), depEtab.getText().toString(),
                            paysEtab.getText().toString(), telEtab.getText().toString(), descriptionEtab.getText().toString(), filePath, Utils.toMd5(mdpEtab.getText().toString()));
                } else {
                    // Sans image
                    ServerRetreive.updateUser(getActivity(), ApplicationProject.getInstance(), nomPerso.getText().toString(), prenomPerso.getText().toString(), telephonePerso.getText().toString(),
                            mailPerso.getText().toString(), nomEtab.getText().toString(), resultat.getIdElement(),
                            resultat.getReference(), MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie(), adresseEtab.getText().toString(),
                            resultat.getLat(), resultat.getLng(), cpEtab.getText().toString(), villeEtab.getText().toString(), depEtab.getText().toString(),
                            paysEtab.getText().toString(), telEtab.getText().toString(), descriptionEtab.getText().toString(), filePath, Utils.toMd5(mdpEtab.getText().toString()));

                }
            } else {
               // CREATION
               if (!filePath.equals("")) {
                   // Avec image
                   ServerRetreive.addUserWithPhoto(getActivity(), ApplicationProject.getInstance(), nomPerso.getText().toString(), prenomPerso.getText().toString(), telephonePerso.getText().toString(),
                           mailPerso.getText().toString(), nomEtab.getText().toString(), resultat.getIdGooglePlace(),
                           resultat.getReference(), MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie(), adresseEtab.getText().toString(),
                           resultat.getLat(), resultat.getLng(), cpEtab.getText().toString(), villeEtab.getText().toString(), depEtab.getText().toString(),
                           paysEtab.getText().toString(), telEtab.getText().toString(), descriptionEtab.getText().toString(), filePath, Utils.toMd5(mdpEtab.getText().toString()));
               } else {
                   // Sans image
                   ServerRetreive.addUser(getActivity(), ApplicationProject.getInstance(), nomPerso.getText().toString(), prenomPerso.getText().toString(), telephonePerso.getText().toString(),
                           mailPerso.getText().toString(), nomEtab.getText().toString(), resultat.getIdGooglePlace(),
                           resultat.getReference(), MainActivity.arrayCategorie.get(positionCategorie).getIdCategorie(), adresseEtab.getText().toString(),
                           resultat.getLat(), resultat.getLng(), cpEtab.getText().toString(), villeEtab.getText().toString(), depEtab.getText().toString(),
                           paysEtab.getText().toString(), telEtab.getText().toString(), descriptionEtab.getText().toString(), filePath, Utils.toMd5(mdpEtab.getText().toString()));

               }
           }
        }
    }

    /**
     * Reached only from the delete text, which is visible only in update mode.
     */
    private void lancerSuppression() {
        ((BaseActivity) getActivity()).popUpSimpleChoix(getActivity(),
                APTextManager.stringForKey("creation_compte_supprimer_le_compte_confirmation"),
                APTextManager.stringForKey("general_oui"), APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends mailUser and mdpUser as read from the arguments, not the form, so
                        // edits to the password fields do not change what deletion uses. No action
                        // is passed for the second choice.
                        ServerRetreive.delUser(getActivity(), ApplicationProject.getInstance(), mailUser, mdpUser);
                    }
                }, null);
    }

    /**
     * Terms dialog shown only in creation mode; the user must accept it, read the terms, or leave.
     */
    private void showCGV() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(APTextManager.stringForKey("message_certifier"));
        // Cancel pops back, leaving the form before anything is sent.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APTextManager.stringForKey("general_annuler"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getActivity()).popback();
            }
        });
        // The neutral button opens AProposFragment.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,APTextManager.stringForKey("message_voir_les"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getActivity()).goToFragment(AProposFragment.TAG);
            }
        });
        // The empty listener means "yes" only closes the dialog and keeps the form.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, APTextManager.stringForKey("general_oui"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Both settings block the back key and outside taps, so one of the three buttons has to be
        // chosen.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
