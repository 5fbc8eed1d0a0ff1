/*
 * Holds one set of vote prompt settings, all as strings: the active flag, first time, frequency,
 * note URL, prompt text and three button labels, plus an optional map from Integer to String.
 */
package fr.caldano.tools;

import java.util.Map;

public class Vote {
	
	private String is_Active;
	private String firstTime;
	private String frequency;
	private String urlNote;
	private String txtNote;
	private String txtBtnNoter;
	private String txtBtnJms;
	private String txtBtnLater;
	/**
	 * Not set by the constructor, so getMapVote returns null until setMapVote is called.
	 */
	private Map<Integer, String> mapVote;

	/**
	 * Takes the eight string values in field order and stores them as given, null included, with
	 * no parsing or checks.
	 */
	public Vote(String is_Active, String firstTime, String frequency, String urlNote, String txtNote, String txtBtnNoter,
			String txtBtnJms, String txtBtnLater) {
		super();
		this.is_Active = is_Active;
		this.firstTime = firstTime;
		this.frequency = frequency;
		this.urlNote = urlNote;
		this.txtNote = txtNote;
		this.txtBtnNoter = txtBtnNoter;
		this.txtBtnJms = txtBtnJms;
		this.txtBtnLater = txtBtnLater;
	}

	public String getIsActive() {
		return is_Active;
	}

	public void setIsActive(String is_Active) {
		this.is_Active = is_Active;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getUrlNote() {
		return urlNote;
	}

	public void setUrlNote(String urlNote) {
		this.urlNote = urlNote;
	}

	public String getTxtNote() {
		return txtNote;
	}

	public void setTxtNote(String txtNote) {
		this.txtNote = txtNote;
	}

	public String getTxtBtnNoter() {
		return txtBtnNoter;
	}

	public void setTxtBtnNoter(String txtBtnNoter) {
		this.txtBtnNoter = txtBtnNoter;
	}

	public String getTxtBtnJms() {
		return txtBtnJms;
	}

	public void setTxtBtnJms(String txtBtnJms) {
		this.txtBtnJms = txtBtnJms;
	}

	public String getTxtBtnLater() {
		return txtBtnLater;
	}

	public void setTxtBtnLater(String txtBtnLater) {
		this.txtBtnLater = txtBtnLater;
	}
	
	/**
	 * Returns the stored map itself, so changes the caller makes to it are seen by this Vote.
	 */
	public Map<Integer, String> getMapVote() {
		return mapVote;
	}

	public void setMapVote(Map<Integer, String> mapVote) {
		this.mapVote = mapVote;
	}
	
}
