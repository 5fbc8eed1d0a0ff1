package com.brasalix.app.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/* Position de l'appareil : dernière position connue du GPS ou du réseau, mise à jour à chaque changement */
public class GPSTracker implements LocationListener {

	private Location location;
	private boolean canGetLocation = false;

	/**
	 * GPS is tried before the network, so a known GPS position takes priority. The network's last
	 * position is used only when GPS has none.
	 */
	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					// True as soon as one provider is enabled, even if neither has a last position
					// yet.
					canGetLocation = true;
					// Updates come at most every 60000 ms (60 s) and only after a move of 10 m or
					// more.
					locationManager.requestLocationUpdates(provider, 60000, 10, this);
					if (location == null)
						location = locationManager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) { // Permission de localisation non accordée
			// Also set back to false when a provider had already been registered before the
			// exception.
			canGetLocation = false;
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/* 0.0 tant qu'aucune position n'est connue */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}
}
