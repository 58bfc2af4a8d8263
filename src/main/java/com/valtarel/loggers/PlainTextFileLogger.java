/*
 * Writes each Location as one CSV row, adding a column header only when the file is first created.
 * Each write opens the file for appending and closes it before returning.
 */
package com.valtarel.loggers;

import android.location.Location;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class PlainTextFileLogger implements IFileLogger {
	protected final String name = "TXT";

	private File file;

	public PlainTextFileLogger(File file) {
		this.file=file;
	}

	@Override
	public void Annotate(String note, Location loc) {
		// not implemented
	}

	@Override
	public void Write(Location loc) throws IOException {
		// The header is written only on the call that creates the file, so later calls never
		// repeat it. A file that already exists, even an empty one, gets no header.
		if(!file.exists()) {
			file.createNewFile();
			FileOutputStream fileStream = new FileOutputStream(file, true);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
			try {
				bufferedStream.write("time,provider,lat,lon,elevation,accuracy,bearing,speed\n".getBytes());
				bufferedStream.flush();
			} finally {
				bufferedStream.close();
			}
		}

		FileOutputStream fileStream = new FileOutputStream(file, true);
		BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
		// Uses the fix time stored in the Location, not the system clock that the NMEA loggers
		// use.
		String timestamp = Utilities.GetIsoDateTime(new Date(loc.getTime()));
		try {
			// Locale.US keeps the decimal separator a dot, so numbers cannot put extra commas into
			// the row. %f prints six decimals; for example, speed 3.5 becomes 3.500000.
			bufferedStream.write(String.format(Locale.US, "%s,%s,%f,%f,%f,%f,%f,%f\n",timestamp, loc.getProvider(), loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getAccuracy(),loc.getBearing(),loc.getSpeed()).getBytes());
			bufferedStream.flush();
		} finally {
			bufferedStream.close();
		}
	}

	@Override
	public String getName() {
		return name;
	}

}
