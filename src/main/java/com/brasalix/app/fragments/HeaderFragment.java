/*
 * Header bar with a menu button and a notification counter. The menu image toggles the slide menu.
 * The notification image shows the content and navigates to FavorisFragment. While the fragment
 * lives, a timer posts majNotif to the UI thread every 2 seconds, and majNotif shows the static
 * nombreNotif in textNotif or hides the text when it is zero. This class never changes nombreNotif
 * from its initial 0.
 */
package com.brasalix.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.widjets.FillWidthImageView;

import java.util.Timer;
import java.util.TimerTask;

public class HeaderFragment extends Fragment {

	public static String TAG = "HeaderFragment";

	private View header;

	private FillWidthImageView imageMenu;
	private FillWidthImageView imageNotif;
	public static TextView textNotif;
	
	private Timer pushTimer; // Rafraîchit le compteur de notifications
	/**
	 * Public static so that other code can set the count that the next timer tick displays.
	 */
	public static int nombreNotif = 0;

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(imageMenu))
				MainActivity.menuSlide.toggle();
			else if(v.equals(imageNotif)){
				MainActivity.menuSlide.showContent();
				((BaseActivity) getActivity()).goToFragment(FavorisFragment.TAG);
			}
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		header = inflater.inflate(R.layout.fragment_header, container, false);
		initView();
		gestionListener();
		// Cancels any earlier timer so that creating the view again on the same instance does not
		// leave two timers ticking.
		if(pushTimer!=null)
			pushTimer.cancel();
		pushTimer = new Timer();
		// First tick at delay 0, then every 2000 ms.
		pushTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// If the fragment is detached between ticks, getActivity() returns null and the
				// tick does nothing.
				Activity activity = getActivity();
				if(activity!=null)
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							majNotif();
						}
					});
			}
		}, 0, 2000);

		return header;
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer started in onCreateView.
		pushTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for the notification count once the activity exists.
		ServerRetreive.getNotif(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView(){
		imageMenu = (FillWidthImageView)header.findViewById(R.id.image_header_menu);
		imageNotif = (FillWidthImageView)header.findViewById(R.id.image_header_message);
		textNotif = (TextView)header.findViewById(R.id.text_header_nombre_message);
	}

	private void gestionListener(){
		imageMenu.setOnClickListener(myClickListener);
		imageNotif.setOnClickListener(myClickListener);
	}
	
	/**
	 * Static, so it updates the static textNotif, which is the view bound by the most recent
	 * onCreateView.
	 */
	private static void majNotif(){
		
		if(nombreNotif!=0){
			textNotif.setVisibility(View.VISIBLE);
			textNotif.setText(""+nombreNotif);
		}
		else
			textNotif.setVisibility(View.INVISIBLE);
	}
	
}
