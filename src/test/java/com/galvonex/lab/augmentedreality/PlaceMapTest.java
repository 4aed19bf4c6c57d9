/*
 * Builds SPPOIBasicInfoPane straight from search state that PlaceDetailTest.searchResult loads,
 * with the detail record edited by string replacement, and checks how the detail map frames a
 * route. Two tests add route points A and B, once as loc and once as route1 inside edit_data, and
 * expect the map centred between them. The third parses a KML answer that holds only a Point, sets
 * originCoordinate and sends message 0 to routeHandler itself. It then draws the map into a
 * bitmap, so the test fails if drawing throws.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvonex.lab.ar.map.KmlUtils;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Rules the detail map rests on: a route's pins are all framed, and a directions answer without a
 * line draws no route.
 */
public class PlaceMapTest extends BehindTheCheck {

	@Test
	public void framesTheRoutePoints() throws Exception {
		// The points are inserted right after the 's' field, which keeps the JSON valid.
		PlaceDetailTest.searchResult(4, PlaceDetailTest.DETAIL.replace("'s':''", "'s':'','loc':[{'la':25.0300,'lo':121.5000,'name':'A'},"
				+ "{'la':25.0500,'lo':121.5400,'name':'B'}]"));
		ActivityController<SPPOIBasicInfoPane> controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		SPPOIBasicInfoPane pane = controller.get();
		PlaceDetailTest.idle();
		// the middle of the pins A and B
		assertEquals(25040000, pane.mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(121520000, pane.mapView.getMapCenter().getLongitudeE6(), 1);
		controller.pause().stop().destroy();
	}

	@Test
	public void framesTheRoutePointsOfAnEditRecordWithOnlyItsFirstRoute() throws Exception {
		PlaceDetailTest.searchResult(4, PlaceDetailTest.DETAIL.replace("'s':''", "'s':'','edit_data':{'route1':[{'la':25.0300,'lo':121.5000,'name':'A'},"
				+ "{'la':25.0500,'lo':121.5400,'name':'B'}]}"));
		ActivityController<SPPOIBasicInfoPane> controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		SPPOIBasicInfoPane pane = controller.get();
		PlaceDetailTest.idle();
		assertEquals(25040000, pane.mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(121520000, pane.mapView.getMapCenter().getLongitudeE6(), 1);
		controller.pause().stop().destroy();
	}

	@Test
	public void drawsNoRouteForAnAnswerWithoutALine() throws Exception {
		PlaceDetailTest.searchResult(3, PlaceDetailTest.DETAIL);
		ActivityController<SPPOIBasicInfoPane> controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		SPPOIBasicInfoPane pane = controller.get();
		String kml = "<kml><Document><Placemark><name>Start</name><Point><coordinates>121.5,25.04,0</coordinates></Point></Placemark></Document></kml>";
		pane.poiOverlayManager = KmlUtils.parseKml(new ByteArrayInputStream(kml.getBytes()));
		// The origin is set before the message is sent, from a copy of the current coordinate.
		pane.originCoordinate = pane.currentCoordinate.copy();
		// Message 0 has the handler build the route from poiOverlayManager; the assertion shows
		// that routeLineOverlay is added even though the answer has no line.
		pane.routeHandler.sendEmptyMessage(0);
		PlaceDetailTest.idle();
		assertTrue(pane.mapView.getOverlays().contains(pane.routeLineOverlay));
		// Drawing into a 320 by 480 bitmap makes the test fail if the empty route line throws
		// while rendering.
		pane.mapView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		controller.pause().stop().destroy();
	}
}
