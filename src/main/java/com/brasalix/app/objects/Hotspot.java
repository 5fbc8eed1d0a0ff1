/*
 * Plain data holder for a hotspot: element id, title, description, position, date, time, device
 * id, and the id and name of its shop. Each field starts as an empty string. Only the coordinates
 * and the shop id and name can be read back; the other fields have setters only.
 */
package com.brasalix.app.objects;

public class Hotspot {

	private String idElement, titre, description, lat, lng, date, heure, deviceId, idMagasin, nomMagasin;

	public Hotspot() {
		idElement = "";
		titre = "";
		description = "";
		lat = "";
		lng = "";
		date = "";
		heure = "";
		deviceId = "";
		idMagasin = "";
		nomMagasin = "";
	}

	public void setIdElement(String idElement) {
		this.idElement = idElement;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Latitude and longitude stay strings; nothing here checks that they are numeric.
	 */
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHeure(String heure) {
		this.heure = heure;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIdMagasin() {
		return idMagasin;
	}

	public void setIdMagasin(String idMagasin) {
		this.idMagasin = idMagasin;
	}

	public String getNomMagasin() {
		return nomMagasin;
	}

	public void setNomMagasin(String nomMagasin) {
		this.nomMagasin = nomMagasin;
	}
}
