/*
 * Holds one vote-prompt configuration as plain strings: the active flag, first-time and frequency
 * values, the rating link, the prompt text and three button labels. VoteParseur builds one each
 * time a root element closes. Every field has a getter and setter. Number-like values such as
 * frequency stay as text, so callers convert them.
 */
package fr.caldano.vote;

import java.util.Map;

public class Vote {

	
	private String isActive,
			   	   firstTime,
	   			   frequency,
	   			   urlNote,
	   			   txtNote,
	   			   txtBtnNoter,
	   			   txtBtnJms,
	   			   txtBtnLater;
	

	/**
	 * The constructor does not set mapVote, so it stays null until setMapVote is called.
	 */
	private Map<Integer, String> mapVote;

	/**
	 * Arguments are positional strings in field order, and VoteParseur passes them in this order.
	 * Reordering these parameters would silently swap values rather than fail.
	 */
	public Vote(String is_Active, String firstTime, String frequency,
			String urlNote, String txtNote, String txtBtnNoter,
			String txtBtnJms, String txtBtnLater) {
		super();
		this.isActive = is_Active;
		this.firstTime = firstTime;
		this.frequency = frequency;
		this.urlNote = urlNote;
		this.txtNote = txtNote;
		this.txtBtnNoter = txtBtnNoter;
		this.txtBtnJms = txtBtnJms;
		this.txtBtnLater = txtBtnLater;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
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

	public Map<Integer, String> getMapVote() {
		return mapVote;
	}

	public void setMapVote(Map<Integer, String> mapVote) {
		this.mapVote = mapVote;
	}
	
	
	
	
}
