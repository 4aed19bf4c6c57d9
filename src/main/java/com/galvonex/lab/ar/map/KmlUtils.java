/*
 * Parses KML from a stream with a SAX handler, and builds a directions query from start and
 * destination coordinates.
 */
package com.galvonex.lab.ar.map;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class KmlUtils {
	public static KmlData parseKml(InputStream is) {
		final KmlHandler handler = new KmlHandler();
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			try {
				// External entities are switched off before parsing; a reader that rejects these
				// features still parses.
				parser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser cannot switch these features off
			}
			parser.parse(is, handler);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		// Setup, XML and I/O errors are caught without a report, so the result holds whatever the
		// handler had collected when parsing stopped.
		return handler.data;
	}

	public static String buildDirectionsUrl(double startLatitude, double startLongitude,
			double destLatitude, double destLongitude) {
		// Coordinates are written with Double.toString, and the query asks for KML output.
		return new StringBuffer("http://maps.google.com/maps?f=d&hl=en")
				.append("&saddr=").append(Double.toString(startLatitude))
				.append(",").append(Double.toString(startLongitude))
				.append("&daddr=").append(Double.toString(destLatitude))
				.append(",").append(Double.toString(destLongitude))
				.append("&ie=UTF8&0&om=0&output=kml").toString();
	}
}
