/*
 * Writes rows of a Cursor as a GPX 1.0 route file. writeGpxRouteFile writes the XML declaration
 * and the gpx root, lets writeRoutePoints emit one rte element with one rtept per row, then closes
 * the root. The FileWriter is closed in a finally block even when writing fails.
 */
package com.valtarel.paid;

import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPXFileWriter {
	/**
	 * The 'Z' is literal text and no time zone is set, so times are formatted in the default zone.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH:mm'Z'");

	public static void writeGpxRouteFile(String archiveName, Cursor cursor, File file) throws IOException{
		FileWriter writer = new FileWriter(file);
		try {
		
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
        +"<gpx\n"
        +"\tversion=\"1.0\"\n"
        +"\tcreator=\"SailGrib\"\n"
        +"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
        +"\txmlns=\"http://www.topografix.com/GPX/1/0\"\n"
        +"\txsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n");

		writeRoutePoints(archiveName, writer, cursor);

		writer.write("</gpx>");
		} finally {
			writer.close();
		}

	}

	public static void writeRoutePoints(String archiveName, FileWriter writer, Cursor cursor) throws IOException{
		writer.write("\t<rte>\n");
		writer.write("\t\t<name>"+ escapeXml(archiveName) +"</name>\n");		
		// On an empty cursor isAfterLast is true at once, so only the rte element with its name is
		// written.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			writer.write(new StringBuffer()
			.append("\t\t<rtept lat=\"" + cursor.getDouble(cursor.getColumnIndex("lat1")) + "\" lon=\"" + cursor.getDouble(cursor.getColumnIndex("lng1")) + "\">\n")
			.append("\t\t\t<ele>0.0</ele>\n")
			.append("\t\t\t<name>" + cursor.getInt(cursor.getColumnIndex("loop_id")) + "_" + dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("loop_timenr")))) + "</name>\n")
			.append("\t\t</rtept>\n")
			.toString());
			cursor.moveToNext();
		}
		writer.write("</rte>\n");

	}

	// Escapes XML markup characters so the name cannot break the document
	static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again: "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
