// Stand-in for Google Maps' Marker: ids "m0", "m1"... in the order the markers are added to a map; shown as a row
// (title and position) of the list stand-in.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

	private final String id;
	private final String title;
	private final TextView row;

	public Marker(String id, MarkerOptions options, TextView row) {
		this.id = id;
		this.title = options.getTitle();
		this.row = row;
		LatLng p = options.getPosition();
		row.setText(title + "\n" + p.latitude + ", " + p.longitude);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A null icon throws here; Google Maps shows the default marker instead.
	 */
	public void setIcon(BitmapDescriptor icon) {
		row.setCompoundDrawablesWithIntrinsicBounds(icon.resourceId, 0, 0, 0);
	}
}
