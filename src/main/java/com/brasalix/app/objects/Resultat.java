/*
 * A Favoris with a category string and the map Marker shown for it; the marker is null until
 * setMarker is called.
 */
package com.brasalix.app.objects;

import com.google.android.gms.maps.model.Marker;

public class Resultat extends Favoris {

	private String categorie;
	private Marker marker;

	public Resultat() {
		categorie = "";
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
}
