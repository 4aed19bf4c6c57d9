package com.galvonex.lab.ar.map;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a directions KML: the document's name and description, one Placemark entry per
 * &lt;Placemark&gt; (name, description, address, Point coordinates) and the route line from the
 * LineString coordinates, each tuple "lng,lat[,alt]" kept as {lng, lat}. The data is kept up to
 * date while parsing, so a truncated stream leaves what was read so far.
 */
class KmlHandler extends DefaultHandler {
	final KmlData data = new KmlData();
	private final ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
	private final ArrayList<double[]> line = new ArrayList<double[]>();
	private final StringBuilder text = new StringBuilder();
	private Placemark placemark;
	private boolean inPoint;
	private boolean inLineString;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		text.setLength(0);
		if (name.equals("Placemark"))
			placemark = new Placemark();
		else if (name.equals("Point"))
			inPoint = true;
		else if (name.equals("LineString"))
			inLineString = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("Placemark")) {
			placemarks.add(placemark);
			placemark = null;
			data.placemarks = placemarks.toArray(new Placemark[placemarks.size()]);
		} else if (name.equals("Point")) {
			inPoint = false;
		} else if (name.equals("LineString")) {
			inLineString = false;
		} else if (name.equals("coordinates")) {
			for (String tuple : value.split("\\s+")) {
				String[] parts = tuple.split(",");
				if (parts.length < 2)
					continue;
				double lng, lat;
				try {
					lng = Double.parseDouble(parts[0]);
					lat = Double.parseDouble(parts[1]);
				} catch (NumberFormatException e) {
					// ends the parse; KmlUtils keeps what was read before
					throw new SAXException(e);
				}
				if (inLineString) {
					line.add(new double[] { lng, lat });
				} else if (inPoint && placemark != null) {
					placemark.longitude = lng;
					placemark.latitude = lat;
				}
			}
			data.coordinates = line.toArray(new double[line.size()][]);
		} else if (placemark != null) {
			if (name.equals("name"))
				placemark.name = value;
			else if (name.equals("description"))
				placemark.description = value;
			else if (name.equals("address"))
				placemark.address = value;
		} else if (name.equals("name")) {
			data.name = value;
		} else if (name.equals("description")) {
			data.description = value;
		}
		text.setLength(0);
	}
}
