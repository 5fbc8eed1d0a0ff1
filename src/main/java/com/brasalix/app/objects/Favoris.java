/*
 * Plain data holder for a shop as the favourites screens use it: title, coordinates, ids, address
 * parts, contact details, counters and flags, all kept as strings. Each field starts empty, so
 * getters return "" unless a setter changes it. Resultat extends it with a category and a map
 * marker.
 */
package com.brasalix.app.objects;

public class Favoris {

	private String titre, lat, lng, idElement, idGooglePlace, picture, rue, codePostal, ville, departement, pays, tel, website, description, token, brasaLix, nbFavoris, favoris, reference, thumb, nomCategorie;

	public Favoris() {
		titre = "";
		lat = "";
		lng = "";
		idElement = "";
		idGooglePlace = "";
		picture = "";
		rue = "";
		codePostal = "";
		ville = "";
		departement = "";
		pays = "";
		tel = "";
		website = "";
		description = "";
		token = "";
		brasaLix = "";
		nbFavoris = "";
		favoris = "";
		reference = "";
		thumb = "";
		nomCategorie = "";
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	/**
	 * Coordinates stay strings as received; nothing here parses or checks them.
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

	public String getIdElement() {
		return idElement;
	}

	public void setIdElement(String idElement) {
		this.idElement = idElement;
	}

	/**
	 * FavorisAdapter uses this as the key to look up unread counts in MainActivity's maps.
	 */
	public String getIdGooglePlace() {
		return idGooglePlace;
	}

	public void setIdGooglePlace(String idGooglePlace) {
		this.idGooglePlace = idGooglePlace;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRue() {
		return rue;
	}

	public void setRue(String rue) {
		this.rue = rue;
	}

	public String getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getDepartement() {
		return departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * FavorisAdapter treats "1" as a member: it shows the banner and uses the member wording for
	 * the count.
	 */
	public String getBrasaLix() {
		return brasaLix;
	}

	public void setBrasaLix(String brasaLix) {
		this.brasaLix = brasaLix;
	}

	/**
	 * The count is kept as text. FavorisAdapter compares it with "0" and "1" to choose the
	 * singular wording, so any other string, even "01", gets the plural.
	 */
	public String getNbFavoris() {
		return nbFavoris;
	}

	public void setNbFavoris(String nbFavoris) {
		this.nbFavoris = nbFavoris;
	}

	/**
	 * "1" shows the favourite button as selected in FavorisAdapter.
	 */
	public String getFavoris() {
		return favoris;
	}

	public void setFavoris(String favoris) {
		this.favoris = favoris;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * FavorisAdapter passes this address to the image loader for the row picture.
	 */
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getNomCategorie() {
		return nomCategorie;
	}

	public void setNomCategorie(String nomCategorie) {
		this.nomCategorie = nomCategorie;
	}
}
