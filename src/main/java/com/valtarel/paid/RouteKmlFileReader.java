/*
 * Parses a KML route file with a SAX parser into a list of Waypoint objects. KmlWaypointHandler
 * receives this reader and the result list, and it reaches the reader's private text buffer and
 * current value through the static accessors. A failure is logged rather than thrown, and the list
 * is returned either way.
 */
package com.valtarel.paid;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

import unnamed.KmlWaypointHandler;

public class RouteKmlFileReader {

    private String currentValue;
    public boolean parsing = false;
    private StringBuffer textBuffer = new StringBuffer();
    private Logger logger;
    public RouteKmlFileReader() {
        logger = Logger.getLogger(RouteKmlFileReader.class);
    }

    // accessors for the parse handler
    public static String setCurrentValue(RouteKmlFileReader reader, String value) {
        reader.currentValue = value;
        return value;
    }

    /**
     * The buffer itself is returned, so the handler's appends and resets act on this reader's
     * state.
     */
    public static StringBuffer getTextBuffer(RouteKmlFileReader reader) {
        return reader.textBuffer;
    }

    public static String getCurrentValue(RouteKmlFileReader reader) {
        return reader.currentValue;
    }

    public List<Waypoint> getWaypoints(File kmlFile) {
        List<Waypoint> wps = new ArrayList<Waypoint>();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            KmlWaypointHandler handler = new KmlWaypointHandler(this,wps);
            saxParser.parse(kmlFile, handler);

        } catch (Exception e) {
            // The list then holds whatever the handler added before the failure, possibly nothing;
            // the message goes to both the Android log and log4j.
            Log.e("com.sailgrib.KMLFileReader", "Exception: " + e.getMessage(), e);
            logger.error("KMLFileReader getWayPoint Exception: "+e.getMessage());
        }
        return wps;
    }

}
