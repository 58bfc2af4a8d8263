/*
 * Writes a list of beacons to a GPX 1.1 file, one wpt element per beacon, and closes the writer
 * even when a write fails.
 */
package com.valtarel.beacon;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Writes marks as GPX 1.1 waypoints: position, name and, when present, the comment as desc.
 */
public class BeaconsGPXFileWriter {

	/**
	 * Escapes &, < and >, with & first so that the entities made for < and > are not escaped
	 * again. Null becomes an empty string.
	 */
	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void writeGpxWaypointFile(ArrayList<Beacon> beacons, File file) throws IOException {
		FileWriter w = new FileWriter(file);
		try {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			w.write("<gpx version=\"1.1\" creator=\"SailGrib\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
			for (Beacon b : beacons) {
				// Locale.US keeps a dot as the decimal separator. Six decimals are written, so
				// 47.5 becomes 47.500000.
				w.write(String.format(Locale.US, "<wpt lat=\"%.6f\" lon=\"%.6f\">", b.getLatitude(), b.getLongitude()));
				w.write("<name>" + escape(b.getName()) + "</name>");
				if (b.getComment() != null && b.getComment().length() > 0) {
					w.write("<desc>" + escape(b.getComment()) + "</desc>");
				}
				w.write("</wpt>\n");
			}
			w.write("</gpx>\n");
		} finally {
			w.close();
		}
	}
}
