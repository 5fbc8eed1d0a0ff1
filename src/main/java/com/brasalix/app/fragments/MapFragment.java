/*
 * Shows search results as pins on a map held in a child map fragment. It shows either every result
 * in MainActivity.arrayResultat around the user's location, or a single result centred on its own
 * coordinates. onCreateView attaches the map fragment and reads the arguments, which may replace
 * the shared static result list with a one-element list. onResume then rebuilds every marker and
 * the info-window click action each time the fragment comes back. Each marker is stored on its
 * result so that a click can be traced back to a list index.
 */
package com.brasalix.app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.widjets.CustomMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.caldano.AppsPanel;
import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

public class MapFragment extends Fragment {

	public static final String TAG="MapFragment";
	private GoogleMap map; 
	private SupportMapFragment mapFragment;	
	private View view;
	/**
	 * Index into MainActivity.arrayResultat of the one result to show; -1 means show every result.
	 */
	private int position=-1;
	/**
	 * Kept as strings so that "0.0" doubles as the not-yet-known value; both start there and
	 * onResume fills them only while both still equal it.
	 */
	private String latitude="0.0";
	private String longitude="0.0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_map, container, false);
			
		FragmentManager fmMap;
		
		//Si la version d'androiod est inf ou égal à HONEYCOMB
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			fmMap = getChildFragmentManager();
			mapFragment = (SupportMapFragment) fmMap.findFragmentById(R.id.layoutConteneurMapCarte);
			if (mapFragment==null) {
				mapFragment = SupportMapFragment.newInstance();
				fmMap.beginTransaction().replace(
						R.id.layoutConteneurMapCarte, mapFragment).commit();
			}
		} else {
			fmMap = this.getChildFragmentManager();
			// Tests the field rather than the child manager, so a map fragment kept from an
			// earlier view of this same instance is not added again.
			if (mapFragment==null) {
				mapFragment=CustomMapFragment.newInstance();			
				fmMap.beginTransaction().add(R.id.layoutConteneurMapCarte,mapFragment).commit();
			}
		}
		
		// Keys are tested in this order and only the first one present is used; each value is a
		// decimal string, so a non-numeric one makes Integer.parseInt throw.
		if (getArguments()!=null) {
			if (getArguments().getString("position")!=null) {
				position=Integer.parseInt(getArguments().getString("position"));
			} else if (getArguments().getString("positionEspacePro")!=null) {
				position=0;
				// Replaces the shared static list, so anything reading MainActivity.arrayResultat
				// afterwards sees only this one entry, which position 0 then points at.
				MainActivity.arrayResultat=new ArrayList<>();
				MainActivity.arrayResultat.add(MainActivity.arrayMagasinOfUser.get(Integer.parseInt(getArguments().getString("positionEspacePro"))));
			} else if (getArguments().getString("positionFavoris")!=null) {
				position=0;
				MainActivity.arrayResultat=new ArrayList<>();
				MainActivity.arrayResultat.add(ResultatDetailFragment.resultat);
			}
		}
		
		return view;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		// getMap() gives null until the map is available; in that case nothing below runs and no
		// markers are drawn on this resume.
		if (mapFragment.getMap()!=null){
			map=mapFragment.getMap();
			mapFragment.getView().setDrawingCacheEnabled(false);
			mapFragment.getView().setBackgroundColor(Color.TRANSPARENT);

			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);	

			Log.d("DEV", "lat "+MainActivity.gpsTracker.getLatitude());
			
			// A zero double concatenated with "" prints as "0.0", so a tracker without a fix
			// leaves both strings unchanged and the AppsPanel location is tried next. Once a
			// non-zero pair is stored, for example "45.76" and "4.83", it is kept on later
			// resumes.
			if (latitude.equals("0.0") && longitude.equals("0.0")) {
				latitude=MainActivity.gpsTracker.getLatitude()+"";
				longitude=MainActivity.gpsTracker.getLongitude()+"";

				if (latitude.equals("0.0") && longitude.equals("0.0") && MainActivity.appsPanel!=null && AppsPanel.maLocation!=null) {
					latitude=AppsPanel.maLocation.getLatitude()+"";
					longitude=AppsPanel.maLocation.getLongitude()+"";
				}
			}	
			
			// Clearing first stops repeated resumes from stacking duplicate markers, since all of
			// them are added again below.
			map.clear();
			if (position==-1) {			
				// Zoom 15 centred on the user; if no source gave a fix, this is the point 0,0.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 15));

				for(int i=0;i<MainActivity.arrayResultat.size();i++){				
					// Results with an empty latitude get no pin; any other latitude and longitude
					// must parse as doubles.
					if (!MainActivity.arrayResultat.get(i).getLat().equals("")) {
						// A BrasaLix value of exactly "1" selects the network pin; any other value
						// selects the plain pin.
						if(MainActivity.arrayResultat.get(i).getBrasaLix().equals("1")){
							Marker m=map.addMarker(new MarkerOptions()
							.position(new LatLng(Double.parseDouble(MainActivity.arrayResultat.get(i).getLat()), Double.parseDouble(MainActivity.arrayResultat.get(i).getLng())))
							.title(MainActivity.arrayResultat.get(i).getTitre()) );
							m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.epingle_reseau_brasalix));
							MainActivity.arrayResultat.get(i).setMarker(m);
						}
						else{
							Marker m=map.addMarker(new MarkerOptions()
							.position(new LatLng(Double.parseDouble(MainActivity.arrayResultat.get(i).getLat()), Double.parseDouble(MainActivity.arrayResultat.get(i).getLng())))
							.title(MainActivity.arrayResultat.get(i).getTitre()) );
							m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.epingle));
							MainActivity.arrayResultat.get(i).setMarker(m);
						}
					}
				}	
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						Log.d("DEV", "Nom "+marker.getId());
						//Le résultat qui porte ce marqueur donne l'index
						int position=-1;
						// Linear scan of the current list; if several results hold the same marker
						// the last index wins, and a marker found in none is ignored.
						for(int i=0;i<MainActivity.arrayResultat.size();i++)
							if(marker.equals(MainActivity.arrayResultat.get(i).getMarker())) position=i;
						if (position!=-1) {
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							((BaseActivity) getActivity()).goToFragmentWithBundle(ResultatDetailFragment.TAG,bundle);
						}
					}
				});
			} else if (!MainActivity.arrayResultat.get(position).getLat().equals("")) {
				// Single-result mode: when the chosen result's latitude is empty, the map stays
				// cleared with no marker, no camera move and no click action.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(MainActivity.arrayResultat.get(position).getLat()), Double.parseDouble(MainActivity.arrayResultat.get(position).getLng())), 15));

				if(MainActivity.arrayResultat.get(position).getBrasaLix().equals("1")){
					Marker m=map.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MainActivity.arrayResultat.get(position).getLat()), Double.parseDouble(MainActivity.arrayResultat.get(position).getLng())))
					.title(MainActivity.arrayResultat.get(position).getTitre()) );
					m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.epingle_reseau_brasalix));
					MainActivity.arrayResultat.get(position).setMarker(m);
				}
				else{
					Marker m=map.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(MainActivity.arrayResultat.get(position).getLat()), Double.parseDouble(MainActivity.arrayResultat.get(position).getLng())))
					.title(MainActivity.arrayResultat.get(position).getTitre()) );
					m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.epingle));
					MainActivity.arrayResultat.get(position).setMarker(m);
				}
				// Reads the position field when the click happens, not when the listener is
				// created.
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Directions start from the tracker's fix read at click time, not from the
						// latitude and longitude fields.
						Location myLocation = new Location("Application");
						myLocation.setLatitude(MainActivity.gpsTracker.getLatitude());
						myLocation.setLongitude(MainActivity.gpsTracker.getLongitude());
						if (MainActivity.arrayResultat.get(position).getLat().equals("")) {
							new AlertDialog.Builder(getActivity()).setTitle(APTextManager.stringForKey("message_aucun_position_gps"))
							.setMessage(APTextManager.stringForKey("message_aucune_adresse")).setNegativeButton(APTextManager.stringForKey("general_close"), null).show();
						} else {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
							Uri uri=Uri.parse("http://maps.google.com/maps?f=d&hl=fr&saddr="+myLocation.getLatitude()+","+myLocation.getLongitude()+"&daddr=" +MainActivity.arrayResultat.get(position).getLat()+","+MainActivity.arrayResultat.get(position).getLng());
							// Together with overridePendingTransition(0, 0) below, this suppresses
							// the switch animation.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.setData(uri);
							startActivity(intent);
							getActivity().overridePendingTransition(0, 0);
						}
					}
				});
			}
		}
	}

}
