/*
 * Plain holder for a category's id, name and description, all strings. The no-argument constructor
 * starts each field as an empty string rather than null.
 */
package com.brasalix.app.objects;

public class Categorie {

	private String idCategorie, nomCategorie, description;

	public Categorie() {
		idCategorie = "";
		nomCategorie = "";
		description = "";
	}

	public Categorie(String idCategorie, String nomCategorie, String description) {
		this.idCategorie = idCategorie;
		this.nomCategorie = nomCategorie;
		this.description = description;
	}

	public String getIdCategorie() {
		return idCategorie;
	}

	public void setIdCategorie(String idCategorie) {
		this.idCategorie = idCategorie;
	}

	/**
	 * This name is what the category spinner rows display.
	 */
	public String getNomCategorie() {
		return nomCategorie;
	}

	public void setNomCategorie(String nomCategorie) {
		this.nomCategorie = nomCategorie;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
