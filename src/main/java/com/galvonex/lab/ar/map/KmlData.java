/*
 * Holds parsed KML content; coordinates and placemarks start as empty arrays, not null.
 */
package com.galvonex.lab.ar.map;

public class KmlData {
	public double[][] coordinates;
	public String name;
	public String description;
	public int priority;
	public int sortOrder;
	public Placemark[] placemarks;

	public KmlData() {
		coordinates = new double[0][];
		placemarks = new Placemark[0];
	}
}
