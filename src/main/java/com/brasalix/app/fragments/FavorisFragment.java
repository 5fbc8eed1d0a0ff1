/*
 * Shows the favourites list, grouped under category separator rows and followed by a section of
 * unread hotspot items. When its view is created it binds the views, resets the separator maps,
 * opens a loading dialog and sends ServerRetreive requests for unread messages, unread hotspots
 * and favourites. The list itself is built only by the static majListview. That method reads
 * MainActivity.arrayResultatFavoris, mapHotspotUnread and arrayHotspotUnread and writes to the
 * static listView, noFavoris and activityThis, so onCreateView must have run first. The three
 * public static maps are replaced with new ones on each build.
 */
package com.brasalix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.adapters.FavorisAdapter;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;

import fr.caldano.textmanager.APTextManager;

import java.util.HashMap;
import java.util.Map;

public class FavorisFragment extends Fragment{

	public static String TAG = "FavorisFragment";

	private View view;

	/**
	 * All three maps are keyed by category name: mapSeparateur holds the item count,
	 * mapPositionSeparateur holds the 1-based index of the category's first favourite, and
	 * mapSeparateurIsVisible holds a flag that always starts false.
	 */
	public static HashMap<String, Integer> mapSeparateur;
	public static HashMap<String, Boolean> mapSeparateurIsVisible;
	public static HashMap<String, Integer> mapPositionSeparateur;
	private static FavorisAdapter adapter;
	private static ListView listView;
	/**
	 * Static so that the static majListview can build its adapter without a fragment instance; it
	 * is set in onCreateView.
	 */
	private static Activity activityThis;
	public static RelativeLayout layoutAll;
	public static Dialog dialogChargement;

	private static HelveticaNeueLightTextview noFavoris;

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_favoris, container, false);
		activityThis = getActivity();
		// initView must run before initContent, because initContent uses the noFavoris and
		// listView fields that initView fills.
		initView();
		initContent();
		gestionListener();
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

	private void initView(){
		layoutAll = (RelativeLayout) view.findViewById(R.id.layout_favoris);
		listView = (ListView)view.findViewById(R.id.listview_favoris);
		noFavoris = (HelveticaNeueLightTextview)view.findViewById(R.id.text_favoris_rien);
	}

	private void initContent(){
		noFavoris.setText(APTextManager.stringForKey("text_favoris_rien"));
		// Hidden until majListview finds that there is nothing to show.
		noFavoris.setVisibility(View.INVISIBLE);

		mapSeparateur = new HashMap<String, Integer>();
		mapPositionSeparateur = new HashMap<String, Integer>();
		mapSeparateurIsVisible = new HashMap<String, Boolean>();
		// The loading dialog is shown before any of the three requests is sent.
		showChargement(listView);
		ServerRetreive.getMessageUnread(getActivity(), ApplicationProject.getInstance());
		ServerRetreive.getHotspotUnread(getActivity(), ApplicationProject.getInstance());
		ServerRetreive.getFavoris(getActivity(), ApplicationProject.getInstance());
	}

	private void gestionListener(){

	}

	/**
	 * Hides layoutAll, makes myView visible and builds a title-less loading dialog with localized
	 * text. It then asks ServerRetreive for a publicity image for the current GPS position,
	 * passing the dialog's ImageView and myView.
	 */
	public void showChargement(View myView){
		layoutAll.setVisibility(View.GONE);
		myView.setVisibility(View.VISIBLE);

		dialogChargement = new Dialog(getActivity(),R.style.Dialog_Recherche);
		dialogChargement.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogChargement.setContentView(R.layout.layout_progress_recherche);

		TextView textChargement = (TextView)dialogChargement.findViewById(R.id.text_progress_recherche_en_cours);
		textChargement.setText(APTextManager.stringForKey("general_loading_long"));
		
		ImageView image = (ImageView)dialogChargement.findViewById(R.id.image_popup_recherche);
		// The coordinates are turned into strings by concatenating them with "".
		ServerRetreive.getPublicity(
				getActivity(), ApplicationProject.getInstance(),
				""+MainActivity.gpsTracker.getLatitude(), ""+MainActivity.gpsTracker.getLongitude(),
				"","","","",image, myView);
		
		dialogChargement.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// size()-1>=1 means at least two entries, so the first entry is never removed:
				// with 3 entries index 2 is dropped, with 1 entry nothing is. The back stack is
				// popped in both cases.
				if(BaseActivity.arrayFragment.size()-1>=1)
					BaseActivity.arrayFragment.remove(BaseActivity.arrayFragment.size()-1);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		dialogChargement.show();
	}

	public static void majListview(){
		mapSeparateur = new HashMap<String, Integer>();
		mapPositionSeparateur = new HashMap<String, Integer>();
		mapSeparateurIsVisible = new HashMap<String, Boolean>();
		adapter = new FavorisAdapter(activityThis);

		// First pass: for A, A, B it gives mapSeparateur {A:2, B:1} and mapPositionSeparateur
		// {A:1, B:3}.
		if(MainActivity.arrayResultatFavoris!=null && MainActivity.arrayResultatFavoris.size()!=0){
			for(int i=0;i<MainActivity.arrayResultatFavoris.size();i++){
				if(mapSeparateur.get(MainActivity.arrayResultatFavoris.get(i).getNomCategorie())==null){
					mapSeparateur.put(MainActivity.arrayResultatFavoris.get(i).getNomCategorie(), 1);
					mapPositionSeparateur.put(MainActivity.arrayResultatFavoris.get(i).getNomCategorie(), i+1);
					mapSeparateurIsVisible.put(MainActivity.arrayResultatFavoris.get(i).getNomCategorie(), false);
				}
				else{
					mapSeparateur.put(MainActivity.arrayResultatFavoris.get(i).getNomCategorie(), mapSeparateur.get(MainActivity.arrayResultatFavoris.get(i).getNomCategorie())+1);
				}
			}

			for(Map.Entry e :mapPositionSeparateur.entrySet())
				Log.d("DEV",e.getKey()+" "+e.getValue());

			// "ttt" only makes the first item differ from the starting value. A separator is added
			// each time the category changes from the previous item, so A, B, A yields two A
			// separators.
			String category= "ttt";
			for (int i=0;i<MainActivity.arrayResultatFavoris.size();i++){
				if(!category.equals(MainActivity.arrayResultatFavoris.get(i).getNomCategorie())){
					category = MainActivity.arrayResultatFavoris.get(i).getNomCategorie();
					adapter.addSeparatorItem(MainActivity.arrayResultatFavoris.get(i).getNomCategorie());
				}
				adapter.addItem(MainActivity.arrayResultatFavoris.get(i));
			}
		}
		
		// The section is added when mapHotspotUnread is non-empty. Its count starts at 0 and grows
		// by one for each arrayHotspotUnread item, and each item is relabelled with the localized
		// hotspot category.
		if(MainActivity.mapHotspotUnread.size()!=0){
			String categorie = APTextManager.stringForKey("hotspot_hotspot");
			adapter.addSeparatorItem(categorie);
			mapSeparateurIsVisible.put(categorie, false);
			mapSeparateur.put(categorie, 0);
			for(int i=0; i<MainActivity.arrayHotspotUnread.size(); i++){
				mapSeparateur.put(categorie, mapSeparateur.get(categorie)+1);
				MainActivity.arrayHotspotUnread.get(i).setNomCategorie(APTextManager.stringForKey("hotspot_hotspot"));
				adapter.addItem(MainActivity.arrayHotspotUnread.get(i));
			}
		}

		// The empty-state text shows only when no favourites category and no hotspot section were
		// recorded.
		noFavoris.setVisibility(mapSeparateur.size()==0 ? View.VISIBLE : View.INVISIBLE);

		// A new adapter replaces the previous one on each call.
		listView.setAdapter(adapter);



	}
}
