package com.valtarel.paid;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

import unnamed.ZonePoint;
import unnamed.ZonePolygon;
import unnamed.NoGoZoneKmlHandler;

/////////////////////////////////////////////////////////////////////////////

/**
 * This class is a SAX parser for kml nogozone file reading
 * 
 */
public class NoGoZoneKmlFileReader {

	/**
	 * The handler is built with this reader. The public fields and static accessors below are how
	 * it reaches the parse state.
	 */
	private Logger logger = Logger.getLogger(NoGoZoneKmlFileReader.class);
	public NoGoZone zone; // zone that will be read
	public ZonePoint currentPoint; // current point
	public ZonePolygon currentPolygon; // current polygon

	// We need a boolean value here to indicate if we are inside of relevant tag or not. 
	public boolean collecting = false;

	// Use this to buffer our tag values...
	private StringBuffer textBuffer = new StringBuffer(); 

	// Use this to keep track of the current value we are inserting...
	private String currentValue; 

	// Use this to count how many points that have been processed
	private int counter = 0;

	/**
	 * Constructor of NoGoZoneKmlFileReader
	 */
	public NoGoZoneKmlFileReader() {
	}

	public static String setCurrentValue(NoGoZoneKmlFileReader reader, String currentValue) {
		reader.currentValue = currentValue;
		return currentValue;
	}

	public static String getCurrentValue(NoGoZoneKmlFileReader reader) {
		return reader.currentValue;
	}

	/**
	 * Returns the value before the increment: with counter at 0 it returns 0 and leaves counter at
	 * 1.
	 */
	public static int incrementCounter(NoGoZoneKmlFileReader reader) {
		return reader.counter++;
	}

	public static int getCounter(NoGoZoneKmlFileReader reader) {
		return reader.counter;
	}

	public static StringBuffer getTextBuffer(NoGoZoneKmlFileReader reader) {
		return reader.textBuffer;
	}

	/**
	 * Parses the KML file and returns the nogozone it describes
	 * 
	 * @param kmlFile
	 *            to read
	 * @return the nogozone
	 */
	public NoGoZone getNoGoZone(File kmlFile) {
		// For null or a directory the current zone field is returned unchanged, which is null on a
		// fresh reader.
		if (kmlFile == null || kmlFile.isDirectory()) {
			return zone;
		}

		// The zone is created before parsing and named after the file. Any later failure returns
		// null rather than a partly filled zone.
		zone = new NoGoZone(kmlFile.getName());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// If the parser factory rejects these features, the failure is only logged and parsing
		// continues with its defaults.
		try {
			// do not resolve external entities declared in the kml file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			Log.w("com.sailgrib.KMLNoGoZoneFileReader", "External entities could not be disabled: " + e.getMessage());
		}
		// Parse errors are logged and null is returned, so the caller can tell a failed read from an
		// empty file.
		try {
			SAXParser parser = factory.newSAXParser();
			NoGoZoneKmlHandler handler = new NoGoZoneKmlHandler(this);			
			parser.parse(kmlFile, handler);
		} catch (Exception e) {
			Log.e("com.sailgrib.KMLNoGoZoneFileReader", "Exception: " + e.getMessage(), e);
			logger.error("KMLNoGoZoneFileReader getNoGoZone Exception: " + e.getMessage());
			zone = null;
		}
		return zone;
	}

}
