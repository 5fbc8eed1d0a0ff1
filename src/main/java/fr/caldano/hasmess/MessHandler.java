/*
 * Collects the text of the TITLE, CONTENT, LINK, Onclickkill and Onclickredirect elements into
 * string fields that are exposed through getters. startElement raises the flag for the element
 * being opened, characters stores text in the field whose flag is up, and endElement lowers that
 * flag again. The three must therefore be called in document order for each value to land in the
 * right field. Element names are matched case-sensitively, and any other name changes no flag.
 */
package fr.caldano.hasmess;

import android.util.Log;

import fr.caldano.AbstractHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MessHandler extends AbstractHandler{
	/**
	 * Start Liaison du parséur AbstractHandler
	 * Argument noeuds à gérer
	 */
	
	private boolean in_root=false; //passage en boolean si noeud null
	/**
	 * Each flag is true only between its element's start and end, and several flags can be true at
	 * once if the elements nest.
	 */
	private boolean in_title=false;
	private boolean in_content=false;
	private boolean in_link=false;
	private boolean in_kill=false;
	private boolean in_redirection=false;
	
	/**
	 * Début récupération des variables
	 * 
	 */
	
	private String title;
	private String content;
	private String link;
	private String kill;
	private String redirection;
	
	//variable <TITLE>
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title){
		this.title= title;
	}

	//variable <CONTENT>
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	// variable <LINK>
	public String getLink() {
		return this.link;
	}
	
	public void setLink(String link){
		this.link= link;
	}
	
	// variable <Onclickkill>
	public String getKill() {
		return this.kill;
	}
	
	public void setKill(String kill){
		this.kill= kill;
	}
	
	// variable <Onclickredirect>
	public String getRedirection() {
		return this.redirection;
	}
	
	public void setRedirection(String redirection){
		this.redirection= redirection;
	}
	
	// ne pas utiliser ces méthodes si noeud est null!
	
	public void characters(String ch) throws SAXException{
		// Only the first raised flag, in the order title, content, link, kill, redirection,
		// receives the text. The text replaces the field rather than being appended, so text
		// delivered in two calls keeps only the last piece. With no flag raised, the text is
		// dropped.
		if (this.in_title) {
			this.title = ch;
		}
		else if(this.in_content){
			this.content= ch;
		}
		else if(this.in_link){
			this.link= ch;
		}
		else if(this.in_kill){
			this.kill= ch;
		}
		else if(this.in_redirection){
			this.redirection= ch;
		}
	}
	public void startElement(String nameSpaceURI,String localName, Attributes atts) throws SAXException{
		if (localName.equals("root")) {
			Log.i("[SDK APPS-PANEL] HASMESS", "hola");
			this.in_root =true;
		}
		else if (localName.equals("TITLE")) {
			this.in_title =true;
		}
		else if (localName.equals("CONTENT")) {
			this.in_content =true;
		}
		else if (localName.equals("LINK")) {
			this.in_link =true;
		}
		else if (localName.equals("Onclickkill")) {
			this.in_kill =true;
		}
		else if (localName.equals("Onclickredirect")) {
			this.in_redirection =true;
		}
	}
	/**
	 * Each end name lowers only its own flag, so an unknown end tag leaves the receiving field
	 * unchanged.
	 */
	public void endElement(String namespaceURI, String localName) throws SAXException {
		if (localName.equals("root")) {
			this.in_root =false;
		}
		else if (localName.equals("TITLE")) {
			this.in_title =false;
		}
		else if (localName.equals("CONTENT")) {
			this.in_content =false;
		}
		else if (localName.equals("LINK")) {
			this.in_link =false;
		}
		else if (localName.equals("Onclickkill")) {
			this.in_kill =false;
		}
		else if (localName.equals("Onclickredirect")) {
			this.in_redirection =false;
		}
	}
}
