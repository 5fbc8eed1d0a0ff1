/*
 * Plain data holder for an advert: url, picture path, duration and key, all strings that start
 * empty. The duration is text and isn't parsed here, and the key can be set but not read back.
 */
package com.brasalix.app.objects;

public class Publicite {

	private String url, picturePath, duration, key;

	public Publicite() {
		url = "";
		picturePath = "";
		duration = "";
		key = "";
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
