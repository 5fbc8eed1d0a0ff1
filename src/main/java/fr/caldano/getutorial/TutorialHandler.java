package fr.caldano.getutorial;

import fr.caldano.AbstractHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the text of <NUMBER> and <CONTENT>. Values stay null until their tag is seen and then
 * keep their last value until they are overwritten.
 */
public class TutorialHandler extends AbstractHandler{
	/**
	 * Start Liaison du parséur AbstractHandler
	 * Argument noeuds à gérer
	 */
	
	private boolean in_root=false; //passage en boolean si noeud null
	private boolean in_number=false;
	private boolean in_content=false;
	
	/**
	 * Début récupération des variables
	 * 
	 */
	
	private String number;
	private String content;

	
	//variable <NUMBER>
	public String getNumber() {
		return this.number;
	}
	public void setNumber(String number){
		this.number= number;
	}

	//variable <CONTENT>
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content){
		this.content = content;
	}

	// ne pas utiliser ces méthodes si noeud est null!
	
	public void characters(String ch) throws SAXException{
		// Each call replaces the value rather than appending to it, so text delivered in several
		// chunks keeps only the last chunk. If both flags are set, NUMBER takes the text.
		if (this.in_number) {
			this.number = ch;
		}
		else if(this.in_content){
			this.content= ch;
		}
	}
	public void startElement(String nameSpaceURI,String localName, Attributes atts) throws SAXException{
		// Names are matched exactly and case-sensitively, so <number> is ignored.
		if (localName.equals("root")) {
			this.in_root =true;
		}
		else if (localName.equals("NUMBER")) {
			this.in_number =true;
		}
		else if (localName.equals("CONTENT")) {
			this.in_content =true;
		}
		
	}
	public void endElement(String namespaceURI, String localName) throws SAXException {
		if (localName.equals("root")) {
			in_root =false;
		}
		else if (localName.equals("NUMBER")) {
			in_number =false;
		}
		else if (localName.equals("CONTENT")) {
			in_content =false;
		}
		
	}
}
