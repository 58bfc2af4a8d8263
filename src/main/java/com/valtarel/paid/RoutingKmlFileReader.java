/*
 * Reads a routing KML file with a SAX parser and returns a Routing. getRouting resets the routing
 * and waypoint list, then passes this reader to a RoutingKmlHandler during parsing. After parsing
 * it builds the Routing from name, waypointsRouting and routeName as they stand. The public fields
 * and static text accessors give the handler access to this reader's state.
 */
package com.valtarel.paid;

import android.util.Log;

import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

import unnamed.RoutingKmlHandler;

public class RoutingKmlFileReader {

	private String content;
	StringBuffer textBuffer = new StringBuffer();
	public Routing routing;
	public WaypointRouting currentWaypoint = null;
	public List<WaypointRouting> waypointsRouting;

	public String name;// name of the routing
	public String routeName;// name of the route
	public String routingName;
	public boolean inRoute = false;
	private Logger logger;
	private final static String TAG = RoutingKmlFileReader.class.getSimpleName();
	Route route;

	public RoutingKmlFileReader() {
		this.logger = Logger.getLogger(RoutingKmlFileReader.class);
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Stores the text on the given reader and returns the same string.
	 */
	public static String setText(RoutingKmlFileReader reader, String text) {
		reader.content = text;
		return text;
	}

	public static StringBuffer getTextBuffer(RoutingKmlFileReader reader) {
		return reader.textBuffer;
	}

	public static String getText(RoutingKmlFileReader reader) {
		return reader.content;
	}

	public Routing getRouting(File inputRoutingKml) {
		this.routing = new Routing();
		waypointsRouting = new ArrayList<WaypointRouting>();
		try {

			// create a SAXParserFactory for creating SAXParsers
			SAXParserFactory spfactory = SAXParserFactory.newInstance();

			// create the SAXParser
			SAXParser saxParser = spfactory.newSAXParser();

			// handler for the SAX events
			
			RoutingKmlHandler handler = new RoutingKmlHandler(this);

			// parse the KML file using the standard SAX processor
			saxParser.parse(inputRoutingKml, handler);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
			logger.error("KMLRoutingFileReader getRouting Exception: "
					+ e.getMessage());
		}

		// name and routeName are not reset per call, so a reused reader keeps earlier values
		// unless parsing sets them again.
		routing.setName(name);
		routing.addWaypointsRouting(waypointsRouting);
		// The route is built from its name only; no waypoints are added to it here.
		route = new Route(routeName, true);
		routing.setRoute(route);

		return routing;
	}



}
