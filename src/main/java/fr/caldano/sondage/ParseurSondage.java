/*
 * SAX handler that turns survey XML into a list of Sondage objects, each holding an id, a question
 * and a map from answer id to answer text. Element text is buffered, decoded from Base64 and held
 * in temporary fields until a closing item tag builds a Sondage. Answers are matched by the names
 * id_sondage_answer_N and data_N, with N counted from zero inside each openarray.
 */
package fr.caldano.sondage;

import android.util.Log;

import fr.caldano.utils.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseurSondage extends DefaultHandler{
	
	private StringBuffer buffer; // nous allons stocker le text ici...
	// Noeuds XML....
	private boolean inItem;
	private final String ITEM = "item";
	private final String ID= "id_sondage";
	private int tempID;
	private final String QUESTION= "data";
	private String tempquestion;
	private final String OUVERTURE= "openarray";	
	private final String REPONSE= "data_";
	private final String ID_REP= "id_sondage_answer_";
	private String temprep;
	private int cpt= 0;
	private int tempIDrep;
	private ArrayList<Sondage> sondages= new ArrayList<Sondage>();
	private Map<Integer, String> maprep= new TreeMap<Integer, String>();

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		super.processingInstruction(target, data);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// A fresh buffer at every start tag discards any text that came before a child element.
		// The buffer is nulled after the id, question and answer ends, so text arriving after
		// those ends is ignored until the next start tag.
		buffer = new StringBuffer();
		if (localName.equalsIgnoreCase(ITEM))
		{
			inItem = true;
		}
		if (localName.equalsIgnoreCase(OUVERTURE))
		{
			maprep= new TreeMap<Integer, String>();
			inItem = true;	
			cpt=0;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {		
		if (localName.equalsIgnoreCase(ID) && inItem) {
			try {
				tempID= Integer.parseInt(Base64.DecodeStrToStr(buffer.toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer = null;
		}
		if (localName.equalsIgnoreCase(QUESTION) && inItem) {
			try {
				tempquestion= Base64.DecodeStrToStr(buffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer = null;
		}
		
		// With cpt at 0, only id_sondage_answer_0 and data_0 match, and only closing data_0 moves
		// cpt to 1. Each answer's id element must therefore precede its data element, and the
		// numbers must run without gaps.
		if (localName.equalsIgnoreCase(ID_REP+cpt) && inItem) {
			try {
				tempIDrep= Integer.parseInt(Base64.DecodeStrToStr(buffer.toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			buffer = null;
		}
		if (localName.equalsIgnoreCase(REPONSE+cpt) && inItem) {
			try {
				temprep= Base64.DecodeStrToStr(buffer.toString());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer = null;
			Log.i("idrep : ", tempIDrep +"");
			Log.i("reponse :", temprep);
			maprep.put(tempIDrep, temprep);
			cpt++;
		}
		
		if (localName.equalsIgnoreCase(ITEM) && inItem){
			// The Sondage receives the maprep object itself, not a copy. Only a new openarray
			// replaces maprep, so items that share one openarray share one map.
			Sondage sondage= new Sondage(tempID, tempquestion, maprep);
			sondages.add(sondage);			
		}		
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Le texte n'est gardé que si un buffer est ouvert
		String lecture = new String(ch, start, length);
		if (buffer != null) buffer.append(lecture);
	}
	
	public ArrayList<Sondage> getData() {
		return this.sondages;		
	}
}
