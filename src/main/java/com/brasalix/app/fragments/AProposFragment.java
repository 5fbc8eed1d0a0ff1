/*
 * About screen that inflates its layout, fills its labels with localized strings looked up by key,
 * and wires three links. The terms-of-use and terms-of-sale links open WebviewFragment with a
 * "data" argument naming the page. The contact link asks the host activity to send a mail. The
 * host must be a BaseActivity, because the click handler casts to it.
 */
package com.brasalix.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;

import fr.caldano.textmanager.APTextManager;

public class AProposFragment extends Fragment {

	public static String TAG = "AProposFragment";

	private View view;

	private HelveticaNeueThinTextview cgu,cgv,contact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because the three init steps look up children from it. They
		// run in this order because the text fill and the listeners need the fields found first.
		view = inflater.inflate(R.layout.fragment_a_propos, container, false) ;
		initView();
		initContentText();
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
		// Casts assume the layout declares these ids with the custom text view type; a different
		// type throws ClassCastException.
		cgu = (HelveticaNeueThinTextview) view.findViewById(R.id.text_a_propos_cgu);
		cgv = (HelveticaNeueThinTextview) view.findViewById(R.id.text_a_propos_cgv);
		contact = (HelveticaNeueThinTextview) view.findViewById(R.id.text_a_propos_contact);
	}

	private void initContentText(){
		cgu.setText(APTextManager.stringForKey("a_propos_cgu"));
		cgv.setText(APTextManager.stringForKey("a_propos_cgv"));
		contact.setText(APTextManager.stringForKey("a_propos_contact"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_noubliez_pas)).setText(APTextManager.stringForKey("home_noubliez_pas"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_permet)).setText(APTextManager.stringForKey("home_brasalix_permet"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_professionnel)).setText(APTextManager.stringForKey("home_professionnel"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_particulier)).setText(APTextManager.stringForKey("home_particulier"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_pour_cela)).setText(APTextManager.stringForKey("home_pour_cela"));
		((TextView)view.findViewById(R.id.text_popup_geolocalisation_accepter_notif)).setText(APTextManager.stringForKey("home_acceptez_notifications"));
	}


	private void gestionListener(){
		// One shared listener serves all three links and tells them apart by view identity.
		cgu.setOnClickListener(myClickListener);
		cgv.setOnClickListener(myClickListener);
		contact.setOnClickListener(myClickListener);

	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The two web branches differ only in the "data" value, "cgu" or "cgv"; both open
			// WebviewFragment through the host activity.
			if(v.equals(cgu)){
				Bundle b = new Bundle() ;
				b.putString("data", "cgu");
				((BaseActivity)getActivity()).goToFragmentWithBundle(WebviewFragment.TAG, b );
			}
			else if(v.equals(cgv)){
				Bundle b = new Bundle() ;
				b.putString("data", "cgv");

				((BaseActivity)getActivity()).goToFragmentWithBundle(WebviewFragment.TAG, b );
			}
			else if(v.equals(contact)){
				((BaseActivity)getActivity()).sendMail(APTextManager.stringForKey("creer_fiche_gp_mail"));
			}

		}
	};
}
