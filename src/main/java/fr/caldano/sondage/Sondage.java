/*
 * Serializable holder for one survey: its id, its question text and a map from answer id to answer
 * text. The constructor and setters store the given map without copying it.
 */
package fr.caldano.sondage;

import java.io.Serializable;
import java.util.Map;

public class Sondage implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized Sondage objects readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1579185396101980165L;
	private int id_sondage;
	private String question;
	private Map<Integer,String> mapRep;
	
	//Constructeur
	public Sondage(int idSondage, String question, Map<Integer,String> map) {
		this.id_sondage = idSondage;
		this.question = question;
		this.mapRep = map;
	}
	
	public int getId_sondage() {
		return id_sondage;
	}
	
	public void setId_sondage(int idSondage) {
		this.id_sondage = idSondage;
	}
	
	public String getQuestion() {
		return question;
	}
	
	public void setQuestion(String question) {
		this.question = question;
	}
	
	public Map<Integer,String> getMapRep() {
		return mapRep;
	}
	
	public void setMapRep(Map<Integer, String> mapRep) {
		this.mapRep = mapRep;
	}
}
