/*
 * Map of hotspot shops around the user. onCreateView adds a map child fragment: on API levels up
 * to Honeycomb it reuses a SupportMapFragment found by id or replaces the container with a new
 * one; on later levels it adds a CustomMapFragment. onResume, once the map is available,
 * configures it, picks a centre, moves the camera there at zoom 12 and calls initContent, which
 * clears the markers and requests hotspots. The static majHotspot adds a marker for each shop in
 * MainActivity.arrayHotspot, using the static map and mapMagasin that onResume and initContent set
 * up.
 */
package com.brasalix.app.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.widjets.CustomMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.caldano.AppsPanel;

import java.util.HashMap;
import java.util.Map;

public class HotspotFragment extends Fragment{

	public static final String TAG = "HotspotFragment";

	private View view;

	private SupportMapFragment mapFragment;
	private int position=-1;
	/**
	 * The string "0.0" for both coordinates means no position has been found yet.
	 */
	private String longitude = "0.0";
	private String latitude = "0.0";

	/**
	 * Holds the shop names that already have a marker; only the keys are used.
	 */
	private static Map<String,String> mapMagasin;

	private static GoogleMap map;
	private static Activity activityThis;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hotspot, container, false);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			FragmentManager fm = getChildFragmentManager();
			mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.layoutConteneurMapCarteHotspot);
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance();
				fm.beginTransaction().replace(R.id.layoutConteneurMapCarteHotspot, mapFragment).commit();
			}
		} else {
			FragmentManager fm = getChildFragmentManager();
			// mapFragment is an instance field, so a new child fragment is added only the first
			// time this instance creates its view.
			if (mapFragment == null) {
				mapFragment = CustomMapFragment.newInstance();
				fm.beginTransaction().add(R.id.layoutConteneurMapCarteHotspot, mapFragment).commit();
			}
		}
		activityThis = getActivity();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If getMap returns null, nothing is configured and no hotspot request is sent on this
		// resume.
		if (mapFragment.getMap() != null) {

			map = mapFragment.getMap();
			mapFragment.getView().setDrawingCacheEnabled(false);
			mapFragment.getView().setBackgroundColor(Color.TRANSPARENT);
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);

			// Fallback chain: GPS tracker first, then AppsPanel.maLocation when
			// MainActivity.appsPanel is set. If every source gives 0.0, the camera centres on 0,0.
			if(latitude.equals("0.0") && longitude.equals("0.0")){
				latitude = ""+MainActivity.gpsTracker.getLatitude();
				longitude = ""+MainActivity.gpsTracker.getLongitude();
				if(latitude.equals("0.0") && longitude.equals("0.0"))
					if(MainActivity.appsPanel!=null)
						if(AppsPanel.maLocation!=null){
							latitude = ""+AppsPanel.maLocation.getLatitude();
							longitude = ""+AppsPanel.maLocation.getLongitude();
						}
			}
			// The coordinate strings come from double concatenation, so parseDouble reads them
			// back.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude)), 12));

			initContent();
		}
	}

	private void initContent(){
		// Reset on each resume with the map's markers, so majHotspot adds each pin once again.
		mapMagasin = new HashMap<String, String>();
		map.clear();
		// Repeats the fallback only if onResume still left both coordinates at "0.0".
		if(latitude.equals("0.0") && longitude.equals("0.0")){
			latitude = ""+MainActivity.gpsTracker.getLatitude();
			longitude = ""+MainActivity.gpsTracker.getLongitude();
			if(latitude.equals("0.0") && longitude.equals("0.0"))
				if(MainActivity.appsPanel!=null)
					if(AppsPanel.maLocation!=null){
						latitude = ""+AppsPanel.maLocation.getLatitude();
						longitude = ""+AppsPanel.maLocation.getLongitude();
					}
		}
		ServerRetreive.getHotspot(getActivity(), ApplicationProject.getInstance(),latitude,longitude);
	}

	/**
	 * Skips entries with an empty latitude. Names already in mapMagasin are skipped too, so two
	 * hotspots with the same shop name get one marker.
	 */
	public static void majHotspot(){
		for(int i=0; i<MainActivity.arrayHotspot.size();i++){
			if(!MainActivity.arrayHotspot.get(i).getLat().equals("") && !mapMagasin.containsKey(MainActivity.arrayHotspot.get(i).getNomMagasin())){
				mapMagasin.put(MainActivity.arrayHotspot.get(i).getNomMagasin(), "");
				Marker m = map.addMarker(new MarkerOptions()
				.position(new LatLng(Double.parseDouble(MainActivity.arrayHotspot.get(i).getLat()), Double.parseDouble(MainActivity.arrayHotspot.get(i).getLng())))
				.title(MainActivity.arrayHotspot.get(i).getNomMagasin()));
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.epingle_reseau_brasalix));
			}
		}
		// Each call sets a new info-window listener on the map, replacing the previous one.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				String titre = marker.getTitle();
				
				String idMagasin = "";
				
				// The tapped marker's title is matched to the first hotspot with that shop name.
				for(int i=0; i<MainActivity.arrayHotspot.size(); i++){
					if(MainActivity.arrayHotspot.get(i).getNomMagasin().equals(titre)){
						idMagasin = MainActivity.arrayHotspot.get(i).getIdMagasin();
						Log.d("DEV", "Id Magasin "+idMagasin);
						break;
					}
				}
				
				// If no name matched, idMagasin stays "" and no request is sent.
				if(!idMagasin.equals("") && activityThis!=null)
					ServerRetreive.getMagasinById(activityThis, ApplicationProject.getInstance(), idMagasin, true);
			}
		});
	}

}
