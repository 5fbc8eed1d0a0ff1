/*
 * Home screen with three text buttons. The search and create-account buttons navigate to
 * RechercheFragment and RechercheProFragment only once MainActivity.arrayCategorie holds more than
 * one entry. Until then, a key-blocking loading dialog appears and a 15-second CountDownTimer
 * checks every 500 ms; it navigates and closes the dialog once the categories arrive. When the
 * countdown ends, it closes the dialog if no navigation happened and calls testConnexion. The
 * third button goes straight to ProConnexionFragment, and the scroll view consumes every touch.
 */
package com.brasalix.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;

import fr.caldano.textmanager.APTextManager;

public class HomeFragment extends Fragment{

	public static String TAG = "HomeFragment";

	private View home;

	private ScrollView scrollview;

	private HelveticaNeueLightTextview textJeCherche;
	private HelveticaNeueLightTextview textCreerCompte;
	private HelveticaNeueLightTextview textAccesCompte;
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(textJeCherche)){
				// A size of one or less is treated as categories not yet loaded.
				if(MainActivity.arrayCategorie.size()<=1){
					final Dialog dialog = new Dialog(getActivity(),R.style.Dialog_Chargement);
					dialog.setContentView(R.layout.layout_progress);

					TextView textDialog = (TextView)dialog.findViewById(R.id.textViewLoading);
					textDialog.setText(APTextManager.stringForKey("general_connexion_lente"));

					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
							// Returning true consumes every key, so Back cannot dismiss the
							// dialog.
							return true;
						}
					});

					dialog.show();


					// 15000 ms at a 500 ms interval gives up to 30 checks.
					CountDownTimer cd = new CountDownTimer(15000,500) {
						// Ticks keep coming after navigation, so this flag stops a second
						// goToFragment call.
						boolean go = false;

						@Override
						public void onTick(long millisUntilFinished) {
							if(!go){
								if(MainActivity.arrayCategorie.size()>1 && getActivity()!=null){
									go = true;
									((BaseActivity) getActivity()).goToFragment(RechercheFragment.TAG);
									dialog.dismiss();
								}
							}
						}

						@Override
						public void onFinish() {
							if(!go)
								dialog.dismiss();
							// testConnexion runs when the countdown ends whether or not navigation
							// happened, as long as the fragment is still attached.
							if(getActivity()!=null)
								((BaseActivity) getActivity()).testConnexion();
						}
					};
					cd.start();
				}else
					((BaseActivity) getActivity()).goToFragment(RechercheFragment.TAG);
			}
			else if(v.equals(textCreerCompte))
				if(MainActivity.arrayCategorie.size()<=1){
					final Dialog dialog = new Dialog(getActivity(),R.style.Dialog_Chargement);
					dialog.setContentView(R.layout.layout_progress);

					TextView textDialog = (TextView)dialog.findViewById(R.id.textViewLoading);
					textDialog.setText(APTextManager.stringForKey("general_connexion_lente"));

					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
							return true;
						}
					});

					dialog.show();


					CountDownTimer cd = new CountDownTimer(15000,500) {
						boolean go = false;

						@Override
						public void onTick(long millisUntilFinished) {
							if(!go){
								if(MainActivity.arrayCategorie.size()>1 && getActivity()!=null){
									go = true;
									((BaseActivity) getActivity()).goToFragment(RechercheProFragment.TAG);
									dialog.dismiss();
								}
							}
						}

						@Override
						public void onFinish() {
							if(!go)
								dialog.dismiss();
							if(getActivity()!=null)
								((BaseActivity) getActivity()).testConnexion();
						}
					};
					cd.start();
				}else
					((BaseActivity) getActivity()).goToFragment(RechercheProFragment.TAG);
			else if(v.equals(textAccesCompte))
				((BaseActivity) getActivity()).goToFragment(ProConnexionFragment.TAG);
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		home = inflater.inflate(R.layout.fragment_home, container, false);
		initViews();
		initContent();
		gestionListener();
		return home;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the tutorial dialog is requested from BaseActivity.
		home.setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).getDialogTuto();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews(){

		scrollview = (ScrollView)home.findViewById(R.id.scrollview_home);

		textJeCherche = (HelveticaNeueLightTextview)home.findViewById(R.id.text_home_cherche_commerce);
		textCreerCompte = (HelveticaNeueLightTextview)home.findViewById(R.id.text_home_creer_compte);
		textAccesCompte = (HelveticaNeueLightTextview)home.findViewById(R.id.text_home_acces_commercant);

		scrollview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes all touch events, so the scroll view never scrolls from
				// a touch.
				return true;
			}
		});
	}

	private void initContent(){
		textJeCherche.setText(APTextManager.stringForKey("home_je_cherche"));
		textCreerCompte.setText(APTextManager.stringForKey("home_creer_compte"));
		textAccesCompte.setText(APTextManager.stringForKey("home_acces_compte"));

	}

	private void gestionListener(){

		textAccesCompte.setOnClickListener(myClickListener);
		textCreerCompte.setOnClickListener(myClickListener);
		textJeCherche.setOnClickListener(myClickListener);
	}

}
