package com.galvonex.lab.ar.map;

import com.google.android.maps.Overlay;

/**
 * Overlay type of a route path on the detail map; it draws nothing of its own.
 */
public class RoutePathOverlay extends Overlay {
}
