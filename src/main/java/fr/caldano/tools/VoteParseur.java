package fr.caldano.tools;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the fields under a root element and adds one Vote each time a root
 * element closes.
 */
public class VoteParseur extends DefaultHandler {
	
	private final String ROOT = "root";
	private final String IS_ACTIVE = "isActive";
	private final String FIRST_TIME = "firstTime";
	private final String FREQUENCY = "frequency";
	private final String URL_NOTE = "urlNote";
	private final String TXT_NOTE = "txtNote";
	private final String TXT_BTN_NOTER = "txtBtnNoter";
	private final String TXT_BTN_JMS = "txtBtnNoterJamais";
	private final String TXT_BTN_LATER = "txtBtnNoterPlusTard";

	//Liste pour stocker les votes que nous allons lire dans le fichier xml
	private ArrayList<Vote> votes;

	//StringBuffer pour recuperer chaque elements (node)
	private StringBuffer myBuffer;

	/**
	 * Set on the first root and never reset, so a later root reuses field values left from the
	 * earlier one.
	 */
	private boolean inRoot;
	private String is_Active;
	private String firstTime;
	private String frequency;
	private String urlNote;
	private String txtNote;
	private String txtBtnNoter;
	private String txtBtnJms;
	private String txtBtnLater;

	public VoteParseur() {
		votes= new ArrayList<Vote>();
	}

	//Methode qui recupere les instructions de traitement pour notre fichier xml
	//ici : rien a recuperer
	public void processingInstruction(String target, String data) throws SAXException {
		super.processingInstruction(target, data);
	}

	//Le parseur vient de lire la declaration xml
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	//Le parseur a trouve un element!
	//On initialise StringBuffer
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		// A new buffer per element means the text of the last element opened wins, and text after
		// a child closes is lost.
		myBuffer= new StringBuffer();

		//ROOT
		if (localName.equalsIgnoreCase(ROOT)) {
			inRoot = true;
		}
		
	}

	//Le parseur arrete la lecture sur un element
	public void endElement(String uri, String localName, String name)throws SAXException {
		
		// Element names are matched ignoring case, so isactive and ISACTIVE both count.
		if (localName.equalsIgnoreCase(IS_ACTIVE)&&inRoot) {
			is_Active=myBuffer.toString();
			Log.i("[ISACTIVE VALUE] - ", is_Active);
			// Clearing the buffer makes characters() drop text until the next element opens.
			myBuffer=null;
			
		}
		
		if (localName.equalsIgnoreCase(FIRST_TIME)&&inRoot) {
			try {
				firstTime=myBuffer.toString();
				Log.i("[FIRSTTIME VALUE] - ", firstTime);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
			myBuffer=null;
		}
		
		if (localName.equalsIgnoreCase(FREQUENCY)&&inRoot) {
			try {
				frequency=myBuffer.toString();
				Log.i("[FREQUENCY VALUE] - ", frequency);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
			myBuffer=null;
		}
		
		if (localName.equalsIgnoreCase(URL_NOTE)&&inRoot) {
			urlNote=myBuffer.toString();
			Log.i("[URL NOTE VALUE] - ", urlNote);
			myBuffer=null;
		}
		
		if (localName.equalsIgnoreCase(TXT_NOTE)&&inRoot) {
			txtNote=myBuffer.toString();
			Log.i("[TXT NOTE VALUE] - ", txtNote);
			
		}
		
		if (localName.equalsIgnoreCase(TXT_BTN_NOTER)&&inRoot) {
			txtBtnNoter=myBuffer.toString();
			Log.i("[TXT BTN NOTER VALUE] - ", txtBtnNoter);
			
		}
		
		if (localName.equalsIgnoreCase(TXT_BTN_JMS)&&inRoot) {
			txtBtnJms=myBuffer.toString();
			Log.i("[TXT BTN JAMAIS VALUE] - ", txtBtnJms);
			
		}
		
		if (localName.equalsIgnoreCase(TXT_BTN_LATER)&&inRoot) {
			txtBtnLater=myBuffer.toString();
			Log.i("[TXT BTN LATER VALUE] - ", txtBtnLater);
			
		}
		
		//ROOT
		if (localName.equalsIgnoreCase(ROOT)&&inRoot) {
			
			// A field absent from this root is passed as null, or as the value from an earlier
			// root.
			Vote myVote = new Vote(is_Active, firstTime, frequency, urlNote, txtNote, txtBtnNoter, txtBtnJms, txtBtnLater);
			votes.add(myVote);
		}

	}

	//Le parseur lit tous les caracteres du noeud
	public void characters(char[] ch, int start, int length)throws SAXException {
		// SAX may split one text node over several calls, so the pieces are appended instead of
		// replaced.
		String lecture= new String(ch, start, length);
		if(myBuffer != null)
			myBuffer.append(lecture);
	}

	//Accesseur
	public ArrayList<Vote> getData() {
		return votes;
	}

}
