/*
 * Pro dashboard showing the first entry of MainActivity.arrayMagasinOfUser with its name, address,
 * picture and fan count. It links to message entry, info editing, the full record, a picture zoom
 * and logout. When that list is null or empty, the layout is returned with no text, listeners or
 * server calls. Creating the view resets the static message list and fires two requests through
 * ServerRetreive. majDerniersMessages later binds that list to the list view, which is held in
 * static fields shared by all instances. The host activity must be a BaseActivity.
 */
package com.brasalix.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.ZoomActivity;
import com.brasalix.app.adapters.DerniersMessagesAdapter;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.AllDerniersMessages;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueMediumTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

public class EspaceProFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = "EspaceProFragment";
    private View view;

    /**
     * Localized count suffixes, each prefixed with a space so a count such as "3" and its word
     * read with a gap. initText sets them before initContent uses them.
     */
    private String fanEnAttente, fansEnAttente, fans, fan;

    /**
     * Entry shown on screen, always index 0 of MainActivity.arrayMagasinOfUser; it stays null when
     * that list is empty.
     */
    private Resultat resultat;


    private TextView titre, derniersMessages;
    private HelveticaNeueLightTextview nomLieu, saisirMessage;
    private HelveticaNeueThinItalicTextview rue;
    private HelveticaNeueMediumTextview codePostal, nbFans;
    private ImageView image;
    /**
     * Static so majDerniersMessages can reach it without an instance. It points at the view from
     * the latest onCreateView that found an entry.
     */
    private static ListView listView;
    private HelveticaNeueThinTextview voirFiche, modifierInfos;
    private FillWidthImageView btndeconnecter, btnInfo;

    /**
     * Static message list that initAppel replaces; majDerniersMessages hands it to the adapter.
     */
    public static ArrayList<AllDerniersMessages> arrayAllDerniersMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_espace_pro, container, false);

        // Everything below reads resultat, so an absent or empty list skips all setup.
        if (MainActivity.arrayMagasinOfUser != null && MainActivity.arrayMagasinOfUser.size() != 0) {
            resultat = MainActivity.arrayMagasinOfUser.get(0);

            // Order matters: the suffixes and view lookups must come before initContent fills
            // them, and the views before listeners attach.
            initText();
            initView();
            initContent();
            initAppel();
            gestionListener();
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initText() {
        fanEnAttente = " " + APTextManager.stringForKey("recherche_resultat_fan_en_attente");
        fansEnAttente = " " + APTextManager.stringForKey("recherche_resultat_fans_en_attente");
        fans = " " + APTextManager.stringForKey("recherche_resultat_fans");
        fan = " " + APTextManager.stringForKey("recherche_resultat_fan");
    }

    private void initView() {
        nomLieu = (HelveticaNeueLightTextview) view.findViewById(R.id.text_espace_pro_nom);
        rue = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_espace_pro_rue);
        codePostal = (HelveticaNeueMediumTextview) view.findViewById(R.id.text_espace_pro_cp);
        image = (ImageView) view.findViewById(R.id.image_espace_pro_image);
        nbFans = (HelveticaNeueMediumTextview) view.findViewById(R.id.text_espace_pro_fans);

        voirFiche = (HelveticaNeueThinTextview) view.findViewById(R.id.text_espace_pro_voir_fiche);
        modifierInfos = (HelveticaNeueThinTextview) view.findViewById(R.id.text_espace_pro_modifier_fiche);
        saisirMessage = (HelveticaNeueLightTextview) view.findViewById(R.id.text_espace_pro_saisir_message);

        btnInfo = (FillWidthImageView) view.findViewById(R.id.image_espace_pro_information);
        btndeconnecter = (FillWidthImageView) view.findViewById(R.id.image_espace_pro_deconnecter);

        listView = (ListView) view.findViewById(R.id.listview_espace_pro);
        titre = (TextView) view.findViewById(R.id.text_espace_pro_title);
        derniersMessages = (TextView) view.findViewById(R.id.text_espace_pro_derniers_messages);
    }

    private void initContent() {
        titre.setText(APTextManager.stringForKey("espace_pro_titre"));
        voirFiche.setText(APTextManager.stringForKey("espace_pro_voir_fiche"));
        modifierInfos.setText(APTextManager.stringForKey("espace_pro_modifier_mes_infos"));
        saisirMessage.setText(APTextManager.stringForKey("espace_pro_saisir_un_message"));
        derniersMessages.setText(APTextManager.stringForKey("espace_pro_derniers_messages"));

        nomLieu.setText(resultat.getTitre());
        rue.setText(resultat.getRue());
        codePostal.setText(resultat.getCodePostal());
        ImageLoader.getInstance().displayImage(resultat.getPicture(), image);

        // A getBrasaLix value of "1" marks the count selected and uses the plain fan wording; any
        // other value uses the pending wording.
        if (resultat.getBrasaLix().equals("1")) {
            nbFans.setSelected(true);
            // Counts compare as strings: "0" and "1" take the singular suffix, anything else takes
            // the plural, so "12" gives "12" plus the fans text.
            if (resultat.getNbFavoris().equals("0") || resultat.getNbFavoris().equals("1")) {
                nbFans.setText(resultat.getNbFavoris() + fan);
            } else {
                nbFans.setText(resultat.getNbFavoris() + fans);
            }
        } else {
            nbFans.setSelected(false);
            if (resultat.getNbFavoris().equals("0") || resultat.getNbFavoris().equals("1")) {
                nbFans.setText(resultat.getNbFavoris() + fanEnAttente);
            } else {
                nbFans.setText(resultat.getNbFavoris() + fansEnAttente);
            }
        }

    }

    private void initAppel() {
        // The list is replaced before the requests go out, so messages from an earlier screen are
        // dropped.
        arrayAllDerniersMessages = new ArrayList<>();
        // The first request passes the element id with true, and the second passes the
        // getIdGooglePlace value; both use the activity and the application instance.
        ServerRetreive.allowToSendMessage(getActivity(), ApplicationProject.getInstance(), resultat.getIdElement(), true);
        ServerRetreive.getAllMessages(getActivity(), ApplicationProject.getInstance(), resultat.getIdGooglePlace());
    }

    private void gestionListener() {
        // All six controls share one listener, dispatched by view identity.
        btndeconnecter.setOnClickListener(myClickListener);
        btnInfo.setOnClickListener(myClickListener);
        saisirMessage.setOnClickListener(myClickListener);
        voirFiche.setOnClickListener(myClickListener);
        image.setOnClickListener(myClickListener);
        modifierInfos.setOnClickListener(myClickListener);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(btndeconnecter)) {
                ((BaseActivity) getActivity()).popUpSimpleChoix(getActivity(), APTextManager.stringForKey("message_deconnexion_comfirmation"), APTextManager.stringForKey("general_oui"), APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the flag synchronously before popback leaves the screen;
                        // the No button gets a null listener.
                        MainActivity.prefs.edit().putBoolean("pref_connexion_rester", false).commit();
                        ((BaseActivity) getActivity()).popback();
                    }
                }, null);
            } else if (v.equals(btnInfo)) {
                ((BaseActivity) getActivity()).popUpSimpleOk(getActivity(), APTextManager.stringForKey("espace_pro_information"));
            } else if (v.equals(saisirMessage)) {
                Bundle b = new Bundle();
                // SaisirMessageFragment receives the place id, the element id and the coordinates
                // as strings, all taken from resultat.
                b.putString("id", resultat.getIdGooglePlace());
                b.putString("idElement", resultat.getIdElement());
                b.putString("lat", resultat.getLat());
                b.putString("lng", resultat.getLng());
                ((BaseActivity) getActivity()).goToFragmentWithBundle(SaisirMessageFragment.TAG, b);
            } else if (v.equals(modifierInfos)) {
                Bundle b = new Bundle();
                b.putBoolean("fromUpdate", true);
                // The edit form is prefilled from the first entry of MainActivity.arrayUsers,
                // which must be non-empty. fromUpdate and position 0 go with the user fields.
                b.putString("nomUser", MainActivity.arrayUsers.get(0).getLastName());
                b.putString("prenomUser", MainActivity.arrayUsers.get(0).getFirstName());
                b.putString("telUser", MainActivity.arrayUsers.get(0).getTel());
                b.putString("mailUser", MainActivity.arrayUsers.get(0).getEmail());
                b.putString("mdpUser", MainActivity.arrayUsers.get(0).getMdp());
                b.putInt("position", 0);
                ((BaseActivity) getActivity()).goToFragmentWithBundle(CreationFicheFragment.TAG, b);
            } else if (v.equals(voirFiche)) {
                Bundle b = new Bundle();
                // The detail screen gets index 0, matching the entry shown here.
                b.putInt("positionEspacePro", 0);
                ((BaseActivity) getActivity()).goToFragmentWithBundle(ResultatDetailFragment.TAG, b);
            } else if (v.equals(image)) {
                Intent i = new Intent();
                i.setClass(getActivity(), ZoomActivity.class);
                i.putExtra("url", resultat.getPicture());
                // CLEAR_TOP: if a ZoomActivity is already in the task, the activities above it are
                // closed instead of a new copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The zoom opens only for a non-empty picture URL, though the Intent is built
                // either way.
                if (!resultat.getPicture().equals("")) {
                    getActivity().startActivity(i);
                }
            }
        }
    };

    /**
     * Item clicks have no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Replaced by a new adapter on every majDerniersMessages call.
     */
    private static DerniersMessagesAdapter adapter;

    public static void majDerniersMessages(Activity context) {
        // Needs listView set by an earlier onCreateView that found an entry, or the next line
        // throws. It reads the static list as it is at call time, so the list should be filled
        // before this call.
        adapter = new DerniersMessagesAdapter(context, arrayAllDerniersMessages);
        listView.setAdapter(adapter);
    }

}
