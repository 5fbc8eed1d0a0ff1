/*
 * Plain data holder for one recent message: title, description, picture, date and thumbnail
 * strings, plus an id that can only be written. Each field starts as an empty string, so getters
 * return "" until a setter changes it.
 */
package com.brasalix.app.objects;

public class DerniersMessages {

	private String id, titre, description, picture, date, thumb;

	public DerniersMessages() {
		id = "";
		titre = "";
		description = "";
		picture = "";
		date = "";
		thumb = "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
