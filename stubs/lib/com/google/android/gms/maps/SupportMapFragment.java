// Stand-in for Google Maps' SupportMapFragment: no map is drawn; its view lists the markers as rows, and a tap on a
// row does what a tap on the marker's info window does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		map = new GoogleMap(rows);
		ScrollView view = new ScrollView(getActivity());
		view.addView(rows);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
