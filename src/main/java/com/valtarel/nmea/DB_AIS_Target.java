/*
 * Stores AIS traffic in one SQLite file and rebuilds from it a list of active targets sorted by
 * distance. Decoded messages are written through insert/update pairs keyed by MMSI, and the isX
 * methods let a caller choose between the two for the tables whose primary key is mmsi. Position
 * reports instead pile up as many rows per MMSI in two tables with the same layout, one live and
 * one replayed, and each query takes a reference time, so replay uses the log time instead of the
 * clock. activeShips finds the MMSIs heard in a time window, then activeShip joins each one's
 * latest report, distance, CPA from CPAMath, static name, alarm state, meteo report and track. The
 * connection lives in static fields that every constructor sets from the singleton OpenHelper.
 */
package com.valtarel.nmea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * AIS targets store: position reports (live and replayed from a log), static data of ships,
 * base stations, aids to navigation, meteo/hydro reports, safety related messages and the CPA
 * alarm state of each target. One shared connection, like DB_graph and DB_track.
 */
public class DB_AIS_Target {

    /**
     * Used only to tag the log line written when VACUUM fails.
     */
    private static final String logTag = DB_AIS_Target.class.getSimpleName();
    /**
     * Reports as they arrive; the replay table below has the same columns, so the query helpers
     * take the table name as a parameter.
     */
    private static final String LIVE = "position_reports";
    private static final String LOG = "position_reports_log";

    /**
     * Static and shared by every instance; each constructor reassigns both from the same singleton
     * helper, so all instances end up on the same connection.
     */
    private static OpenHelper openHelper;
    private static SQLiteDatabase database;
    private final Context context;

    public DB_AIS_Target() {
        this.context = SailGribApp.getAppContext();
        openHelper = OpenHelper.getInstance(this.context);
        // getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
        // the stored version is lower.
        database = openHelper.getWritableDatabase();
    }

    /** Runs VACUUM when the file is larger than triggerSize_Mo (units of 1,000,000 bytes). */
    public boolean vacuumDb(double triggerSize_Mo) {
        File db = new File(database.getPath());
        // Size in units of 1,000,000 bytes: a 25,300,000-byte file gives 25.3, which is at or
        // above a trigger of 20, so VACUUM runs.
        double sizeMb = db.length() / 1000000.00;
        if (sizeMb < triggerSize_Mo) {
            return false;
        }
        // VACUUM rewrites the whole file; a failure is logged and returned as false instead of
        // thrown.
        try {
            database.execSQL("VACUUM;");
            return true;
        } catch (SQLiteException e) {
            Log.i(logTag, "Database Vacuum failed " + e.getMessage());
            return false;
        }
    }

    // ---------------------------------------------------------------- position reports

    public void insertPositionReport(PositionReport p) {
        // Each report becomes a new row with its own autoincrement id, so a target's history
        // builds up until clearOldPositionReports removes it; the track points come from this
        // history.
        database.insert(LIVE, null, positionValues(p));
    }

    public void insertPositionReportLog(PositionReport p) {
        database.insert(LOG, null, positionValues(p));
    }

    /**
     * Both report tables are filled from this one mapping, so their columns stay the same; the
     * boolean accuracy is stored as 1 or 0, and updated comes from the report rather than the
     * clock, so replayed rows keep their own times.
     */
    private ContentValues positionValues(PositionReport p) {
        ContentValues v = new ContentValues();
        v.put("source", p.getSource());
        v.put("msg_type", p.getMsg_type());
        v.put("mmsi", p.getMmsi());
        v.put("status", p.getStatus());
        v.put("speed", p.getSpeed());
        v.put("accuracy", p.getAccuracy() ? 1 : 0);
        v.put("longitude", p.getLongitude());
        v.put("latitude", p.getLatitude());
        v.put("course", p.getCourse());
        v.put("heading", p.getHeading());
        v.put("second", p.getSecond());
        v.put("maneuver", p.getManeuver());
        v.put("updated", p.getUpdated());
        return v;
    }

    public int getPositionReportLogCount() {
        return count("select count(*) from " + LOG, null);
    }

    public void clearPositionReportLog() {
        database.execSQL("delete from " + LOG);
    }

    /** @return number of position reports older than the given minutes */
    public int getOldPositionReports(int minutes) {
        // Cutoff is now minus minutes times 60000; the long literal keeps the product from
        // overflowing int. For 30 minutes the cutoff is 1,800,000 ms ago, and a row stamped
        // exactly at the cutoff is not counted.
        return count("select count(*) from " + LIVE + " where updated < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - minutes * 60000L)});
    }

    /** Deletes position reports older than the given minutes. */
    public void clearOldPositionReports(int minutes) {
        // Same cutoff and strict comparison as getOldPositionReports, so that count equals the
        // number of rows deleted here; only the live table is touched.
        database.delete(LIVE, "updated < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - minutes * 60000L)});
    }

    /** @return time of the most recent local (source 0) report of this target, 0 if none */
    public long getMostRecentLocalPositionReportTimeMilli(int mmsi) {
        // max() yields one row holding NULL when nothing matches, and longValue turns that NULL
        // into 0.
        return longValue("select max(updated) from " + LIVE + " where mmsi = ? and source = 0",
                new String[]{String.valueOf(mmsi)});
    }

    /** @return time of the most recent report of any target, 0 if none */
    public long getMostRecentPositionReportTimeMilli() {
        return longValue("select max(updated) from " + LIVE, null);
    }

    // ---------------------------------------------------------------- static data

    public boolean isStaticData(int mmsi) {
        return exists("static_data", mmsi);
    }

    public void insertStaticData(Ship s) {
        database.insert("static_data", null, staticValues(s, true, true));
    }

    public void updateStaticData(Ship s) {
        // Every column staticValues puts is overwritten; columns it leaves out keep their stored
        // values.
        database.update("static_data", staticValues(s, true, true), "mmsi = ?", args(s.getMmsi()));
    }

    /** Message 24 part A: the name only. */
    public void insertStaticDataPartA(Ship s) {
        // Puts only mmsi, name and updated, so on insert the part B columns stay NULL until a part
        // B message fills them.
        database.insert("static_data", null, staticValues(s, true, false));
    }

    public void updateStaticDataPartA(Ship s) {
        database.update("static_data", staticValues(s, true, false), "mmsi = ?", args(s.getMmsi()));
    }

    /** Message 24 part B: type, call sign and dimensions. */
    public void insertStaticDataPartB(Ship s) {
        database.insert("static_data", null, staticValues(s, false, true));
    }

    public void updateStaticDataPartB(Ship s) {
        // Leaves the stored name untouched, because an update changes only the keys present in the
        // ContentValues.
        database.update("static_data", staticValues(s, false, true), "mmsi = ?", args(s.getMmsi()));
    }

    /**
     * The two flags pick the column groups; draught and destination are written only when both are
     * true, as insertStaticData and updateStaticData pass. updated is always the clock time at
     * write, unlike the report tables.
     */
    private ContentValues staticValues(Ship s, boolean partA, boolean partB) {
        ContentValues v = new ContentValues();
        v.put("mmsi", s.getMmsi());
        if (partA) {
            v.put("name", s.getName());
        }
        if (partB) {
            v.put("callsign", s.getCallsign());
            v.put("shiptype", s.getShiptype());
            v.put("to_bow", s.getTo_bow());
            v.put("to_stern", s.getTo_stern());
            v.put("to_port", s.getTo_port());
            v.put("to_starboard", s.getTo_starboard());
            v.put("epfd", s.getEpfd());
        }
        if (partA && partB) {
            v.put("draught", s.getDraught());
            v.put("destination", s.getDestination());
        }
        v.put("updated", System.currentTimeMillis());
        return v;
    }

    /** @return the stored static data of a ship, or null */
    public Ship getStaticData(int mmsi) {
        Cursor c = database.rawQuery("select callsign, name, shiptype, to_bow, to_stern, to_port, to_starboard, epfd, draught, destination from static_data where mmsi = ?", args(mmsi));
        try {
            if (!c.moveToFirst()) return null;
            // Cursor indices follow the select list: callsign is 0 and name is 1, so the order of
            // the Ship arguments depends on that list.
            return new Ship(mmsi, c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getInt(6), c.getString(7), c.getDouble(8), c.getString(9));
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- base stations, aids, meteo

    public boolean isBaseStation(int mmsi) {
        return exists("base_stations", mmsi);
    }

    public void insertBaseStation(BaseStation b) {
        database.insert("base_stations", null, baseStationValues(b));
    }

    public void updateBaseStation(BaseStation b) {
        database.update("base_stations", baseStationValues(b), "mmsi = ?", args(b.getMmsi()));
    }

    private ContentValues baseStationValues(BaseStation b) {
        ContentValues v = new ContentValues();
        v.put("mmsi", b.getMmsi());
        v.put("accuracy", b.getAccuracy() ? 1 : 0);
        v.put("longitude", b.getLongitude());
        v.put("latitude", b.getLatitude());
        v.put("epfd", b.getEpfd());
        v.put("updated", b.getUpdated());
        return v;
    }

    /** @return base stations heard in the last given minutes */
    public ArrayList<BaseStation> getBaseStations(int minutes) {
        ArrayList<BaseStation> list = new ArrayList<>();
        // Keeps rows with updated at or after the cutoff, the complement of the strict less-than
        // used by the delete of old reports.
        Cursor c = database.rawQuery("select mmsi, accuracy, longitude, latitude, epfd, updated from base_stations where updated >= ?",
                new String[]{String.valueOf(System.currentTimeMillis() - minutes * 60000L)});
        try {
            while (c.moveToNext()) {
                // Each station gets its meteo report through one more query per row; the report is
                // null when the station has none.
                list.add(new BaseStation(c.getInt(0), c.getInt(1) == 1, c.getDouble(2), c.getDouble(3),
                        c.getString(4), c.getLong(5), getMeteoHydro(c.getInt(0))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean isNavAid(int mmsi) {
        return exists("nav_aids", mmsi);
    }

    public void insertNavAid(NavAid n) {
        database.insert("nav_aids", null, navAidValues(n));
    }

    public void updateNavAid(NavAid n) {
        database.update("nav_aids", navAidValues(n), "mmsi = ?", args(n.getMmsi()));
    }

    private ContentValues navAidValues(NavAid n) {
        ContentValues v = new ContentValues();
        v.put("mmsi", n.getMmsi());
        v.put("aid_type", n.getAid_type());
        v.put("name", n.getName());
        v.put("accuracy", n.getAccuracy() ? 1 : 0);
        v.put("longitude", n.getLongitude());
        v.put("latitude", n.getLatitude());
        v.put("to_bow", n.getTo_bow());
        v.put("to_stern", n.getTo_stern());
        v.put("to_port", n.getTo_port());
        v.put("to_starboard", n.getTo_starboard());
        v.put("epfd", n.getEpfd());
        v.put("second", n.getSecond());
        v.put("off_position", n.getOff_position() ? 1 : 0);
        v.put("regional", n.getRegional());
        v.put("raim", n.getRaim() ? 1 : 0);
        v.put("virtual_aid", n.getVirtual_aid() ? 1 : 0);
        v.put("assigned", n.getAssigned() ? 1 : 0);
        v.put("updated", n.getUpdated());
        return v;
    }

    /** @return aids to navigation heard in the last given minutes */
    public ArrayList<NavAid> getNavAids(int minutes) {
        ArrayList<NavAid> list = new ArrayList<>();
        Cursor c = database.rawQuery("select mmsi, aid_type, name, accuracy, longitude, latitude, to_bow, to_stern, to_port, to_starboard, epfd, second, off_position, regional, raim, virtual_aid, assigned, updated from nav_aids where updated >= ?",
                new String[]{String.valueOf(System.currentTimeMillis() - minutes * 60000L)});
        try {
            while (c.moveToNext()) {
                // Reads all 18 columns in select-list order.
                NavAid n = new NavAid(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3) == 1, c.getDouble(4),
                        c.getDouble(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getString(10), c.getInt(11),
                        c.getInt(12) == 1, c.getInt(13), c.getInt(14) == 1, c.getInt(15) == 1, c.getInt(16) == 1, c.getLong(17));
                MeteoHydro mh = getMeteoHydro(n.getMmsi());
                if (mh != null) {
                    // When a meteo report exists the aid is rebuilt with the shorter constructor,
                    // which is given only these fields and the report.
                    n = new NavAid(n.getMmsi(), n.getAid_type(), n.getName(), n.getAccuracy(), n.getLongitude(),
                            n.getLatitude(), n.getOff_position(), n.getVirtual_aid(), n.getUpdated(), mh);
                }
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean isMeteoHydro(int mmsi) {
        return exists("meteo_hydro", mmsi);
    }

    public void insertMeteoHydro(MeteoHydro m) {
        database.insert("meteo_hydro", null, meteoValues(m));
    }

    public void updateMeteoHydro(MeteoHydro m) {
        database.update("meteo_hydro", meteoValues(m), "mmsi = ?", args(m.getMmsi()));
    }

    private ContentValues meteoValues(MeteoHydro m) {
        ContentValues v = new ContentValues();
        v.put("mmsi", m.getMmsi());
        v.put("latitude", m.getLatitude());
        v.put("longitude", m.getLongitude());
        v.put("wind_speed", m.getWind_speed());
        v.put("wind_direction", m.getWind_direction());
        v.put("gust_speed", m.getGust_speed());
        v.put("gust_direction", m.getGust_direction());
        v.put("air_temperature", m.getAir_temperature());
        v.put("air_pressure", m.getAir_pressure());
        v.put("current_speed", m.getCurrent_speed());
        v.put("current_direction", m.getCurrent_direction());
        v.put("water_temperature", m.getWater_temperature());
        v.put("updated", m.getUpdated());
        return v;
    }

    /** @return the meteo/hydro report of this station, or null */
    public MeteoHydro getMeteoHydro(int mmsi) {
        Cursor c = database.rawQuery("select latitude, longitude, wind_speed, wind_direction, gust_speed, gust_direction, air_temperature, air_pressure, current_speed, current_direction, water_temperature, updated from meteo_hydro where mmsi = ?", args(mmsi));
        try {
            if (!c.moveToFirst()) return null;
            return new MeteoHydro(mmsi, c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getInt(3), c.getDouble(4),
                    c.getInt(5), c.getDouble(6), c.getInt(7), c.getDouble(8), c.getInt(9), c.getDouble(10), c.getLong(11));
        } finally {
            c.close();
        }
    }

    public void insertSafetyRelatedMessage(int mmsi, String message) {
        ContentValues v = new ContentValues();
        v.put("mmsi", mmsi);
        v.put("message", message);
        v.put("updated", System.currentTimeMillis());
        // Every message is appended with an autoincrement id and the clock time, so repeats of the
        // same text are all kept.
        database.insert("safety_messages", null, v);
    }

    /** @return true when this AIS-SART / MOB sent a safety message saying it is a test */
    public boolean isTestingAisSart(int mmsi) {
        // upper() makes the match case-insensitive, so a single message containing "test"
        // anywhere, for example "Sart Test", is enough.
        return count("select count(*) from safety_messages where mmsi = ? and upper(message) like '%TEST%'",
                args(mmsi)) > 0;
    }

    // ---------------------------------------------------------------- CPA alarms

    /** Sets the alarm status of a target (1 raised, 0 cleared) with the time of the change. */
    public void updateAlarmStatus(int mmsi, int status) {
        // The current row is read first because CONFLICT_REPLACE deletes and rewrites the whole
        // row, and any column not put here would come back NULL.
        AISAlarm current = getAlarmStatus(mmsi);
        ContentValues v = new ContentValues();
        v.put("mmsi", mmsi);
        v.put("alarm_status", status);
        // The time moves only when the status changes or was never set: raising 1 twice keeps the
        // first raise time, and with no row getAlarmStatus gives 0, so the first call stamps now.
        if (current.getAlarm_status() != status || current.getAlarm_updated() == 0) {
            v.put("alarm_updated", System.currentTimeMillis());
        } else {
            v.put("alarm_updated", current.getAlarm_updated());
        }
        // The acknowledgement time survives status changes; only acknowledgeAlarm changes it.
        v.put("alarm_acknowledged", current.getAlarm_acknowledged());
        database.insertWithOnConflict("ais_alarms", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Records that the user acknowledged the alarm of this target now. */
    public void acknowledgeAlarm(int mmsi) {
        AISAlarm current = getAlarmStatus(mmsi);
        ContentValues v = new ContentValues();
        v.put("mmsi", mmsi);
        // Status and its time are carried over unchanged, so acknowledging does not restart the
        // alarm's age.
        v.put("alarm_status", current.getAlarm_status());
        v.put("alarm_updated", current.getAlarm_updated());
        v.put("alarm_acknowledged", System.currentTimeMillis());
        database.insertWithOnConflict("ais_alarms", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @return the alarm state of a target (status 0 and times 0 when it never had one) */
    public AISAlarm getAlarmStatus(int mmsi) {
        Cursor c = database.rawQuery("select alarm_status, alarm_updated, alarm_acknowledged from ais_alarms where mmsi = ?", args(mmsi));
        try {
            // A target with no row gets status 0 and both times 0, so callers always receive an
            // object.
            if (!c.moveToFirst()) return new AISAlarm(mmsi, 0, 0, 0);
            return new AISAlarm(mmsi, c.getInt(0), c.getLong(1), c.getLong(2));
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- active ships

    /**
     * Targets heard in the last removeMinutes minutes (own MMSI excluded), closest first, each
     * with its distance, CPA/TCPA (when within maxCpaDistance nm), track of the last trackMinutes
     * minutes, alarm state and meteo/hydro report.
     */
    public ArrayList<ActiveShip> getClosestActiveShips(double lat, double lon, double cog, double sog,
                                                       int removeMinutes, int maxCpaDistance, int trackMinutes, int ownMmsi) {
        return activeShips(LIVE, lat, lon, cog, sog, removeMinutes, maxCpaDistance, trackMinutes, ownMmsi,
                System.currentTimeMillis());
    }

    /** Same as getClosestActiveShips on the replayed log, at the log time. */
    public ArrayList<ActiveShip> getClosestActiveShipsLog(double lat, double lon, double cog, double sog,
                                                          int removeMinutes, int maxCpaDistance, int trackMinutes, int ownMmsi, long logTime) {
        // logTime plays the role of now: the window ends there and later replayed rows are
        // ignored.
        return activeShips(LOG, lat, lon, cog, sog, removeMinutes, maxCpaDistance, trackMinutes, ownMmsi, logTime);
    }

    /** Targets heard in the last removeMinutes minutes within radius nm of a point, closest first. */
    public ArrayList<ActiveShip> getShipsInsideCircle(double lat, double lon, double radius, int removeMinutes) {
        // maxCpaDistance 0 means CPA is computed only at distance 0, trackMinutes 0 skips tracks,
        // and ownMmsi 0 excludes only MMSI 0; filtering the sorted list keeps the closest-first
        // order.
        ArrayList<ActiveShip> ships = activeShips(LIVE, lat, lon, 0, 0, removeMinutes, 0, 0, 0, System.currentTimeMillis());
        ArrayList<ActiveShip> inside = new ArrayList<>();
        for (ActiveShip s : ships) {
            if (s.getDistance() <= radius) inside.add(s);
        }
        return inside;
    }

    public ActiveShip getActiveShip(int mmsi, double lat, double lon, double cog, double sog, int trackMinutes) {
        // Double.MAX_VALUE lets any distance pass the CPA limit, and no time window applies, so
        // the latest report is used whatever its age.
        return activeShip(LIVE, mmsi, lat, lon, cog, sog, Double.MAX_VALUE, trackMinutes, System.currentTimeMillis());
    }

    public ActiveShip getActiveShipLog(int mmsi, double lat, double lon, double cog, double sog, int trackMinutes) {
        // The target is shown at its own last logged report; with no log rows this is 0, and
        // activeShip then finds nothing and returns null.
        long logTime = longValue("select max(updated) from " + LOG + " where mmsi = ?", args(mmsi));
        return activeShip(LOG, mmsi, lat, lon, cog, sog, Double.MAX_VALUE, trackMinutes, logTime);
    }

    private ArrayList<ActiveShip> activeShips(String table, double lat, double lon, double cog, double sog,
                                              int removeMinutes, double maxCpaDistance, int trackMinutes, int ownMmsi, long now) {
        ArrayList<ActiveShip> ships = new ArrayList<>();
        ArrayList<Integer> mmsis = new ArrayList<>();
        // Distinct MMSIs with at least one report in [now - removeMinutes, now]; the upper bound
        // matters in replay, where the log holds rows after the replay time.
        Cursor c = database.rawQuery("select distinct mmsi from " + table + " where updated >= ? and updated <= ? and mmsi <> ?",
                new String[]{String.valueOf(now - removeMinutes * 60000L), String.valueOf(now), String.valueOf(ownMmsi)});
        try {
            while (c.moveToNext()) mmsis.add(c.getInt(0));
        } finally {
            c.close();
        }
        // Each MMSI costs several more queries: latest report, static data, alarm, meteo and, when
        // asked, the track.
        for (int mmsi : mmsis) {
            ActiveShip s = activeShip(table, mmsi, lat, lon, cog, sog, maxCpaDistance, trackMinutes, now);
            if (s != null) ships.add(s);
        }
        // Ascending distance; without an own fix every ship has distance 9999 and they compare
        // equal.
        Collections.sort(ships, new Comparator<ActiveShip>() {
            @Override
            public int compare(ActiveShip a, ActiveShip b) {
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });
        return ships;
    }

    private ActiveShip activeShip(String table, int mmsi, double lat, double lon, double cog, double sog,
                                  double maxCpaDistance, int trackMinutes, long now) {
        // Latest report at or before now, found through the (mmsi, updated) index; rows stamped
        // after now are skipped.
        Cursor c = database.rawQuery("select source, msg_type, status, speed, longitude, latitude, course, heading, updated from " + table
                + " where mmsi = ? and updated <= ? order by updated desc limit 1", new String[]{String.valueOf(mmsi), String.valueOf(now)});
        ActiveShip ship;
        try {
            if (!c.moveToFirst()) return null;
            double tLon = c.getDouble(4);
            double tLat = c.getDouble(5);
            double speed = c.getDouble(3);
            double course = c.getDouble(6);
            // An own position of exactly 0,0 is taken as no fix and gives the sentinel distance
            // 9999.
            double distance = (lat == 0 && lon == 0) ? 9999 : GeoMath.distance(lat, lon, tLat, tLon);
            double cpa = 9999, tcpa = 9999;
            int crossing = -2;
            // CPA is computed only with an own fix and within maxCpaDistance; otherwise cpa and
            // tcpa stay 9999 and crossing stays -2, the same code CPA uses for unknown.
            if (!(lat == 0 && lon == 0) && distance <= maxCpaDistance) {
                // calcCpa takes own course before own speed but target speed before target course,
                // and the arguments here follow that order.
                CPA result = CPAMath.calcCpa(lat, lon, cog, sog, tLat, tLon, speed, course);
                cpa = result.getCpa();
                tcpa = result.getTimeToCpa();
                crossing = result.getCrossingBehind();
            }
            Ship staticData = getStaticData(mmsi);
            // A target whose static data has not arrived yet, or has no name, is shown with an
            // empty name.
            String name = staticData == null || staticData.getName() == null ? "" : staticData.getName();
            AISAlarm alarm = getAlarmStatus(mmsi);
            // a ship without a meteo/hydro report gets an empty one (updated 0), as the overlay reads it
            MeteoHydro meteoHydro = getMeteoHydro(mmsi);
            if (meteoHydro == null) meteoHydro = new MeteoHydro(mmsi);
            ship = new ActiveShip(c.getInt(0), c.getInt(1), mmsi, name, c.getString(2), speed, tLon, tLat, course,
                    c.getDouble(7), c.getLong(8), distance, cpa, tcpa, crossing, alarm.getAlarm_status(),
                    alarm.getAlarm_updated(), alarm.getAlarm_acknowledged(), meteoHydro);
        } finally {
            c.close();
        }
        // Track points are added only when trackMinutes is positive, oldest first, within the same
        // upper bound now.
        if (trackMinutes > 0) {
            Cursor t = database.rawQuery("select latitude, longitude, updated from " + table
                    + " where mmsi = ? and updated >= ? and updated <= ? order by updated",
                    new String[]{String.valueOf(mmsi), String.valueOf(now - trackMinutes * 60000L), String.valueOf(now)});
            try {
                while (t.moveToNext()) {
                    ship.getTrackPoints().add(new TrackPoint(t.getDouble(0), t.getDouble(1), t.getLong(2)));
                }
            } finally {
                t.close();
            }
        }
        return ship;
    }

    // ---------------------------------------------------------------- helpers

    private static String[] args(int mmsi) {
        // MMSI bound as a string selection argument, as rawQuery and update require.
        return new String[]{String.valueOf(mmsi)};
    }

    private boolean exists(String table, int mmsi) {
        return count("select count(*) from " + table + " where mmsi = ?", args(mmsi)) > 0;
    }

    private int count(String sql, String[] selectionArgs) {
        Cursor c = database.rawQuery(sql, selectionArgs);
        try {
            // An empty result counts as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private long longValue(String sql, String[] selectionArgs) {
        Cursor c = database.rawQuery(sql, selectionArgs);
        try {
            // The isNull check covers max() over no rows, which returns NULL rather than no row.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * One helper per process, built on the application context so it does not hold a shorter-lived
     * context.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        private static OpenHelper instance;

        public static synchronized OpenHelper getInstance(Context context) {
            if (instance == null) {
                instance = new OpenHelper(context.getApplicationContext());
            }
            return instance;
        }

        private OpenHelper(Context context) {
            // Schema version 1; raising it makes getWritableDatabase call onUpgrade.
            super(context, "sailgrib_ais_target.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One column list shared by the live and replay tables, so positionValues and the
            // report queries fit both.
            String report = " (id INTEGER PRIMARY KEY AUTOINCREMENT, source INTEGER, msg_type INTEGER, mmsi INTEGER, status TEXT, speed REAL, accuracy INTEGER, longitude REAL, latitude REAL, course REAL, heading INTEGER, second INTEGER, maneuver TEXT, updated INTEGER);";
            db.execSQL("CREATE TABLE " + LIVE + report);
            // (mmsi, updated) serves the per-target latest-report lookup and the time-window and
            // track queries.
            db.execSQL("CREATE INDEX position_reports_idx ON " + LIVE + " (mmsi, updated);");
            db.execSQL("CREATE TABLE " + LOG + report);
            db.execSQL("CREATE INDEX position_reports_log_idx ON " + LOG + " (mmsi, updated);");
            db.execSQL("CREATE TABLE static_data (mmsi INTEGER PRIMARY KEY, callsign TEXT, name TEXT, shiptype TEXT, to_bow INTEGER, to_stern INTEGER, to_port INTEGER, to_starboard INTEGER, epfd TEXT, draught REAL, destination TEXT, updated INTEGER);");
            db.execSQL("CREATE TABLE base_stations (mmsi INTEGER PRIMARY KEY, accuracy INTEGER, longitude REAL, latitude REAL, epfd TEXT, updated INTEGER);");
            db.execSQL("CREATE TABLE nav_aids (mmsi INTEGER PRIMARY KEY, aid_type TEXT, name TEXT, accuracy INTEGER, longitude REAL, latitude REAL, to_bow INTEGER, to_stern INTEGER, to_port INTEGER, to_starboard INTEGER, epfd TEXT, second INTEGER, off_position INTEGER, regional INTEGER, raim INTEGER, virtual_aid INTEGER, assigned INTEGER, updated INTEGER);");
            db.execSQL("CREATE TABLE meteo_hydro (mmsi INTEGER PRIMARY KEY, latitude REAL, longitude REAL, wind_speed REAL, wind_direction INTEGER, gust_speed REAL, gust_direction INTEGER, air_temperature REAL, air_pressure INTEGER, current_speed REAL, current_direction INTEGER, water_temperature REAL, updated INTEGER);");
            db.execSQL("CREATE TABLE safety_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, mmsi INTEGER, message TEXT, updated INTEGER);");
            db.execSQL("CREATE TABLE ais_alarms (mmsi INTEGER PRIMARY KEY, alarm_status INTEGER, alarm_updated INTEGER, alarm_acknowledged INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is dropped, alarms and replay log included, so an upgrade loses all
            // stored data before onCreate rebuilds the schema.
            for (String t : new String[]{LIVE, LOG, "static_data", "base_stations", "nav_aids", "meteo_hydro", "safety_messages", "ais_alarms"}) {
                db.execSQL("DROP TABLE IF EXISTS " + t);
            }
            onCreate(db);
        }
    }
}
