/*
 * SAX callbacks that turn KML Placemark points into Waypoint objects appended to a list supplied
 * by RouteKmlFileReader. Text passed to characters() collects in the reader's shared buffer, which
 * every startElement clears. endElement copies that text into the reader's current value and acts
 * on flags set when elements opened. A Name element sets the pending name, a Point creates a
 * Waypoint numbered by waypointCount, and the close of coordinates inside a Placemark fills in and
 * stores that Waypoint.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.RouteKmlFileReader;
import com.valtarel.paid.Waypoint;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class KmlWaypointHandler extends DefaultHandler {
	final RouteKmlFileReader reader;
	final List waypoints;
	Waypoint waypoint;
	
	boolean inPlacemark = false;
	boolean inName = false;
	boolean inPoint = false;
	boolean inCoordinates = false;
	
	String waypointName;
	/**
	 * Counts stored waypoints and numbers the next one, so numbering starts at 0.
	 */
	int waypointCount = 0;

	public KmlWaypointHandler(RouteKmlFileReader r, List w) {
		reader = r;
		waypoints = w;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {						
		// Clear string buffer
		RouteKmlFileReader.getTextBuffer(reader).setLength(0);

		if (qName.equalsIgnoreCase("PLACEMARK")) {
			inPlacemark = true;
		}
		if (qName.equalsIgnoreCase("NAME")) {
			inName = true;
		}
		if (qName.equalsIgnoreCase("POINT")) {
			inPoint = true;
		}
		if (qName.equalsIgnoreCase("COORDINATES")) {
			inCoordinates = true;
		}
	}

	/**
	 * Flags are cleared only after the checks below, so an element's own closing tag still counts
	 * as inside it; at </coordinates>, for example, inCoordinates is still true.
	 */
	public void endElement(String uri, String localName, String qName) {
		// Copy string buffer to current value
		RouteKmlFileReader.setCurrentValue(reader, RouteKmlFileReader.getTextBuffer(reader).toString());

		if (inName) {
			// Any Name element overwrites the pending name, including one outside a Placemark.
			waypointName = RouteKmlFileReader.getCurrentValue(reader);
		}
		if (inPoint) {
			// This runs at every closing tag inside a Point, including </coordinates>, so the
			// Waypoint filled below is a fresh one with the latest name and count.
			waypoint = new Waypoint(waypointCount, waypointName);
		}
		if (inPlacemark && inPoint && inCoordinates) {
			// Split coordinates to obtain latitude and longitude
			String currentValue = RouteKmlFileReader.getCurrentValue(reader);
			// KML order is longitude, latitude, then optional altitude: "-4.5,48.3" gives
			// longitude -4.5, latitude 48.3 and altitude 0.0. A part that is not a number makes
			// parseDouble throw NumberFormatException out of the parse.
			String[] coordinates = currentValue.split(",");
			// Longitude
			waypoint.setLongitude(Double.parseDouble(coordinates[0]));
			// Latitude
			waypoint.setLatitude(Double.parseDouble(coordinates[1]));
			// If there is a third value, set waypoint altitude
			if (coordinates.length > 2) {
				waypoint.setAltitude(Double.parseDouble(coordinates[2]));
			} else {
				waypoint.setAltitude(0.0);
			}
			// Add the new waypoint to the list
			waypoints.add(waypoint);
			waypointCount++;

			// Verbose logging happens only while the reader's parsing flag is set.
			if (reader.parsing) {
				Log.v("kmlFileReader", "Added Waypoint " + waypointCount + " / " + waypointName + " / " + waypoint.getLatitude() + " / " + waypoint.getLongitude() + " / " + waypoint.getAltitude());			
			}
		}

		if (qName.equalsIgnoreCase("PLACEMARK")) {
			inPlacemark = false;
		}
		if (qName.equalsIgnoreCase("NAME")) {
			inName = false;
		}
		if (qName.equalsIgnoreCase("POINT")) {
			inPoint = false;
		}
		if (qName.equalsIgnoreCase("COORDINATES")) {
			inCoordinates = false;
		}
	}

	public void characters(char ch[], int start, int length) {
		RouteKmlFileReader.getTextBuffer(reader).append(ch, start, length);
	}
}
