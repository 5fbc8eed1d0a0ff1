// Stand-in for Google Maps' CameraUpdate: the list stand-in has no camera.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
