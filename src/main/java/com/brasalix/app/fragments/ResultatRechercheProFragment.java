/*
 * Lists the results of a professional search and opens a selected entry in CreationFicheFragment,
 * marked with "fromRecherche" set to "Pro". onCreateView takes the search criteria from the
 * arguments and attaches an adapter over MainActivity.arrayResultat. onActivityCreated shows a
 * loading dialog and calls ServerRetreive.getRechercheProRequest, and pull-to-refresh and
 * load-more call the same request again. The static token and flags are cleared in onPause and
 * restored in onResume from the last loaded result. The saveState field, filled when the view is
 * destroyed, keeps a view rebuilt from the back stack from searching again.
 */
package com.brasalix.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.adapters.RechercheAdapter;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import fr.caldano.AppsPanel;
import fr.caldano.textmanager.APTextManager;

public class ResultatRechercheProFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	/** The tag. */
	public static String TAG = "ResultatRechercheProFragment";
	
	/** The my click listener. */
	private View.OnClickListener myClickListener;
	
	/** The my list view. */
	public static PullAndLoadListView myListView;
	
	/** The first load. */
	//Booleenne de première connexion;
	public static Boolean firstLoad = true;
	
	/** The is refreshing. */
	public static Boolean isRefreshing = false;
	
	/** The should reload. */
	public static Boolean shouldReload = true;
	
	/** The token. */
	public static String token = "0";
	
	/** The is token int. */
	public static Boolean isTokenInt = true;
	
	/** The save token. */
	public static String saveToken = "0";
	
	/** The latitude. */
	//Coordonnees GPS
	private String latitude = "";
	
	/** The longitude. */
	private String longitude = "";
	
	/** The id. */
	private String id = "";
	
	/** The category. */
	private String category = "";
	
	/** The nom. */
	private String nom = "";
	
	/** The view. */
	private View view;
	
	/** The btn map. */
	public static ImageView btnMap;	
	
	/** The dialog chargement. */
	private Dialog dialogChargement;
	
	/** The adapter. */
	public static RechercheAdapter adapter;
	
	/** The layout all. */
	public static RelativeLayout layoutAll;
	
	/**
	 * Null until the first onDestroyView. When it is non-null, onActivityCreated skips the loading
	 * dialog and the request, and initContent takes the paging token from it.
	 */
	private Bundle saveState;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// This file inflates its own layout and uses the "_pro" view ids below, so its views are
		// separate from those of the plain search screen.
		view = inflater.inflate(R.layout.fragment_resultat_recherche_pro,container, false);
		
		//Récuperation des bundle
		Bundle args = getArguments(); 
		// Each key is optional; when one is absent, the field keeps its "" default and is sent to
		// the server as it is.
		if(args != null && args.containsKey("nom")) nom = args.getString("nom");
		if(args != null && args.containsKey("lat")) latitude = args.getString("lat");
		if(args != null && args.containsKey("lng")) longitude = args.getString("lng");
		if(args != null && args.containsKey("category")) category = args.getString("category");
		if(args != null && args.containsKey("id")) id = args.getString("id");
		
		// Order matters: initContent and gestionListener use btnMap and myListView, which are set
		// only by initView.
		initView();
		initContent();
		gestionListener();

		return view;
	}
	
	/**
	 * Only the superclass state is saved; the paging token is kept in the saveState field for as
	 * long as this instance lives.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Inits the view.
	 */
	private void initView(){
		layoutAll = (RelativeLayout)view.findViewById(R.id.layout_resultat_recherche_pro);
		myListView = (PullAndLoadListView)view.findViewById(R.id.listview_resultat_recherche_pro);
		btnMap = (ImageView)view.findViewById(R.id.image_resultat_recherche_pro_map);
	}
	private void gestionListener(){
		myClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.equals(btnMap)){
					((BaseActivity)getActivity()).goToFragmentWithBundle(MapFragment.TAG, null);
				}
			}
		};
		btnMap.setOnClickListener(myClickListener);
	}
	
	/**
	 * Inits the content.
	 */
	private void initContent(){
		// The button appears at once when earlier results exist; onActivityCreated hides it before
		// a fresh request.
		if(MainActivity.arrayResultat.size() != 0) btnMap.setVisibility(View.VISIBLE);
		if(this.saveState != null){
			if(saveState.get("token") != null){
				token = saveState.getString("token");
				saveToken = saveState.getString("token");
				try{
					// Used only as a test: a token such as "40" leaves isTokenInt true, while
					// "x40" throws and sets it to false.
					Integer.parseInt(token);
					isTokenInt = true;
				}catch(NumberFormatException e){
					isTokenInt = false;
				}
			}
		}		
		// The adapter holds the shared list, not a copy, so refresh and load-more change what it
		// shows once notifyDataSetChanged runs.
		adapter = new RechercheAdapter(getActivity(), MainActivity.arrayResultat);
		myListView.setAdapter(adapter);
	}
	
	@Override
	public void onDestroyView() {
		Log.d("DEV", "destroyView");
		super.onDestroyView();
		// A dialog still on screen is closed with the view, as the view it covers goes away.
		if(dialogChargement != null) dialogChargement.dismiss();
		this.saveState = saveState();
	}
	
	private Bundle saveState() {  
	 /* called from onDestroyView() */
	 Bundle state = new Bundle();
	 state.putBoolean("todetail", true);
	 // The token of the last result is kept, for example element 4 of a five-result list; with no
	 // results the current saveToken is stored instead.
	 if(MainActivity.arrayResultat.size() != 0) state.putString("token", MainActivity.arrayResultat.get(MainActivity.arrayResultat.size()-1).getToken());
	 else state.putString("token", saveToken);
	 state.putBoolean("isint", isTokenInt);
	 return state;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first request runs only for a view built for the first time; the listeners below are
		// attached again on each rebuild.
		if(this.saveState == null){
			// The dialog is created before the request, because the request receives it and is
			// expected to close it.
			showChargement(myListView);
			
			initEtat();
			if(((BaseActivity)this.getActivity()).testConnexion()){					
				btnMap.setVisibility(View.GONE);
				
				// Only an exact "0.0" pair triggers the fallback: first the GPS tracker, then
				// AppsPanel.maLocation when the tracker also returns 0.0 for both values.
				if(latitude.equals("0.0") && longitude.equals("0.0")){
					latitude = ""+MainActivity.gpsTracker.getLatitude();
					longitude = ""+MainActivity.gpsTracker.getLongitude();
					if(latitude.equals("0.0") && longitude.equals("0.0")){
						if(MainActivity.appsPanel != null && AppsPanel.maLocation != null){
							latitude = ""+AppsPanel.maLocation.getLatitude();
							longitude = ""+AppsPanel.maLocation.getLongitude();
						}
					}
				}
				
				// The request receives the dialog and the list, so it can close the dialog and
				// update the list.
				ServerRetreive.getRechercheProRequest(getActivity(), ApplicationProject.getInstance(), latitude, longitude, category, id, nom, dialogChargement, myListView);
				
			}else{
				// No request is sent: nothing else would close the dialog and show the list
				dialogChargement.dismiss();
				layoutAll.setVisibility(View.VISIBLE);
				myListView.setVisibility(View.VISIBLE);
			}
		}
		
		myListView.setOnItemClickListener(this);
		myListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The token goes back to "0" and the shared list is emptied before the request, so
				// the first page replaces all earlier results.
				initEtat();
				saveToken = "0";
				MainActivity.arrayResultat.clear();
				adapter.notifyDataSetChanged();
				isRefreshing = true;
				shouldReload = true;
				
				if(latitude.equals("0.0") && longitude.equals("0.0")){
					latitude = ""+MainActivity.gpsTracker.getLatitude();
					longitude = ""+MainActivity.gpsTracker.getLongitude();
					if(latitude.equals("0.0") && longitude.equals("0.0")){
						if(MainActivity.appsPanel != null && AppsPanel.maLocation != null){
							latitude = ""+AppsPanel.maLocation.getLatitude();
							longitude = ""+AppsPanel.maLocation.getLongitude();
						}
					}
				}
				
				ServerRetreive.getRechercheProRequest(getActivity(), ApplicationProject.getInstance(), latitude, longitude, category, id, nom, dialogChargement, myListView);
				
			}
		});
		
		myListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				Log.d("TOKEN", token);
				// An empty token means there is nothing more to load: the progress bar is hidden
				// and the method returns.
				if(token.equals("")){
					myListView.shouldProgressBarBeVisible(false);
					return;
				}
				// While shouldReload is false, load-more only hides the progress bar; onRefresh
				// and onPause set it back to true.
				if(shouldReload){	
					if(latitude.equals("0.0") && longitude.equals("0.0")){
						latitude = ""+MainActivity.gpsTracker.getLatitude();
						longitude = ""+MainActivity.gpsTracker.getLongitude();
						if(latitude.equals("0.0") && longitude.equals("0.0")){
							if(MainActivity.appsPanel != null && AppsPanel.maLocation != null){
								latitude = ""+AppsPanel.maLocation.getLatitude();
								longitude = ""+AppsPanel.maLocation.getLongitude();
							}
						}
					}
					
					ServerRetreive.getRechercheProRequest(getActivity(), ApplicationProject.getInstance(), latitude, longitude, category, id, nom, dialogChargement, myListView);
					
					
				}else{
					myListView.shouldProgressBarBeVisible(false);
				}
				
				
			}
		});	
	}
	
	/**
	 * Inits the etat.
	 */
	private void initEtat(){
		token = "0";
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Bundle bundle = new Bundle();
		// A tap on position 0 does nothing; position 5, for example, opens the entry at index 4.
		if(position-1 >= 0){
			bundle.putString("fromRecherche", "Pro");
			bundle.putInt("position", position-1);
			((BaseActivity)this.getActivity()).goToFragmentWithBundle(CreationFicheFragment.TAG, bundle);
		}
		
	}
	/**
	 * Show chargement.
	 */
	public void showChargement(View myView){
	
		layoutAll.setVisibility(View.GONE);
		myView.setVisibility(View.GONE);
		
		dialogChargement = new Dialog(getActivity(),R.style.Dialog_Recherche);
		dialogChargement.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogChargement.setContentView(R.layout.layout_progress_recherche);
		
		TextView textChargement = (TextView)dialogChargement.findViewById(R.id.text_progress_recherche_en_cours);
		textChargement.setText(APTextManager.stringForKey("recherche_en_cours"));
		
		ImageView image = (ImageView)dialogChargement.findViewById(R.id.image_popup_recherche);
		// The search coordinates here are still the raw argument values, because the location
		// fallback runs only after this method returns.
		ServerRetreive.getPublicity(getActivity(), ApplicationProject.getInstance(), ""+MainActivity.gpsTracker.getLatitude(), ""+MainActivity.gpsTracker.getLongitude(), category, latitude, longitude, nom, image, myView);
		
		dialogChargement.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogChargement.dismiss();
						// The entry is removed only when the list holds at least two, so the first
						// entry always stays.
						if(BaseActivity.arrayFragment.size()-1 >= 1) BaseActivity.arrayFragment.remove(BaseActivity.arrayFragment.size()-1);
						getActivity().getSupportFragmentManager().popBackStack();
			        }
					// Returning true for every key means the dialog consumes all key events while
					// it is shown.
					return true;
				}
			});
		dialogChargement.show();
	
	}
	
	@Override
	public void onPause() {
		
		// The statics are shared by every instance of this class, so they are reset here before
		// another instance uses them.
		firstLoad = true;
		isRefreshing = false;
		shouldReload = true;
		token = "0";
		isTokenInt = true;
		saveToken = "0";
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause reset the paging token: the next load-more goes on from the last loaded result,
		// as after a return from the back stack.
		if(MainActivity.arrayResultat.size() != 0){
			// The token of the last loaded result replaces the "0" set in onPause, so a later
			// load-more asks for the results that follow it.
			token = MainActivity.arrayResultat.get(MainActivity.arrayResultat.size()-1).getToken();
			saveToken = token;
		}
	}

}
