// Stand-in for Google Maps' UiSettings: the list stand-in has no map controls, so the settings are accepted only.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/**
	 * Ignored here, unlike Google Maps, which shows or hides the controls.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
