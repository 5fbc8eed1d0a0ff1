/*
 * Adapts SAX callbacks so that subclasses get each element's full text in one call when the
 * element closes. A stack of buffers, one per open element, collects character data. Closing an
 * element delivers its buffer, pops it and resumes appending to the parent's buffer.
 */
package fr.caldano;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractHandler extends DefaultHandler {

	private StringBuilder currentBuffer = null;
	private List<StringBuilder> buffers = new ArrayList<StringBuilder>();

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentBuffer = new StringBuilder();
		buffers.add(currentBuffer);
		startElement(uri, localName, attributes);
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text from child elements is not included: for <a>x<b>y</b>z</a>, b receives "y" and a
		// receives "xz".
		characters(currentBuffer.toString());
		try {
			buffers.remove(buffers.size() - 1);
			currentBuffer = buffers.get(buffers.size() - 1);
		} catch (Exception e) {
			currentBuffer = null;
		}
		endElement(uri, localName);
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (length > 0) {
			currentBuffer.append(ch, start, length);
		}
	}

	public abstract void startElement(String uri, String localName, Attributes attributes)
			throws SAXException;

	public abstract void endElement(String uri, String localName)
			throws SAXException;

	public abstract void characters(String content) throws SAXException;
}
