/*
 * Downloads an XML document from the URL that AppsPanel.getBaseUrl builds for "getnote". It parses
 * that document with a VoteParseur SAX handler into a list of Vote objects. Each step catches its
 * own exceptions, prints the stack trace and carries on, so the method returns null when parsing
 * does not finish normally.
 */
package fr.caldano.tools;

import android.util.Log;

import fr.caldano.AppsPanel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParseur {
	
	public static ArrayList<fr.caldano.vote.Vote> getVote(){

		//Creation de la "fabrique d'analyseurs"
		SAXParserFactory fabrique = SAXParserFactory.newInstance();

		//Pas de resolution des entites externes
		try {
			// Both external entity features are switched off before any parser is made; a factory
			// that rejects either feature only prints the error, and the parser is still created.
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}

		//objet qui analyse le fichier xml
		SAXParser parser = null;

		//liste des votes contenus dans le fichier xml
		ArrayList<fr.caldano.vote.Vote> listVote = null;

		try {
			parser = fabrique.newSAXParser();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}

		//Recuperation du fichier xml
		URL url = null;
		try {
			url = new URL(AppsPanel.getBaseUrl("getnote", new HashMap<String, String>(), "xml"));
			Log.i("[SDK APPS-PANEL][URL VOTE]", url.getHost() + url.getPath());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		 
		DefaultHandler dHandler = new fr.caldano.vote.VoteParseur();
		
		//Parsing d'un fichier XML
		try {
			InputStream lInput = url.openConnection().getInputStream();
			parser.parse(lInput, dHandler);
			lInput.close();
			// The list is read from the handler only after parse returns normally; a SAXException
			// or IOException leaves listVote null.
			listVote = ((fr.caldano.vote.VoteParseur) dHandler).getData();

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listVote;
	} 

}
