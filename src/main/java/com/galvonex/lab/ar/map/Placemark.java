/*
 * One KML placemark: coordinates, name, description and address.
 */
package com.galvonex.lab.ar.map;

public class Placemark {
	double latitude;
	double longitude;
	String name;
	String description;
	String address;
}
