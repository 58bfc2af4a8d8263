/*
 * Exports a finished weather routing run to an Excel workbook with two sheets, a summary and a
 * waypoint table, using the jxl library. A caller builds the writer with a route name and a
 * RoutingRun, sets the output path, then calls write(). write() builds the shared cell formats and
 * creates the sheets. It then fills the summary from the run's statistics and from the app's
 * default SharedPreferences, and fills the waypoint table from the best route of the last
 * isochrone. Every cell goes through small add* helpers that pair a value with one of those shared
 * formats. Times pass through a time zone shift before they are written.
 */
package com.valtarel.weather_routing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.JxlWriteException;
import jxl.write.WriteException;

public class ExcelFileWriter {

	/**
	 * Path of the workbook to create. It must be set through setOutputFile before write(), because
	 * write() passes it straight to new File, which throws NullPointerException on null.
	 */
	private String outputFile;
	private RoutingRun routingRun;
	private String routeName;
	private int counter = 0;

	// Format
	private WritableFont font;
	/**
	 * The cell formats are built anew at the start of each write() call and read by the add*
	 * helpers. They are null until write() has run, so the helpers may only be called from within
	 * it.
	 */
	private WritableCellFormat headerFormat;
	private WritableCellFormat integerFormat;
	private WritableCellFormat percentFormat;
	private WritableCellFormat floatFormat;
	private WritableCellFormat plainTextFormat;
	private WritableCellFormat centredTextFormat;
	private WritableCellFormat dateFormat;
	private WritableCellFormat timeFormat;
	private WritableCellFormat dateTimeFormat;

	/**
	 * Only stores its arguments; the run's isochrones, times and wind statistics are read later,
	 * when write() builds the sheets.
	 */
	public ExcelFileWriter(String routeName, RoutingRun routingRun) {
		super();
		this.routingRun = routingRun;
		this.routeName = routeName;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * Write or overwrite existing Excel file
	 * 
	 * @throws IOException
	 * @throws WriteException
	 */
	public void write() throws IOException, WriteException {

		// Create workbook
		WorkbookSettings workbookSettings = new WorkbookSettings();
		// createWorkbook writes to the given file and replaces any file already at that path,
		// which is why the method doc says write or overwrite.
		WritableWorkbook workbook = Workbook.createWorkbook(new File(
				outputFile), workbookSettings);

		// Create sheets
		workbook.createSheet("Summary", 0);
		// The two sheets are created at index 0 and 1, so later code fetches them with getSheet(0)
		// and getSheet(1) in that order.
		workbook.createSheet("WayPoints", 1);

		// Basic font
		font = new WritableFont(WritableFont.TIMES, 10);

		// Plain text
		plainTextFormat = new WritableCellFormat(font);
		// Labels written by addTextLabel use this format, so they are centred like the numeric
		// cells beside them.
		plainTextFormat.setAlignment(Alignment.CENTRE);

		// Header format
		WritableFont headerFont = new WritableFont(WritableFont.TIMES, 10,
				WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
				Colour.WHITE);
		headerFormat = new WritableCellFormat(headerFont);
		// Wrapping lets long header captions break onto several lines inside the taller first row
		// that writeWaypointSheet sets.
		headerFormat.setWrap(true);
		headerFormat.setAlignment(Alignment.CENTRE);
		headerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		headerFormat.setBackground(Colour.BLUE_GREY);
		headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

		// Integer format
		NumberFormat iNf = new NumberFormat("#");
		// The "#" pattern only shows the value rounded to a whole number; the cell still stores
		// the full double, so 123.6 displays as 124 but keeps 123.6.
		integerFormat = new WritableCellFormat(iNf);
		integerFormat.setAlignment(Alignment.CENTRE);

		// Float format
		floatFormat = new WritableCellFormat(NumberFormats.FLOAT);
		floatFormat.setAlignment(Alignment.CENTRE);

		// Percent format
		NumberFormat pctNf = new NumberFormat("0.0%");
		percentFormat = new WritableCellFormat(pctNf);
		percentFormat.setAlignment(Alignment.CENTRE);

		// Text format centre aligned
		centredTextFormat = new WritableCellFormat(font);
		centredTextFormat.setAlignment(Alignment.CENTRE);

		// Date and time formats
		DateFormat tdFormat = new DateFormat("dd MMM yyyy hh:mm:ss");
		// The three date formats share one local variable, and each is wrapped in its own cell
		// format before the variable is reused.
		dateTimeFormat = new WritableCellFormat(tdFormat);
		tdFormat = new DateFormat("dd MMM yyyy");
		dateFormat = new WritableCellFormat(tdFormat);
		tdFormat = new DateFormat("hh:mm:ss");
		timeFormat = new WritableCellFormat(tdFormat);

		// Both sheets are filled before workbook.write(), because jxl only writes the cells
		// already added when write() is called.
		try {
			writeSummarySheet(workbook.getSheet(0));
			writeWaypointSheet(workbook.getSheet(1));
			workbook.write();
		} finally {
			// Closing in finally releases the output file even when adding a cell or writing
			// throws. The exception still reaches the caller.
			workbook.close();
		}
	}

	/**
	 * Write summary sheet
	 * 
	 * @param sheet
	 * @throws WriteException
	 */
	private void writeSummarySheet(WritableSheet sheet)
			throws WriteException {

		// The summary reads the route settings from the default SharedPreferences of the
		// application context rather than from the RoutingRun.
		Context sailGribContext = SailGribApp.getAppContext();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(sailGribContext);

		// Only build summary when the routing produced more than one isochrone
		if (routingRun.getIsochrones().size() - 1 > 0) {

			// Start and end positions are stored as degree-minute text. They are converted to
			// decimals for the distance and bearing, while the original text goes into rows 7 and
			// 8 unchanged.
			String startLatitude = sharedPref.getString("start_latitude", "");
			String startLongitude = sharedPref.getString("start_longitude", "");
			String endLatitude = sharedPref.getString("end_latitude", "");
			String endLongitude = sharedPref.getString("end_longitude", "");

			double start_lat = GeoMath
					.convertLatitudeDegMinToDecimal(startLatitude);
			double start_lon = GeoMath
					.convertLongitudeDegMinToDecimal(startLongitude);
			double end_lat = GeoMath
					.convertLatitudeDegMinToDecimal(endLatitude);
			double end_lon = GeoMath
					.convertLongitudeDegMinToDecimal(endLongitude);

			long startTime = routingRun.getStartTimeMilli();
			long endTime = routingRun.getEndTimeMilli();
			// The travel time is in milliseconds and feeds both the average speed and the duration
			// text in row 5.
			long travelTime = endTime - startTime;

			double totalDistance = routingRun.getOverallSailedDistance();
			// Distance divided by milliseconds, times 3,600,000, gives distance per hour. For
			// example, 60 units over 36,000,000 ms (10 h) gives 6. A travel time of zero gives
			// Infinity, or NaN when the distance is also zero.
			double averageSpeed = (totalDistance / travelTime) * 3600 * 1000;
			double straightRouteDistance = GeoMath.distance(start_lat,
					start_lon, end_lat, end_lon);
			// The rhumb line bearing from start to end is written as a whole-number cell in row
			// 12.
			double loxoDirection = GeoMath.loxo_bearing(start_lat, start_lon,
					end_lat, end_lon);

			double maxTwsAlongRoute = routingRun.getMaxTrueWindSpeed();
			double minTwsAlongRoute = routingRun.getMinTrueWindSpeed();
			double avgTwsAlongRoute = routingRun.getAvgTrueWindSpeed();

			double maxTwdAlongRoute = routingRun.getMaxTrueWindDirection();
			double minTwdAlongRoute = routingRun.getMinTrueWindDirection();
			double avgTwdAlongRoute = routingRun.getAvgTrueWindDirection();

			routingRun.getAvgSurfaceWindAngle();

			// Files names
			String absolutePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Removing the external storage root from the stored path leaves a shorter,
			// storage-relative file name for the sheet. replace removes every occurrence of that
			// root, not only a leading one.
			String gribfile_name = sharedPref.getString("wind_gribfile_name",
					"").replace(absolutePath, "");

			String polar = sharedPref.getString("polar", "");

			// The efficiency and limit settings are stored as strings, so any stored value that is
			// not a number makes parseDouble throw NumberFormatException out of write(). When a
			// key is absent, the literal default is used.
			double low_wind_efficiency = Double.parseDouble(sharedPref
					.getString("low_wind_efficiency", "100"));
			double high_wind_efficiency = Double.parseDouble(sharedPref
					.getString("high_wind_efficiency", "100"));

			double night_efficiency_loss = Double.parseDouble(sharedPref
					.getString("night_efficiency_loss", "0"));

			// Mixed Routing
			boolean mixed_routing = sharedPref
					.getBoolean("mixed_routing", false);
			// A speed limit of 0 and a motoring speed of 6 are the defaults when these keys are
			// absent. The motoring speed is also the divisor for the motored time further down.
			double mixed_routing_speed_limit = Double.parseDouble(sharedPref
					.getString("mixed_routing_speed_limit", "0"));
			double mixed_routing_motoring_speed = Double
					.parseDouble(sharedPref.getString(
							"mixed_routing_motoring_speed", "6"));
			double motoringDistance = routingRun.getMotoringDistance();

			// Wind restrictions
			boolean wind_limits = sharedPref.getBoolean("wind_limits", false);
			double min_wind_limit_up = Double.parseDouble(sharedPref.getString(
					"min_wind_limit_up", "0"));
			double min_wind_limit_down = Double.parseDouble(sharedPref
					.getString("min_wind_limit_down", "0"));
			double max_wind_limit_up = Double.parseDouble(sharedPref.getString(
					"max_wind_limit_up", "60"));
			double max_wind_limit_down = Double.parseDouble(sharedPref
					.getString("max_wind_limit_down", "60"));
			double min_wind_angle_limit_up = Double.parseDouble(sharedPref
					.getString("min_wind_angle_limit_up", "0"));
			double max_wind_angle_limit_down = Double.parseDouble(sharedPref
					.getString("max_wind_angle_limit_down", "180"));

			// Wind options
			double grib_wind_speed_multiplier = Double.parseDouble(sharedPref
					.getString("grib_wind_speed_multiplier", "100"));

			// Land Avoidance
			boolean land_avoidance = sharedPref
					.getBoolean("land_avoidance", true);
			// The label defaults to yes, matching the default of true for land_avoidance, and
			// switches to no only when the preference is false.
			String landAvoidanceLabel = sailGribContext
					.getString(R.string.yesNoString_yes);
			if (land_avoidance == false) {
				landAvoidanceLabel = sailGribContext
						.getString(R.string.yesNoString_no);

			}
			String shorelineFileName = sharedPref.getString(
					"shoreline_shapefile_desc", "");

			// Currents
			boolean use_current = sharedPref.getBoolean("use_current", false);
			boolean atlas_current = sharedPref
					.getBoolean("atlas_current", false);
			boolean grib_current = sharedPref.getBoolean("grib_current", false);
			String currentFileName = sharedPref.getString("grib_current_file",
					"");

			// Current options
			int current_speed_multiplier = Integer.parseInt(sharedPref
					.getString("current_speed_multiplier", "100"));

			// Column widths are set only for the first five columns, which hold every summary
			// value; column 0 is widest because it holds the row captions.
			sheet.setColumnView(0, 20);
			sheet.setColumnView(1, 13);
			sheet.setColumnView(2, 13);
			sheet.setColumnView(3, 8);
			sheet.setColumnView(4, 13);

			// Route info

			addTextLabel(sheet, 0, 0, sailGribContext
					.getString(R.string.summarySheetText_route_name));
			// jxl cells are addressed as column then row, so this puts the route name in column 1
			// of row 0.
			addTextLabel(sheet, 1, 0, routeName);
			addTextLabel(sheet, 1, 2,
					sailGribContext.getString(R.string.summarySheetLabel_date));
			addTextLabel(
					sheet,
					2,
					2,
					sailGribContext
							.getString(R.string.summarySheetLabel_time));
			addTextLabel(
					sheet,
					0,
					3,
					sailGribContext
							.getString(R.string.summarySheetText_start_time));
			// The start and end instants go through toUtcAdjustedMillis, then are split into a
			// date cell in column 1 and a time cell in column 2.
			addDate(sheet, 1, 3, toUtcAdjustedMillis(startTime));
			addTime(sheet, 2, 3, toUtcAdjustedMillis(startTime));
			addTextLabel(
					sheet,
					0,
					4,
					sailGribContext
							.getString(R.string.summarySheetText_end_time));
			addDate(sheet, 1, 4, toUtcAdjustedMillis(endTime));
			addTime(sheet, 2, 4, toUtcAdjustedMillis(endTime));

			addTextLabel(sheet, 0, 5, sailGribContext
					.getString(R.string.summarySheetText_duration));
			// The duration is written as localized text built by formatDuration, not as a numeric
			// cell, so spreadsheet formulas cannot compute with it.
			String routingDuration = formatDuration(travelTime);
			addTextLabel(sheet, 1, 5,routingDuration);

			addTextLabel(sheet, 0, 7,sailGribContext
					.getString(R.string.summarySheetLabel_start));
			addTextLabel(sheet, 1, 7, startLatitude);
			addTextLabel(sheet, 2, 7, startLongitude);

			addTextLabel(sheet, 0, 8,sailGribContext
					.getString(R.string.summarySheetText_end));
			addTextLabel(sheet, 1, 8, endLatitude);
			addTextLabel(sheet, 2, 8, endLongitude);

			addTextLabel(sheet, 0, 10, sailGribContext
					.getString(R.string.summarySheetText_total_distance));
			addFloatNumber(sheet, 1, 10, totalDistance);

			addTextLabel(
					sheet,
					0,
					11,
					sailGribContext
							.getString(R.string.summarySheetText_average_speed));
			addFloatNumber(sheet, 1, 11, averageSpeed);

			addTextLabel(
					sheet,
					0,
					12,
					sailGribContext
							.getString(R.string.summarySheetText_initial_direction));
			// The bearing and the wind directions below use the integer format, so they display as
			// whole degrees while keeping their fractional value.
			addIntegerNumber(sheet, 1, 12, loxoDirection);

			addTextLabel(sheet, 0, 13, sailGribContext
					.getString(R.string.summarySheetText_direct_distance));
			addFloatNumber(sheet, 1, 13, straightRouteDistance);

			addTextLabel(sheet, 1, 15, sailGribContext
					.getString(R.string.summarySheetLabel_maximum));
			addTextLabel(sheet, 2, 15, sailGribContext
					.getString(R.string.summarySheetLabel_minimum));
			addTextLabel(sheet, 3, 15, sailGribContext
					.getString(R.string.summarySheetLabel_average));

			// Wind speed
			addTextLabel(
					sheet,
					0,
					16,
					sailGribContext
							.getString(R.string.summarySheetText_true_wind_speed));
			addFloatNumber(sheet, 1, 16, maxTwsAlongRoute);
			addFloatNumber(sheet, 2, 16, minTwsAlongRoute);
			addFloatNumber(sheet, 3, 16, avgTwsAlongRoute);

			// Wind direction
			addTextLabel(
					sheet,
					0,
					17,
					sailGribContext
							.getString(R.string.summarySheetText_true_wind_direction));
			addIntegerNumber(sheet, 1, 17, maxTwdAlongRoute);
			addIntegerNumber(sheet, 2, 17, minTwdAlongRoute);
			addIntegerNumber(sheet, 3, 17, avgTwdAlongRoute);

			// Boat polar
			addTextLabel(
					sheet,
					0,
					19,
					sailGribContext.getString(R.string.summarySheetLabel_polar));
			addTextLabel(sheet, 1, 19, polar);

			// Polar efficiencies
			addTextLabel(
					sheet,
					0,
					20,
					sailGribContext
							.getString(R.string.summarySheetText_efficiency));
			addTextLabel(
					sheet,
					1,
					20,
					sailGribContext
							.getString(R.string.summarySheetText_low_wind_efficiency));
			addTextLabel(
					sheet,
					2,
					20,
					sailGribContext
							.getString(R.string.summarySheetText_high_wind_efficiency));
			// Efficiencies are stored as whole percentages and divided by 100 for the 0.0% format.
			// For example, a stored 85 becomes 0.85 and displays as 85.0%.
			addPercentNumber(sheet, 1, 21, (low_wind_efficiency / 100));
			addPercentNumber(sheet, 2, 21, (high_wind_efficiency / 100));

			// Nightly efficiency loss
			addTextLabel(
					sheet,
					0,
					23,
					sailGribContext
							.getString(R.string.summarySheetText_nightly_efficiency_loss));
			addPercentNumber(sheet, 1, 23, (night_efficiency_loss / 100));

			// Grib wind file
			addTextLabel(
					sheet,
					0,
					25,
					sailGribContext
							.getString(R.string.summarySheetLabel_wind_gribfile));
			// The file name uses the centred label format, which carries the same font and
			// alignment as the plain text format.
			addCentredLabel(sheet, 1, 25, gribfile_name);
			// GRIB wind multiplier
			addTextLabel(
					sheet,
					0,
					26,
					sailGribContext
							.getString(R.string.summarySheetLabel_grib_wind_speed_multiplier));
			// The wind speed multiplier is stored as a whole percentage like the efficiencies; the
			// default 100 displays as 100.0%.
			addPercentNumber(sheet, 1, 26, (grib_wind_speed_multiplier / 100));

			/* Currents */
			int nextAvailableRow = 28;
			// From here on, rows are counted with nextAvailableRow, because the current block
			// takes one to three rows depending on the options. Every later section shifts by the
			// same amount.
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_use_current));
			if (use_current) {
				addCentredLabel(sheet, 1,nextAvailableRow,
						sailGribContext.getString(R.string.summarySheetText_yes));
			} else {
				addCentredLabel(sheet, 1, nextAvailableRow,
						sailGribContext.getString(R.string.summarySheetText_no));
			}

			// Write current options
			if (use_current) {
				// With currents on, each enabled option takes the next row. For example, with the
				// atlas on and the GRIB current off, rows 28 to 30 are used and land avoidance
				// starts at row 32.
				nextAvailableRow++;
				addTextLabel(
						sheet,
						0,
						nextAvailableRow,
						sailGribContext
								.getString(R.string.summarySheetText_current_speed_factor));
				// The multiplier is an int, so it is divided by 100.0; dividing by the int 100
				// would truncate 85 to 0.
				addPercentNumber(sheet, 1, nextAvailableRow,
						(current_speed_multiplier / 100.0));

				if (atlas_current) {
					nextAvailableRow++;
					addTextLabel(sheet, 0, nextAvailableRow,
							sailGribContext.getString(R.string.summarySheetText_current_atlas));
					addCentredLabel(sheet, 1, nextAvailableRow,
							sailGribContext.getString(R.string.summarySheetText_yes));

				}
				if (grib_current) {
					nextAvailableRow++;
					addTextLabel(
							sheet,
							0,
							nextAvailableRow,
							sailGribContext
									.getString(R.string.summarySheetText_current_grib));
					addCentredLabel(sheet, 1, nextAvailableRow,
							currentFileName);
				}
			}

			// Write land features information

			nextAvailableRow += 2;
			// Land avoidance starts two rows below the last current row, which leaves one blank
			// row between the sections.
			addTextLabel(sheet, 0, nextAvailableRow, sailGribContext
					.getString(R.string.summarySheetText_land_avoidance));
			addTextLabel(sheet, 1, nextAvailableRow, landAvoidanceLabel);
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_shapefile));
			// The shoreline file name is shown only when land avoidance is on; otherwise a fixed
			// no-shapefile string fills the cell.
			if (land_avoidance == true){
				addTextLabel(sheet, 1, nextAvailableRow, shorelineFileName);
			} else {
				addTextLabel(sheet, 1, nextAvailableRow,
						sailGribContext.getString(R.string.summarySheetText_noShapefile));
			}
			
			// Motoring info
			nextAvailableRow += 2;
			// The four motoring captions are always written. Their values are filled only when
			// mixed routing is enabled, so the value cells stay empty otherwise.
			addTextLabel(
					sheet,
					0,
					nextAvailableRow,
					sailGribContext
							.getString(R.string.summarySheetText_mixed_routing));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_time_motored));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_auto_motor_threshold));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_motor_speed));

			if (mixed_routing) {
				// Motored distance divided by motoring speed gives hours, and multiplying by
				// 3,600,000 gives milliseconds. For example, 12 units at speed 6 gives 7,200,000
				// ms, which formatDuration shows as 2 hours.
				long motoringTime = (long) ((motoringDistance / mixed_routing_motoring_speed) * 3600 * 1000);
				// nextAvailableRow now points at the motor speed row, so minus 2 is the time
				// motored row and minus 1 is the auto motor threshold row.
				addTextLabel(sheet, 1, nextAvailableRow - 2,
						formatDuration(motoringTime));
				addIntegerNumber(sheet, 1, nextAvailableRow - 1,
						mixed_routing_speed_limit);
				addIntegerNumber(sheet, 1, nextAvailableRow,
						mixed_routing_motoring_speed);
			}

			// Wind restrictions
			nextAvailableRow += 2;
			// The wind limit block writes minimum and maximum headers in columns 1 and 2, followed
			// by windward, downwind and true wind angle rows.
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_wind_limits));
			addTextLabel(sheet, 1, nextAvailableRow, sailGribContext
					.getString(R.string.summarySheetLabel_minimum));
			addTextLabel(sheet, 2, nextAvailableRow, sailGribContext
					.getString(R.string.summarySheetLabel_maximum));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_windward));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_downwind));
			nextAvailableRow++;
			addTextLabel(sheet, 0, nextAvailableRow,
					sailGribContext.getString(R.string.summarySheetText_true_wind_angle));
			// nextAvailableRow points at the true wind angle row here, so the windward limits go
			// two rows above it and the downwind limits one row above it.
			if (wind_limits) {
				addIntegerNumber(sheet, 1, nextAvailableRow - 2,
						min_wind_limit_up);
				addIntegerNumber(sheet, 2, nextAvailableRow - 2,
						max_wind_limit_up);
				addIntegerNumber(sheet, 1, nextAvailableRow - 1,
						min_wind_limit_down);
				addIntegerNumber(sheet, 2, nextAvailableRow - 1,
						max_wind_limit_down);
			}

			// The minimum windward angle is shown only when it is above its default of 0, whether
			// or not wind_limits is enabled.
			if (min_wind_angle_limit_up > 0) {
				addIntegerNumber(sheet, 1, nextAvailableRow,
						min_wind_angle_limit_up);
			}
			// The maximum downwind angle goes on the true wind angle row, in the maximum
			// column.
			if (max_wind_angle_limit_down < 180) {
				addIntegerNumber(sheet, 2, nextAvailableRow,
						max_wind_angle_limit_down);
			}

		}
	}
 
	private void writeWaypointSheet(WritableSheet sheet)
			throws WriteException {
		// A default width of 12 applies to every column, and column 0 is widened to 20 for the
		// date and time values.
		SheetSettings sheetSettings = sheet.getSettings();
		sheetSettings.setDefaultColumnWidth(12);
		sheet.setColumnView(0, 20);
		// Row 0 is made taller so that the wrapping header captions fit.
		sheet.setRowView(0, 600, false);

		// Freeze the first column and the first row (header)
		sheetSettings.setHorizontalFreeze(1);
		sheetSettings.setVerticalFreeze(1);

		Context sailGribContext = SailGribApp.getAppContext();
		// c advances after each header cell, so the 19 headers fill columns 0 to 18 in the order
		// the data loop writes them.
		int c = 0;
		int r = 0;
		// Build table header
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_time));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_latitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_longitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_reference_latitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_reference_longitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_course));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_speed));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_distance));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_true_wind_speed));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_true_wind_direction));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_surface_wind_angle));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_remaining_distance));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_is_motoring));

		// Columns 15 to 18 repeat the positions of columns 1 to 4 as decimal numbers instead of
		// degree-minute text.
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_current_speed));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_current_direction));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_latitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_longitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_reference_latitude));
		addHeaderLabel(sheet, c++, r,
				sailGribContext.getString(R.string.isoExcelHeader_reference_longitude));

		// Start writing table data
		ArrayList<WaypointRouting> wpList = routingRun.getIsochrones()
				.get(routingRun.getIsochrones().size() - 1)
				.getBestRoutePointsWithTackGybe();
		// Each row pairs point i with the next point i + 1, so a list of n points gives n - 1
		// rows, and a list with one point or none gives no rows. Building the list needs at least
		// one isochrone, since get(size() - 1) on an empty list throws IndexOutOfBoundsException.
		for (int i = 0; i < wpList.size() - 1; i++) {
			// Data rows start at row 1, below the header; r is incremented only at the end of each
			// pass.
			addDateTime(sheet, 0, r + 1, toUtcAdjustedMillis(wpList.get(i)
					.getTimenr()));
			addTextLabel(
					sheet,
					1,
					r + 1,
					GeoMath.convertLatitudeDectoDegMin(wpList.get(i)
							.getLatitude()));
			addTextLabel(
					sheet,
					2,
					r + 1,
					GeoMath.convertLongitudeDectoDegMin(wpList.get(i)
							.getLongitude()));
			addTextLabel(
					sheet,
					3,
					r + 1,
					GeoMath.convertLatitudeDectoDegMin(wpList.get(i + 1)
							.getLatitude()));
			addTextLabel(
					sheet,
					4,
					r + 1,
					GeoMath.convertLongitudeDectoDegMin(wpList.get(i + 1)
							.getLongitude()));
			addIntegerNumber(sheet, 5, r + 1, wpList.get(i)
					.getCourseOverGround());
			addFloatNumber(sheet, 6, r + 1, wpList.get(i).getSpeedOverGround());
			addFloatNumber(sheet, 7, r + 1,
					wpList.get(i).getDistanceOverGround());
			addFloatNumber(sheet, 8, r + 1, wpList.get(i).getTrueWindSpeed());
			addIntegerNumber(sheet, 9, r + 1, wpList.get(i)
					.getTrueWindDirection());
			addIntegerNumber(sheet, 10, r + 1, wpList.get(i)
					.getSurfaceWindAngle());
			// The remaining distance adds the distance left to the route end and the distance to
			// the current waypoint.
			addFloatNumber(
					sheet,
					11,
					r + 1,
					wpList.get(i).getRemDistToRouteEnd()
							+ wpList.get(i).getDistToWaypoint());
			// The motoring value is written as a number with the integer format rather than as
			// text.
			addIntegerNumber(sheet, 12, r + 1, wpList.get(i).getIsMotoring());
			addFloatNumber(sheet, 13, r + 1, wpList.get(i).getCurrentSpeed());
			addIntegerNumber(sheet, 14, r + 1, wpList.get(i)
					.getCurrentDirection());
			// Columns 15 and 16 hold point i in decimal degrees, and columns 17 and 18 hold point
			// i + 1.
			addFloatNumber(sheet, 15, r + 1, wpList.get(i).getLatitude());
			addFloatNumber(sheet, 16, r + 1, wpList.get(i).getLongitude());
			addFloatNumber(sheet, 17, r + 1, wpList.get(i + 1).getLatitude());
			addFloatNumber(sheet, 18, r + 1, wpList.get(i + 1).getLongitude());
			r++;

		}
	}

	/**
	 * Write a cell with integer number
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param intNb
	 * @throws WriteException
	 */
	private void addIntegerNumber(WritableSheet sheet, int column, int row,
			double intNb) throws WriteException {

		// Create a number
		jxl.write.Number nbCell = new jxl.write.Number(column, row, intNb, integerFormat);
		// Add number to sheet
		sheet.addCell(nbCell);
	}

	/**
	 * Write a cell with float number
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param floatNb
	 * @throws WriteException
	 */
	private void addFloatNumber(WritableSheet sheet, int column, int row,
			double floatNb) throws WriteException {

		// Create a number
		jxl.write.Number nbCell = new jxl.write.Number(column, row, floatNb, floatFormat);
		// Add number to sheet
		sheet.addCell(nbCell);
	}

	/**
	 * Write a cell with percent nb
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param percent
	 * @throws WriteException
	 */
	private void addPercentNumber(WritableSheet sheet, int column, int row,
			double percent) throws WriteException {

		// Create a number
		jxl.write.Number nbCell = new jxl.write.Number(column, row, percent, percentFormat);
		// Add number to sheet
		sheet.addCell(nbCell);
	}

	/**
	 * Write a header cell
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param str
	 * @throws WriteException
	 */
	private void addHeaderLabel(WritableSheet sheet, int column, int row,
			String str) throws WriteException {
		// Every header cell uses the same bold white-on-blue-grey format, with thin borders on all
		// sides.
		Label label = new Label(column, row, str, headerFormat);
		sheet.addCell(label);
	}

	/**
	 * Write a normal cell
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param str
	 * @throws WriteException
	 */
	private void addTextLabel(WritableSheet sheet, int column, int row,
			String str) throws WriteException {
		// Both text helpers take the string as given; no conversion is done here.
		Label label = new Label(column, row, str, plainTextFormat);
		sheet.addCell(label);
	}

	private void addCentredLabel(WritableSheet sheet, int column, int row,
			String str) throws WriteException {
		// Used for file names and yes/no values in column 1 of the summary.
		Label label = new Label(column, row, str, centredTextFormat);
		sheet.addCell(label);
	}

	/**
	 * Add date and time to sheet
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param timeLong
	 * @throws WriteException
	 */
	private void addDateTime(WritableSheet sheet, int column, int row,
			Long timeLong) throws WriteException {

		// Create a UTC time calendar and set to desired time
		Calendar timeCalendar = Calendar.getInstance();
		// The Date is built from the milliseconds passed in; the three date helpers differ only in
		// the cell format they apply.
		TimeZone zone = TimeZone.getTimeZone("UTC");
		timeCalendar.setTimeZone(zone);
		timeCalendar.setTimeInMillis(timeLong);

		Date timeDate = timeCalendar.getTime();
		// Add time to sheet
		DateTime jxlTime = new DateTime(column, row, timeDate, dateTimeFormat);
		sheet.addCell(jxlTime);
	}

	/**
	 * Add date to sheet
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param timeLong
	 * @throws WriteException
	 */
	private void addDate(WritableSheet sheet, int column, int row,
			Long timeLong) throws WriteException {

		// Create a UTC time calendar and set to desired time
		Calendar timeCalendar = Calendar.getInstance();
		TimeZone zone = TimeZone.getTimeZone("UTC");
		timeCalendar.setTimeZone(zone);
		timeCalendar.setTimeInMillis(timeLong);

		Date timeDate = timeCalendar.getTime();
		// Add time to sheet
		DateTime jxlTime = new DateTime(column, row, timeDate, dateFormat);
		sheet.addCell(jxlTime);
	}

	/**
	 * Add time to sheet
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @param timeLong
	 * @throws WriteException
	 */
	private void addTime(WritableSheet sheet, int column, int row, Long timeLong)
			throws WriteException {

		// Create a UTC time calendar and set to desired time
		Calendar timeCalendar = Calendar.getInstance();
		TimeZone zone = TimeZone.getTimeZone("UTC");
		timeCalendar.setTimeZone(zone);
		timeCalendar.setTimeInMillis(timeLong);

		Date timeDate = timeCalendar.getTime();
		// Add time to sheet
		DateTime jxlTime = new DateTime(column, row, timeDate, timeFormat);
		sheet.addCell(jxlTime);
	}

	/**
	 * Return time shifted by the local timezone offset, taking care of the day light savings
	 * 
	 * @return the adjusted time in milliseconds as long
	 */
	private long toUtcAdjustedMillis(long time) {

		// getInstance uses the device's default time zone, and that zone's offsets are the ones
		// subtracted below.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		// For example, with a raw offset of +1 h, 12:00 UTC becomes 11:00 UTC. If the shifted
		// instant falls in daylight time, the DST savings are also subtracted, giving 10:00 UTC.
		TimeZone tz = c.getTimeZone();
		c.setTimeZone(tz);
		// subtract the timezone offset
		c.add(Calendar.MILLISECOND, -tz.getRawOffset());
		// Calculate the DST offset
		if (tz.inDaylightTime(c.getTime())) {
			c.add(Calendar.MILLISECOND, -c.getTimeZone().getDSTSavings());
		}
		// The result is an instant moved earlier by the local offset, not a reformatted value, so
		// the date helpers receive an ordinary millisecond count.
		return (c.getTimeInMillis());
	}

	/**
	 * Format duration into string
	 * 
	 * @return the formated duration string
	 */
	private String formatDuration(long timeInMilli) {

		// Unit suffixes come from string resources, so the text follows the app's language.
		Context sailGribContext = SailGribApp.getAppContext();
		// formats duration to d hours mins
		int second = 1000;
		int hour = 3600 * second;
		int day = 24 * hour;
		// Each unit is taken from the total milliseconds, then the larger units already counted
		// are subtracted.
		long durationDays = timeInMilli / day;
		long durationHours = (timeInMilli / hour) - durationDays * 24;
		// Adding 29,999 ms rounds to the nearest minute, and an exact half minute rounds down. For
		// example, 93,585,000 ms (1 d 1 h 59 min 45 s) gives 1 day, 1 hour and 60 minutes.
		long durationMinutes = (timeInMilli + 30 * second - 1) / 60 / second
				- durationHours * 60 - durationDays * 1440;
		// Rounding can reach 60 minutes, which carries into the hours; the example above becomes 1
		// day, 2 hours and 0 minutes. A carry to 24 hours likewise becomes a day.
		if (durationMinutes == 60) {
			durationHours++;
			durationMinutes = 0;
		}
		if (durationHours == 24) {
			durationDays++;
			durationHours = 0;
		}
		// A zero or negative duration leaves the string empty, because each unit is appended only
		// when it is above 0.
		String durationString = "";
		// A value of exactly 1 takes the singular resource and a larger value takes the plural
		// one. A zero unit is left out, so 1 day 0 hours 5 minutes shows only the day and the
		// minutes.
		if (durationDays > 0 && durationDays < 2) {
			durationString += durationDays
					+ sailGribContext.getString(R.string.indexcalculate_stringDay);
		} else if (durationDays > 0 && durationDays > 1) {
			durationString += durationDays
					+ sailGribContext.getString(R.string.indexcalculate_stringDays);
		}
		if (durationHours > 0 && durationHours < 2) {
			durationString += durationHours
					+ sailGribContext.getString(R.string.indexcalculate_stringHour);
		} else if (durationHours > 0 && durationHours > 1) {
			durationString += durationHours
					+ sailGribContext.getString(R.string.indexcalculate_stringHours);
		}
		if (durationMinutes > 0 && durationMinutes < 2) {
			durationString += durationMinutes
					+ sailGribContext.getString(R.string.indexcalculate_stringMinute);
		} else if (durationMinutes > 0 && durationMinutes > 1) {
			durationString += durationMinutes
					+ sailGribContext.getString(R.string.indexcalculate_stringMinutes);
		}
		return durationString;

	}

}
