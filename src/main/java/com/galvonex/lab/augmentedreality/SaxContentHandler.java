package com.galvonex.lab.augmentedreality;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Hands the SAX events of a settings stream to the owner's LayerXmlParser. A reader that is not
 * namespace aware leaves localName empty, so the qualified name stands in for it.
 */
class SaxContentHandler extends DefaultHandler {
	final SaxConfigParser parser;

	SaxContentHandler(SaxConfigParser parser) {
		this.parser = parser;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		parser.data.startElement(localName.length() > 0 ? localName : qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		parser.data.endElement(localName.length() > 0 ? localName : qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		parser.data.appendText(new String(ch, start, length));
	}
}
