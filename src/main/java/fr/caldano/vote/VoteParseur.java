/*
 * A SAX handler that turns an XML document into a list of Vote objects. startElement opens a fresh
 * text buffer for each element, and characters appends text into it. endElement copies the buffer
 * into the field whose tag name matches the closing tag, compared case-insensitively, once a root
 * element has opened. Closing a root builds a Vote from the fields gathered so far. getData
 * returns the accumulated list after parsing.
 */
package fr.caldano.vote;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VoteParseur extends DefaultHandler {
	
	/**
	 * Set on the first root start tag and never reset, so value tags are read only after some root
	 * has opened.
	 */
	private boolean inRoot;
	
	/**
	 * These fields persist across root elements. A second root that lacks a tag reuses the
	 * previous root's value for it.
	 */
	private String is_Active,
				   firstTime,
				   frequency,
				   urlNote,
				   txtNote,
				   txtBtnNoter,
				   txtBtnJms,
				   txtBtnLater;
	
	
	private final String ROOT 				= "root";
	private final String IS_ACTIVE 			= "isActive";
	private final String FIRST_TIME 	= "firstTime";
	private final String FREQUENCY 		= "frequency";
	private final String URL_NOTE 		= "urlNote";
	private final String TXT_NOTE 			= "txtNote";
	private final String TXT_BTN_NOTER 		= "txtBtnNoter";
	/**
	 * Tag names differ from field names here: txtBtnJms is read from txtBtnNoterJamais and
	 * txtBtnLater from txtBtnNoterPlusTard.
	 */
	private final String TXT_BTN_JMS 		= "txtBtnNoterJamais";
	private final String TXT_BTN_LATER 		= "txtBtnNoterPlusTard";
	
	
	
	private StringBuffer myBuffer;
	private ArrayList<Vote> votes;
	
	
	public VoteParseur(){
		super();
		this.votes = new ArrayList<Vote>();
	}
	
	
	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		super.processingInstruction(target, data);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		// Every start tag replaces the buffer. An element's value is therefore only the text that
		// follows the start of its last child, or all its text if it has no children.
		myBuffer = new StringBuffer();

		if ( localName.equalsIgnoreCase(ROOT)) {
			this.inRoot = true;
		}		
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if ( localName.equalsIgnoreCase(IS_ACTIVE) && this.inRoot) {
			is_Active = myBuffer.toString();
			// Nulling the buffer makes characters drop any text until the next start tag opens a
			// new buffer.
			myBuffer = null;
		}
		
		if ( localName.equalsIgnoreCase(FIRST_TIME) &&  this.inRoot) {
			try {  
				firstTime = myBuffer.toString();
			} catch(NumberFormatException e) {  
				e.printStackTrace();
			}
			myBuffer = null;
		}
		
		if ( localName.equalsIgnoreCase(FREQUENCY) &&  this.inRoot ) {
			try {  
				frequency = myBuffer.toString();
			} catch(NumberFormatException e) {  
				e.printStackTrace();
			}
			myBuffer = null;
		}
		
		if ( localName.equalsIgnoreCase(URL_NOTE) && this.inRoot) {
			urlNote = myBuffer.toString();
			myBuffer = null;
		}
		
		if ( localName.equalsIgnoreCase(TXT_NOTE) && this.inRoot) {
			txtNote = myBuffer.toString();
		}
		
		if ( localName.equalsIgnoreCase(TXT_BTN_NOTER) && this.inRoot) {
			txtBtnNoter = myBuffer.toString();
		}
		
		if ( localName.equalsIgnoreCase(TXT_BTN_JMS) && this.inRoot) {
			txtBtnJms = myBuffer.toString();
		}
		
		if ( localName.equalsIgnoreCase(TXT_BTN_LATER) && this.inRoot) {
			txtBtnLater = myBuffer.toString();
		}

		
		if ( localName.equalsIgnoreCase(ROOT) && this.inRoot) {
			// Each closing root adds one Vote. For example, a document with a single root yields a
			// list of one.
			Vote myVote = new Vote(is_Active, firstTime, frequency, urlNote, txtNote, txtBtnNoter , txtBtnJms, txtBtnLater);
			votes.add(myVote);
		}
	}
	
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so the chunks are appended to the
		// buffer rather than assigned.
		String lecture = new String(ch, start, length);
		if(myBuffer !=null) myBuffer.append(lecture);
	}
	
	
	/**
	 * Returns the handler's own list, not a copy. It is empty if no root element closed.
	 */
	public ArrayList<Vote> getData() {
		return votes;
	}
	
}
