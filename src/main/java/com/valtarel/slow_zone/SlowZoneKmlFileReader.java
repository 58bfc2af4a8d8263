package com.valtarel.slow_zone;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

import unnamed.SlowZoneKmlHandler;
import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;

/**
 * Reads a slow zone from a KML file.
 * @see SlowZone
 */
public class SlowZoneKmlFileReader {

	private static final String TAG = SlowZoneKmlFileReader.class.getSimpleName();
	//logger.
	private Logger logger = Logger.getLogger(SlowZoneKmlFileReader.class);
	
	// KML parsing state
	private String fileName;
	private SlowZone slowZone;
	private boolean done = false;
	private StringBuffer buffer = new StringBuffer();
	// current point and polygon while parsing
	private int index = 0;
	private SlowZonePoint point;
	private SlowZonePolygon polygon;
	public SlowZoneKmlFileReader(){

	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public StringBuffer getBuffer() {
		return buffer;
	}

	public SlowZone getZone() {
		return slowZone;
	}

	public boolean isDone() {
		return done;
	}

	public int getIndex() {
		return index;
	}

	public int nextIndex() {
		return index++;
	}

	public SlowZonePoint getPoint() {
		return point;
	}

	public void setPoint(SlowZonePoint point) {
		this.point = point;
	}

	public SlowZonePolygon getPolygon() {
		return polygon;
	}

	public void setPolygon(SlowZonePolygon polygon) {
		this.polygon = polygon;
	}

	/**
	 * Parses the given KML file.
	 * @param inputFile
	 * @return slowZone, or the previous one if the file is null or a directory, or null if parsing fails
	 */
	public SlowZone getSlowZone(File inputFile) {

		if(inputFile == null){
			return slowZone;
		}
		if(inputFile.isDirectory()){
			return slowZone;
		}
		slowZone = new SlowZone(inputFile.getName());
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		try {
			sp = spf.newSAXParser();

			sp.parse(inputFile, new SlowZoneKmlHandler(this));

		} catch (Exception e) {
			Log.e(TAG,"Exception: " + e.getMessage(), e);
			logger.error("KMLSlowZoneFileReader getSlowZone Exception: " + e.getMessage());
			slowZone = null;
		}
		return slowZone;
	}
}
