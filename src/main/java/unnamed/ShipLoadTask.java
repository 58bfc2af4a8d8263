/*
 * Rebuilds the AIS map overlay from its database without blocking the UI thread. doInBackground
 * calls loadTargets, which queries active ships for the current mode, filters them and adds an
 * overlay item per remaining ship, then reloads nav aids and base stations and adds an item with
 * an info text for each. onPostExecute calls applyResult on the UI thread, which copies the ships
 * into the overlay's list, sets its draw and enabled flags, checks alerts when navigating and
 * invalidates the map view. All shared state lives in the overlay, reached through its static
 * accessors, and loadTargets skips its work while the overlay's paused flag is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.AISItemizedOverlay;
import com.valtarel.nmea.ActiveShip;
import com.valtarel.nmea.BaseStation;
import com.valtarel.nmea.NavAid;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.osmdroid.util.GeoPoint;

/**
 * No input parameters and no progress updates; the ShipLoadResult built on the worker thread is
 * what onPostExecute receives.
 */
public class ShipLoadTask extends AsyncTask<Void, Void, ShipLoadResult> {

	/**
	 * Every preference, database query, own-ship value and output list is read or written through
	 * this overlay, both on the worker thread and in applyResult.
	 */
	final AISItemizedOverlay overlay;

	/**
	 * Ships returned by the mode's query in loadTargets, before any filtering. It stays empty when
	 * the paused check skips the query, and applyResult copies its entries by index because
	 * result.getActiveShips() is this same list.
	 */
	ArrayList<ActiveShip> activeShips = new ArrayList<ActiveShip>();

	/**
	 * Package-private, so only classes in this package can create and start the task.
	 */
	ShipLoadTask(AISItemizedOverlay overlay) {
		this.overlay = overlay;
	}

	protected void onPreExecute() {

	}

	@Override
	protected ShipLoadResult doInBackground(Void... voidArray) {
		// Runs on the AsyncTask worker thread and hands the work to loadTargets, whose result
		// becomes onPostExecute's argument.
		return loadTargets(voidArray);
	}

	/**
	 * Runs on the UI thread once doInBackground returns, so the overlay's ship list and map view
	 * are changed from there.
	 */
	protected void onPostExecute(ShipLoadResult result) {
		applyResult(result);
	}
	
	/**
	 * Returns a result whose three lists are the same objects held by this task and the overlay,
	 * not copies; when the paused flag is already set it returns them without rebuilding anything.
	 */
	protected ShipLoadResult loadTargets(Void... voidArray) {
		// Read once here for the own-ship filter and the distance lines; the query choice below
		// reads the same preference again.
		boolean in_navigation = AISItemizedOverlay.getPreferences(overlay).getBoolean("in_navigation", false);
		ActiveShip activeship;
		NavAid navaid;
		BaseStation baseStation;
		ShipLoadResult result = new ShipLoadResult(overlay);

			// If the paused flag is already set, no query runs and nothing is added to the map;
			// the result then carries this task's empty ship list and the overlay's existing nav
			// aid and base station lists.
			if (!AISItemizedOverlay.isPaused(overlay)) {
				// Set before any work; it is cleared after the base-station loop and again in
				// applyResult.
				AISItemizedOverlay.setPaused(overlay, true);
				long starttime = System.currentTimeMillis();
				if (AISItemizedOverlay.isLogDimmedTargets(overlay))
					Log.d(AISItemizedOverlay.getLogTag(), "Starting processing Messages : " + starttime);
				// Query choice: log replay, and live viewing without a saved map centre, both use
				// the log query at getLogTime around the own position; live viewing with a saved
				// centre uses a circle around that centre; live navigation uses the closest-ships
				// query around the own position.
				if (!AISItemizedOverlay.isReadingFromLog(overlay)) {
					if (!AISItemizedOverlay.getPreferences(overlay).getBoolean("in_navigation", false)) {
						AISItemizedOverlay.setW4dCenterLatitude(overlay, AISItemizedOverlay.getPreferences(overlay).getFloat(
								"map_center_latitude", 0));
						AISItemizedOverlay.setW4dCenterLongitude(overlay, AISItemizedOverlay.getPreferences(overlay).getFloat(
								"map_center_longitude", 0));
						// A centre latitude of 0, which is also the preference default, is treated
						// as no saved centre.
						if (AISItemizedOverlay.getW4dCenterLatitude(overlay) != 0) {
							// The radius passed is never below 50: a subscription radius of 20
							// gives 50, one of 120 stays 120.
							activeShips = AISItemizedOverlay.getDatabase(overlay).getShipsInsideCircle(AISItemizedOverlay.getW4dCenterLatitude(overlay),
									AISItemizedOverlay.getW4dCenterLongitude(overlay), Math.max(50, AISItemizedOverlay.getW4dSubsRadius(overlay)),
									AISItemizedOverlay.getLostTargetRemoveMinutes(overlay));

						} else {
							activeShips = AISItemizedOverlay.getDatabase(overlay).getClosestActiveShipsLog(AISItemizedOverlay.getOwnLatitude(overlay),
									AISItemizedOverlay.getOwnLongitude(overlay), AISItemizedOverlay.getOwnCourse(overlay), AISItemizedOverlay.getOwnSpeed(overlay),
									AISItemizedOverlay.getLostTargetRemoveMinutes(overlay), AISItemizedOverlay.getMaxCpaCalcDistance(overlay),
									AISItemizedOverlay.getTrackMinutes(overlay), AISItemizedOverlay.getOwnMmsi(overlay), AISItemizedOverlay.getLogTime(overlay));

						}
					} else {
						// Navigation mode: targets near the own ship's position, course and speed,
						// with no log time.
						activeShips = AISItemizedOverlay.getDatabase(overlay).getClosestActiveShips(AISItemizedOverlay.getOwnLatitude(overlay),
								AISItemizedOverlay.getOwnLongitude(overlay), AISItemizedOverlay.getOwnCourse(overlay), AISItemizedOverlay.getOwnSpeed(overlay),
								AISItemizedOverlay.getLostTargetRemoveMinutes(overlay), AISItemizedOverlay.getMaxCpaCalcDistance(overlay),
								AISItemizedOverlay.getTrackMinutes(overlay), AISItemizedOverlay.getOwnMmsi(overlay));

						Log.d(AISItemizedOverlay.getLogTag(), "doInBackground asyncActiveShips.size()= " + activeShips.size());

					}
				} else {
					activeShips = AISItemizedOverlay.getDatabase(overlay).getClosestActiveShipsLog(AISItemizedOverlay.getOwnLatitude(overlay),
							AISItemizedOverlay.getOwnLongitude(overlay), AISItemizedOverlay.getOwnCourse(overlay), AISItemizedOverlay.getOwnSpeed(overlay),
							AISItemizedOverlay.getLostTargetRemoveMinutes(overlay), AISItemizedOverlay.getMaxCpaCalcDistance(overlay),
							AISItemizedOverlay.getTrackMinutes(overlay), AISItemizedOverlay.getOwnMmsi(overlay), AISItemizedOverlay.getLogTime(overlay));
				}

				if (AISItemizedOverlay.isDebug(overlay)) {
					Log.d(AISItemizedOverlay.getLogTag(), "doInBackground" + " Found " + activeShips.size() + " active ships to process");

					AISItemizedOverlay.getLogger().debug(AISItemizedOverlay.getLogTag() + " Found " + activeShips.size() + " active ships to process");

					// The age is measured against the wall clock, so it is only computed for live
					// data and only when at least one ship came back.
					if (!AISItemizedOverlay.isReadingFromLog(overlay) && activeShips.size() > 0) {
						long starttimemilli = AISItemizedOverlay.getDatabase(overlay).getMostRecentPositionReportTimeMilli();

						DateTime nowTime = new DateTime();
						long nowTimeMillis = nowTime.getMillis();
						long duration = nowTimeMillis - starttimemilli;
						// Milliseconds to whole seconds, rounded: 125400 ms gives 125 s, printed
						// below as "2min 5s"; 45400 ms gives "45s".
						duration = Math.round(duration / (double) 1000);
						String age;
						if (duration < 60) {
							age = Long.toString(duration) + "s";
						} else {
							age = Long.toString(duration / 60) + "min " + Long.toString(duration % 60) + "s";
						}
						Log.d(AISItemizedOverlay.getLogTag(), "doInBackground" + " Most recent position report found age: " + age);
					}
				}

				// Items are rebuilt from scratch each pass, so clearing first keeps items from
				// earlier loads from piling up on the map.
				AISItemizedOverlay.getOverlayItems(overlay).clear();
				// Defaults to true, so without the preference targets from every source are shown.
				boolean ais_over_internet = AISItemizedOverlay.getPreferences(overlay).getBoolean("ais_over_internet", true);

				// A ship is skipped by the first filter it fails; only ships passing all of them
				// get a map item.
				for (int i = 0; i < activeShips.size(); i++) {
					activeship = activeShips.get(i);
					// The own ship is hidden only while navigating; otherwise it is listed like
					// any other target.
					if (AISItemizedOverlay.isOwnShip(overlay, activeship) && in_navigation) {
						continue; // don't show ownShip
					}
					if (!ais_over_internet && activeship.getSource() != 0) {
						continue; // only source 0 targets unless ais over internet is enabled
					}
					// Lost targets never get an item; their name is logged only when dimmed-target
					// logging is on.
					if (AISItemizedOverlay.isLostTarget(overlay, activeship)) {
						// get out if lost target
						if (AISItemizedOverlay.isLogDimmedTargets(overlay))
							Log.d(AISItemizedOverlay.getLogTag(), "NMEAService.MSG_FULL_POSITION lost_target " + activeship.getShipname());
						continue;
					}
					if ((AISItemizedOverlay.isShowClassB(overlay) == false) && AISItemizedOverlay.isClassB(overlay, activeship)) {
						// get out if only class A and the shipinfo is class B
						continue;
					}
					// Speed at or below 0.2 counts as stopped: with stopped boats turned off, 0.2
					// is hidden and 0.3 is shown.
					if (activeship.getSpeed() <= 0.2 && !AISItemizedOverlay.isShowStoppedBoats(overlay))
						continue; // don't show stopped ships if that is unchecked

					// GeoPoint's int constructor takes micro-degrees: 59.123456 becomes 59123456,
					// and the cast truncates toward zero.
					int new_lat = (int) (1E6 * activeship.getLat());
					int new_lon = (int) (1E6 * activeship.getLon());
					String targetName = AISItemizedOverlay.getShipDescription(overlay, activeship);
					String item_mmsi = Integer.toString(activeship.getMmsi());
					GeoPoint ownShip_geopoint = new GeoPoint(new_lat, new_lon, 0);
					// Icon lookup: the file name up to its last dot is resolved as a drawable
					// resource of this package.
					String icon_name = overlay.getIconFileName(activeship);
					Drawable d;
					try {
						// A name with no dot makes substring throw, and an unknown name yields id
						// 0, which getDrawable rejects; both land in the catch and give the
						// default icon.
						int resID = AISItemizedOverlay.getContext(overlay).getResources().getIdentifier(icon_name.substring(0, icon_name.lastIndexOf('.')), "drawable", AISItemizedOverlay.getContext(overlay).getPackageName());
						d = AISItemizedOverlay.getContext(overlay).getResources().getDrawable(resID);
					} catch (Exception e) {
						d = AISItemizedOverlay.getDefaultIcon(overlay);
					}
					overlay.addItem(ownShip_geopoint, item_mmsi, targetName, d, 0);
				}

				// Nav aids are reloaded into the overlay's own list, and the loop below reads them
				// back from there.
				AISItemizedOverlay.setNavAids(overlay, AISItemizedOverlay.getDatabase(overlay).getNavAids(
						AISItemizedOverlay.getLostTargetRemoveMinutes(overlay)));

				for (int i = 0; i < AISItemizedOverlay.getNavAids(overlay).size(); i++) {
					navaid = AISItemizedOverlay.getNavAids(overlay).get(i);
					int new_lat = (int) (1E6 * navaid.getLatitude());
					int new_lon = (int) (1E6 * navaid.getLongitude());
					// Every part starts with a newline so that the "mmsi: ..." prefix added last
					// sits alone on the first line, followed by the name line when there is one,
					// then the type line.
					String targetName = "";
					if (navaid.getName().length() > 0) {
						targetName = targetName + "\n" + navaid.getName();
					}
					targetName = targetName + "\n" + navaid.getAid_type();
					String PosInfo = "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_latitude) + GeoMath.convertLatitudeDectoDegMin(navaid.getLatitude())
							+ "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_longitude) + GeoMath.convertLongitudeDectoDegMin(navaid.getLongitude());
					// Distance from the own ship with one decimal and digit grouping in the
					// default locale, so 1234.56 prints as 1,234.6nm in an English locale.
					if (in_navigation) {
						targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_distance) + String.format("%1$,.1f", GeoMath.distance(AISItemizedOverlay.getOwnLatitude(overlay),
								AISItemizedOverlay.getOwnLongitude(overlay), navaid.getLatitude(), navaid.getLongitude())) + "nm";

					}
					if (navaid.getOff_position()) {
						targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_off_position);
					}
					if (navaid.getVirtual_aid()) {
						targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_virtual_aid);
					}
					targetName = targetName + PosInfo;
					Period period;
					// The age runs to the current time for live data and to the replay's log time
					// when reading from a log.
					if (!AISItemizedOverlay.isReadingFromLog(overlay))
						period = new Period(new DateTime(navaid.getUpdated()), new DateTime());
					else
						period = new Period(new DateTime(navaid.getUpdated()), new DateTime(AISItemizedOverlay.getLogTime(overlay)));
					String age = overlay.ageFormatter.print(period);
					targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_position_age) + age;

					// Weather lines appear only when meteo data exists with a positive update
					// time; -9999 in a field means that value is absent and its line is left out.
					if (navaid.getMeteoHydro() != null && navaid.getMeteoHydro().getUpdated() > 0) {
						String infoMeteo = "\n";

						if (navaid.getMeteoHydro().getWind_speed() != -9999) {
							// This replaces the single leading newline, so a blank line sits above
							// the wind line; %3d pads to three characters, so 7 knots prints as "
							// 7kts".
							infoMeteo = "\n\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_wind) + String.format("%3d", Math.round(navaid.getMeteoHydro().getWind_speed())) + "kts " + String.format("%3d", navaid.getMeteoHydro().getWind_direction())
									+ "°";
						}
						if (navaid.getMeteoHydro().getAir_pressure() != -9999) {
							infoMeteo = infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_air_pressure) + String.format("%3d", navaid.getMeteoHydro().getAir_pressure()) + "hPa";
						}
						if (navaid.getMeteoHydro().getWater_temperature() != -9999) {
							infoMeteo = infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_water_temperature) + String.format("%3d", Math.round(navaid.getMeteoHydro().getWater_temperature())) + "°C";
						}
						// The report time uses the overlay's date-time formatter in its locale and
						// time zone.
						targetName = targetName + infoMeteo + "\n"
								+ AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_report_time)
								+ overlay.dateTimeFormatter.withLocale(AISItemizedOverlay.getLocale(overlay)).withZone(AISItemizedOverlay.getTimeZone(overlay)).print(navaid.getMeteoHydro().getUpdated());
					}
					// Prefixing last puts the identifier ahead of the name, type and distance
					// lines built above.
					targetName = "mmsi: " + navaid.getMmsi() + targetName;
					String item_mmsi = Integer.toString(navaid.getMmsi());
					GeoPoint ownShip_geopoint = new GeoPoint(new_lat, new_lon, 0);
					String icon_name = overlay.getNavAidIconFileName(navaid);
					Drawable d;

					try {
						int resID = AISItemizedOverlay.getContext(overlay).getResources().getIdentifier(icon_name.substring(0, icon_name.lastIndexOf('.')), "drawable", AISItemizedOverlay.getContext(overlay).getPackageName());
						d = AISItemizedOverlay.getContext(overlay).getResources().getDrawable(resID);
					} catch (Exception e) {
						d = AISItemizedOverlay.getDefaultIcon(overlay);
					}

					overlay.addItem(ownShip_geopoint, item_mmsi, targetName, d, 0);
				}

				// Base stations go through the same reload-then-read-back pattern as the nav aids.
				AISItemizedOverlay.setBaseStations(overlay, AISItemizedOverlay.getDatabase(overlay).getBaseStations(AISItemizedOverlay.getLostTargetRemoveMinutes(overlay)));

				for (int i = 0; i < AISItemizedOverlay.getBaseStations(overlay).size(); i++) {
					baseStation = AISItemizedOverlay.getBaseStations(overlay).get(i);
					int new_lat = (int) (1E6 * baseStation.getLatitude());
					int new_lon = (int) (1E6 * baseStation.getLongitude());
					// Base stations have no name or type line, so the text starts with the
					// distance line or the position.
					String targetName = "";
					String PosInfo = "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_latitude) + GeoMath.convertLatitudeDectoDegMin(baseStation.getLatitude())
							+ "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_longitude) + GeoMath.convertLongitudeDectoDegMin(baseStation.getLongitude());
					// Unlike nav aids, the distance is left out when either own coordinate is
					// exactly 0.
					if (in_navigation && AISItemizedOverlay.getOwnLatitude(overlay) != 0 && AISItemizedOverlay.getOwnLongitude(overlay) != 0) {
						targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_distance) + String.format("%1$,.1f", GeoMath.distance(AISItemizedOverlay.getOwnLatitude(overlay),
								AISItemizedOverlay.getOwnLongitude(overlay), baseStation.getLatitude(), baseStation.getLongitude())) + "nm";

					}

					targetName = targetName + PosInfo;
					Period period;
					if (!AISItemizedOverlay.isReadingFromLog(overlay))
						period = new Period(new DateTime(baseStation.getUpdated()), new DateTime());
					else
						period = new Period(new DateTime(baseStation.getUpdated()), new DateTime(AISItemizedOverlay.getLogTime(overlay)));
					String age = overlay.ageFormatter.print(period);
					targetName = targetName + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_position_age) + age;
					// Same weather block as for nav aids, with an extra air temperature line shown
					// to one decimal where the other values are rounded to integers.
					if (baseStation.getMeteoHydro().getUpdated() > 0) {

						String infoMeteo = "\n";
						if (baseStation.getMeteoHydro().getWind_speed() != -9999) {
							infoMeteo = "\n\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_wind) + String.format("%3d", Math.round(baseStation.getMeteoHydro().getWind_speed())) + "kts " + String.format("%3d", baseStation
									.getMeteoHydro().getWind_direction())
									+ "°";

						}
						if (baseStation.getMeteoHydro().getAir_pressure() != -9999) {
							infoMeteo = infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_air_pressure) + String.format("%3d", baseStation.getMeteoHydro().getAir_pressure()) + "hPa";
						}
						if (baseStation.getMeteoHydro().getAir_temperature() != -9999) {
							infoMeteo = infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_air_temperature) + String.format("%1$,.1f", baseStation.getMeteoHydro().getAir_temperature())
									+ "°C";
						}
						if (baseStation.getMeteoHydro().getWater_temperature() != -9999) {
							infoMeteo = infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_meteo_water_temperature) + String.format("%3d", Math.round(baseStation.getMeteoHydro()
									.getWater_temperature()))
									+ "°C";
						}
						targetName = targetName + infoMeteo + "\n" + AISItemizedOverlay.getContext(overlay).getString(R.string.ais_info_report_time)
								+ overlay.dateTimeFormatter.withLocale(AISItemizedOverlay.getLocale(overlay)).withZone(AISItemizedOverlay.getTimeZone(overlay)).print(baseStation.getMeteoHydro().getUpdated());
					}
					targetName = "mmsi: " + baseStation.getMmsi() + targetName;
					String item_mmsi = Integer.toString(baseStation.getMmsi());
					GeoPoint ownShip_geopoint = new GeoPoint(new_lat, new_lon, 0);
					// The blue icon is chosen when the station has weather data with a positive
					// update time.
					String icon_name = overlay.AIS_BASE_STATION_ICON;
					if (baseStation.getMeteoHydro().getUpdated() > 0) {
						icon_name = overlay.AIS_BASE_STATION_BLUE_ICON;
					}
					Drawable d;

					try {
						int resID = AISItemizedOverlay.getContext(overlay).getResources().getIdentifier(icon_name.substring(0, icon_name.lastIndexOf('.')), "drawable", AISItemizedOverlay.getContext(overlay).getPackageName());
						d = AISItemizedOverlay.getContext(overlay).getResources().getDrawable(resID);
					} catch (Exception e) {
						d = AISItemizedOverlay.getDefaultIcon(overlay);
					}

					overlay.addItem(ownShip_geopoint, item_mmsi, targetName, d, 0);
				}
				// Cleared only on the path that did the rebuild; applyResult clears it again on
				// every run.
				AISItemizedOverlay.setPaused(overlay, false);

				long nowtime = System.currentTimeMillis();
				long looptime = nowtime - starttime;
				if (AISItemizedOverlay.isLogDimmedTargets(overlay))
					Log.d(AISItemizedOverlay.getLogTag(), "Finished processing Messages for " + starttime + " - millis spent : " + looptime);

			} else if (AISItemizedOverlay.isLogDimmedTargets(overlay)) {
				Log.d(AISItemizedOverlay.getLogTag(), "Not processing Messages");
			}
	
		// The ship list is the unfiltered query result, not the subset that got map items.
		result.setActiveShips(activeShips);
		result.setBaseStations(AISItemizedOverlay.getBaseStations(overlay));
		result.setNavAids(AISItemizedOverlay.getNavAids(overlay));

		return result;
	}
	/**
	 * Runs on the UI thread; publishes the loaded ships to the overlay and refreshes the map.
	 */
	protected void applyResult(ShipLoadResult result) {
		// Cleared and refilled rather than replaced, so the overlay keeps the same list object.
		AISItemizedOverlay.getActiveShips(overlay).clear();
		for (int i = 0; i < result.getActiveShips().size(); i++) {			
			AISItemizedOverlay.getActiveShips(overlay).add(activeShips.get(i));
		}
		Log.d(AISItemizedOverlay.getLogTag(), "onPostExecute activeShips.size()= " + AISItemizedOverlay.getActiveShips(overlay).size());

		AISItemizedOverlay.getLogger().debug(AISItemizedOverlay.getLogTag() + " onPostExecute activeShips.size()= " + AISItemizedOverlay.getActiveShips(overlay).size());
		// Based on the unfiltered count, so the flag can be true even when every ship was filtered
		// off the map.
		if (result.getActiveShips().size() > 0) {
			AISItemizedOverlay.setShouldDrawAISTargets(overlay, true);

			Log.d(AISItemizedOverlay.getLogTag(), "onPostExecute shouldDrawAISTargets set to True");
			AISItemizedOverlay.getLogger().debug(AISItemizedOverlay.getLogTag() + " shouldDrawAISTargets set to True");

		} else {
			AISItemizedOverlay.setShouldDrawAISTargets(overlay, false);
			Log.d(AISItemizedOverlay.getLogTag(), "onPostExecute shouldDrawAISTargets set to False");
			AISItemizedOverlay.getLogger().debug(AISItemizedOverlay.getLogTag() + " shouldDrawAISTargets set to False");
		}
		// Alerts are checked only in navigation mode.
		if (AISItemizedOverlay.getPreferences(overlay).getBoolean("in_navigation", false)) {
			overlay.checkForAlerts();
		}
		// Cleared here too, so the flag ends clear even after a run that skipped the rebuild.
		AISItemizedOverlay.setPaused(overlay, false);

		// Overlay visibility follows nav_display_ais, which is off by default.
		if (AISItemizedOverlay.getPreferences(overlay).getBoolean("nav_display_ais", false))
		{
			AISItemizedOverlay.setEnabled2(overlay, true);
		} else {
			AISItemizedOverlay.setEnabled2(overlay, false);
		}
		Log.d(AISItemizedOverlay.getLogTag(), "onPostExecute invalidating mapView");

		// Invalidating makes the map view redraw with the new items and flags.
		AISItemizedOverlay.getMapView(overlay).invalidate();
	}

}
