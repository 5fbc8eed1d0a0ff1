/*
 * SupportMapFragment subclass that adds no behaviour; newInstance just calls the constructor.
 */
package com.brasalix.app.widjets;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

	public static CustomMapFragment newInstance() {
		return new CustomMapFragment();
	}
}
