/*
 * Mutable holder for one entry of the full message list. DerniersMessagesParser.parseJsonItemAll
 * fills it field by field and stores it in EspaceProFragment.arrayAllDerniersMessages. Every
 * value, dates and counts included, stays a String exactly as the parser decoded it, with no
 * validation or conversion.
 */
package com.brasalix.app.objects;

public class AllDerniersMessages {

    /**
     * The parser fills dateDebut from the JSON key "date" and dateFin from "date_fin"; people and
     * favoris hold the raw strings from the keys of the same names.
     */
    private String idElement, title, description, picture, dateDebut, dateFin, people, favoris, thumb;

    /**
     * Starts every field at the empty string, so getters on a fresh instance return "" rather than
     * null. The parser uses this form and then calls each setter.
     */
    public AllDerniersMessages() {
    	idElement = "";
    	title = "";
    	description = "";
    	picture = "";
    	dateDebut = "";
    	dateFin = "";
    	people = "";
    	favoris = "";
    	thumb = "";
    }
    
	/**
	 * Stores the arguments exactly as given, so a null passed here is what the matching getter
	 * later returns.
	 */
	public AllDerniersMessages(String idElement, String title,
			String description, String picture, String dateDebut,
			String dateFin, String people, String favoris, String thumb) {
		super();
		this.idElement = idElement;
		this.title = title;
		this.description = description;
		this.picture = picture;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.people = people;
		this.favoris = favoris;
		this.thumb = thumb;
	}

	public String getIdElement() {
		return idElement;
	}

	public void setIdElement(String idElement) {
		this.idElement = idElement;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getFavoris() {
		return favoris;
	}

	public void setFavoris(String favoris) {
		this.favoris = favoris;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

    
}
