/*
 * Gathers the text of the url, picture_iphone and duration elements into the url, picture and
 * delay fields. startElement raises a flag, characters uses that flag to choose the target field,
 * and endElement lowers the flag again. The values stay as strings, and delay is not converted to
 * a number here.
 */
package fr.caldano.pub;

import fr.caldano.AbstractHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PubHandler extends AbstractHandler{
	/**
	 * Start Liaison du parséur AbstractHandler
	 * Argument noeuds à gérer
	 */
	
	private boolean in_root=false; //passage en boolean si noeud null
	private boolean in_url=false;
	private boolean in_picture=false;
	private boolean in_delay=false;
	
	/**
	 * Début récupération des variables
	 * 
	 */
	
	private String url;
	private String picture;
	private String delay;

	
	//variable <url>
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url){
		this.url= url;
	}

	//variable <picture_iphone>
	public String getPicture() {
		return this.picture;
	}
	
	public void setPicture(String picture){
		this.picture = picture;
	}
	// variable <duration>
	public String getDelay() {
		return this.delay;
	}
	
	public void setDelay(String delay){
		this.delay= delay;
	}

	// ne pas utiliser ces méthodes si noeud est null!
	
	public void characters(String ch) throws SAXException{
		// If url and another tracked element are open together, url takes the text because it is
		// tested first. Each call overwrites the field, so only the last chunk of text before the
		// end tag remains.
		if (this.in_url) {
			this.url = ch;
		}
		else if(this.in_picture){
			this.picture= ch;
		}
		else if(this.in_delay){
			this.delay= ch;
		}
	}
	public void startElement(String nameSpaceURI,String localName, Attributes atts) throws SAXException{
		if (localName.equals("root")) {
			this.in_root =true;
		}
		else if (localName.equals("url")) {
			this.in_url =true;
		}
		else if (localName.equals("picture_iphone")) {
			this.in_picture =true;
		}
		else if (localName.equals("duration")) {
			this.in_delay =true;
		}
		
	}
	public void endElement(String namespaceURI, String localName) throws SAXException {
		if (localName.equals("root")) {
			this.in_root =false;
		}
		else if (localName.equals("url")) {
			this.in_url =false;
		}
		else if (localName.equals("picture_iphone")) {
			this.in_picture =false;
		}
		else if (localName.equals("duration")) {
			this.in_delay =false;
		}
		
	}
}
