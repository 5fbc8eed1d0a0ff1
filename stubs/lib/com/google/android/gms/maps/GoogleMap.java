// Stand-in for Google Maps' GoogleMap: each marker added is a row of the fragment's list (see SupportMapFragment).
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout rows;
	private final UiSettings uiSettings = new UiSettings();
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private int nextId;

	GoogleMap(LinearLayout rows) {
		this.rows = rows;
	}

	public Marker addMarker(MarkerOptions options) {
		TextView row = new TextView(rows.getContext());
		int pad = (int) (12 * rows.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setCompoundDrawablePadding(pad);
		final Marker marker = new Marker("m" + nextId++, options, row);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		rows.addView(row);
		return marker;
	}

	public void clear() {
		rows.removeAllViews();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Does nothing in this stub, whereas GoogleMap turns the my-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Ignored in this stub, whereas GoogleMap moves the camera at once.
	 */
	public void moveCamera(CameraUpdate update) {
	}
}
