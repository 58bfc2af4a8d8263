// Stand-in for the app's weather servers (the GRIB request server meteo-server.example /
// weather-files.example, the list server files.example / gribserver.example, GMN's
// weather_fetchdev.pl, Great Circle's grib_request_post.php and the weather chart image hosts),
// which are placeholders or outside hosts. A small local HTTP server that computes each answer from
// the request: the GRIB request gets a bzip2'd GRIB edition 1 file (simple packing, real IS / PDS /
// GDS / BDS sections) for the asked area, parameters, days and step, with values from a simple
// analytic weather model (value(...)); the lists get their JSON / text; /charts/*.png get a
// generated chart image. Point the app at it with the preference "weather_server_url" =
// http://127.0.0.1:PORT. Run: java com.valtarel.stubserver.GribServer [port]  (default 8123).
package com.valtarel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every path arrives through one context and handle() picks the answer from the last path segment;
 * GRIB answers are computed on demand from value(...) at referenceTime plus the step, so repeating
 * a request with the same parameters returns the same bytes.
 */
public class GribServer {

    /** GRIB 1 parameter numbers (NCEP table 2) of the parameters the server writes */
    public static final int UGRD = 33, VGRD = 34, PRMSL = 2, TCDC = 71, APCP = 61, TMP = 11,
            HTSGW = 100, WVDIR = 101, WVPER = 103, CAPE = 157, HGT = 7, UOGRD = 49, VOGRD = 50, GUST = 180;

    private final HttpServer server;
    /** model run time of every file the server writes (UTC, whole hour) */
    private final long referenceTime;
    /** requests received, newest last: "METHOD path?query body" */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GribServer(int port) throws IOException {
        // The run time is fixed once, at construction, so a server left running keeps writing the
        // run time of its start.
        this(port, defaultReferenceTime());
    }

    /**
     * A fixed referenceTime lets a caller predict every decoded value, because record() evaluates
     * value(...) at referenceTime plus the step in hours.
     */
    public GribServer(int port, long referenceTime) throws IOException {
        this.referenceTime = referenceTime;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The single root context receives every path, including unknown ones, which handle()
        // answers with 404.
        server.createContext("/", this::handle);
    }

    /**
     * Truncates the current UTC time to the latest 6-hour boundary: 14:37 becomes 12:00 the same
     * day, 05:59 becomes 00:00.
     */
    public static long defaultReferenceTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Integer division drops the remainder, for example 14 / 6 = 2 and 2 * 6 = 12.
        c.set(Calendar.HOUR_OF_DAY, (c.get(Calendar.HOUR_OF_DAY) / 6) * 6);
        return c.getTimeInMillis();
    }

    /**
     * Returns this so construction and start can be chained, as main does.
     */
    public GribServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        GribServer s = new GribServer(port).start();
        System.out.println("GRIB stand-in server on " + s.getBaseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // The query is logged raw, still URL-encoded, while params below hold decoded values.
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
            Map<String, String> params = new LinkedHashMap<>();
            parseParams(query, params);
            // Body pairs are parsed after query pairs, so a key present in both keeps the body's
            // value.
            parseParams(body, params);
            // The last path segment, lower-cased: "/cgi-bin/Get_Models.pl" gives "get_models.pl",
            // which the models branch matches.
            String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.US);

            if (path.equals("/") || path.isEmpty()) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (name.contains("models")) {
                send(ex, 200, "application/json", modelsJson().getBytes(StandardCharsets.UTF_8));
            } else if (name.contains("gribparamtable")) {
                send(ex, 200, "text/plain", paramTable().getBytes(StandardCharsets.UTF_8));
            } else if (name.contains("regions")) {
                send(ex, 200, "text/plain", regions().getBytes(StandardCharsets.UTF_8));
            } else if (name.contains("grib_files") || name.contains("gribfiles")) {
                send(ex, 200, "application/json", otherFiles(name).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/charts/")) {
                send(ex, 200, "image/png", chartPng(480, 320));
            } else if (name.endsWith(".grb") || name.endsWith(".grb.bz2") || name.endsWith(".bz2")) {
                // a fixed file of the "other GRIB files" lists
                byte[] grib = gribForRequest(params);
                // A ".grb" name is served raw; ".bz2" names, ".grb.bz2" included, are compressed;
                // either way the file is built from the request's parameters, so a parameterless
                // list URL gets the default area.
                send(ex, 200, "application/octet-stream", name.endsWith(".bz2") ? bzip2(grib) : grib);
            } else if (path.startsWith("/cgi-bin/") || path.startsWith("/app/")) {
                // A model value containing "unknown" gets 400 instead of a file.
                if (params.containsKey("model") && params.get("model").contains("unknown")) {
                    send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/octet-stream", bzip2(gribForRequest(params)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as a non-numeric or short ll attribute in greatCircleGrib,
            // become a 500 whose body is the exception text; an IOException is not caught here.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * Splits on "&", URL-decodes and trims each side; "a=1&b&c=%20x" gives a="1", b="", c="x". A
     * later pair overwrites an earlier key, and a pair that fails to decode is skipped.
     */
    static void parseParams(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8").trim(), URLDecoder.decode(kv.substring(i + 1), "UTF-8").trim());
                else if (!kv.isEmpty()) into.put(URLDecoder.decode(kv, "UTF-8").trim(), "");
            } catch (Exception e) {
                // ignore a malformed pair
            }
        }
    }

    // ------------------------------------------------------------------ lists

    public static String modelsJson() {
        // Two models under the key "SailGrib"; only GFS 0.25 is marked premium.
        return "{\"SailGrib\": [\n"
                + model("gfs_050", "GFS 0.5", false, 0.5, 240, 3, "[\"wind\",\"pressure\",\"rain\",\"clouds\",\"wave\"]") + ",\n"
                + model("gfs_025", "GFS 0.25", true, 0.25, 240, 3, "[\"wind\",\"pressure\",\"rain\",\"clouds\"]") + "\n]}\n";
    }

    private static String model(String id, String name, boolean premium, double res, int stepTo, int dt, String req) {
        // res fills both resolution fields with two decimals, so 0.5 prints as 0.50; Locale.US
        // keeps the decimal point.
        return String.format(Locale.US, "{\"model_name\": \"%s\", \"name\": \"%s\", \"premium\": %s, \"provider\": \"NOAA\", "
                        + "\"resolution_lat\": %.2f, \"resolution_long\": %.2f, \"step_from\": 0, \"step_to\": %d, \"step_dt\": %d, "
                        + "\"step_from_ext\": 0, \"step_to_ext\": 0, \"step_dt_ext\": 0, \"request_parameters\": %s, "
                        + "\"variables_grib\": [\"ugrd\",\"vgrd\",\"prmsl\"], \"left_lon\": -180, \"top_lat\": 90, \"right_lon\": 180, "
                        + "\"bottom_lat\": -90, \"script\": \"get_grib_gfs.pl\", \"alternate_script\": \"get_grib_gfs.pl\"}",
                id, name, premium, res, res, stepTo, dt, req);
    }

    public static String paramTable() {
        // Each line is number:name:description:unit, using the same numbers as the constants
        // above.
        return "2:prmsl:Pressure reduced to MSL:Pa\n7:hgt:Geopotential height:gpm\n11:tmp:Temperature:K\n"
                + "33:ugrd:u wind:m/s\n34:vgrd:v wind:m/s\n49:uogrd:u of current:m/s\n50:vogrd:v of current:m/s\n"
                + "61:apcp:Total precipitation:kg/m2\n71:tcdc:Total cloud cover:%\n100:htsgw:Sig height of wind waves and swell:m\n"
                + "101:wvdir:Direction of wind waves:deg\n103:wvper:Mean period of wind waves:s\n157:cape:CAPE:J/kg\n180:gust:Wind gust:m/s\n";
    }

    public static String regions() {
        // Each line holds a name, four comma-separated numbers and an integer.
        return "bretagne -6.0,-1.0,46.0,49.0 120\ngascogne -5.0,0.0,43.0,47.0 150\nmanche -6.0,2.0,48.0,51.0 180\n";
    }

    public String otherFiles(String name) {
        // name is the lower-cased last path segment, so the "Weathernco" key appears only when
        // that segment contains "weathernco".
        String source = name.contains("weathernco") ? "Weathernco" : "Other";
        // Both URLs point back to this server, and their .grb and .bz2 endings land in the file
        // branch of handle().
        return "{\"" + source + "\": [{\"description\": \"Biscay GFS (local)\", \"url\": \"" + "http://127.0.0.1:" + getPort()
                + "/grib/biscay.grb\"}, {\"description\": \"Channel GFS bz2 (local)\", \"url\": \"http://127.0.0.1:" + getPort()
                + "/grib/channel.grb.bz2\"}]}\n";
    }

    // ------------------------------------------------------------------ weather model

    /**
     * The analytic weather of the server: value of a parameter (GRIB 1 number, file units) at a
     * point and time. Tests compare decoded GRIB values with it.
     */
    public static double value(int param, double lat, double lon, long timeMs) {
        // h counts hours from time zero of timeMs; angles are in radians, so each sine varies with
        // both position and hour.
        double h = timeMs / 3600000.0;
        double la = Math.toRadians(lat), lo = Math.toRadians(lon);
        switch (param) {
            case UGRD: return 6.0 + 4.0 * Math.sin(2 * lo + h / 12.0) + 2.0 * Math.cos(3 * la);
            case VGRD: return -3.0 + 5.0 * Math.cos(2 * la - h / 18.0) + Math.sin(lo);
            // 1.4 times the wind speed at the same point and time: u = 6 and v = 8 give 1.4 * 10 =
            // 14.
            case GUST: return 1.4 * Math.hypot(value(UGRD, lat, lon, timeMs), value(VGRD, lat, lon, timeMs));
            case PRMSL: return 101300.0 + 1200.0 * Math.sin(la * 4 + h / 24.0) * Math.cos(lo * 3);
            case TCDC: return 50.0 + 45.0 * Math.sin(lo * 5 + h / 10.0);
            // Clamped at zero; record() treats this as a rate per hour and multiplies it by the
            // interval length.
            case APCP: return Math.max(0, 2.0 * Math.sin(la * 6 + lo * 4 + h / 8.0));
            case TMP: return 288.0 - 0.4 * Math.abs(lat) + 3.0 * Math.sin(h * Math.PI / 12.0);
            case HTSGW: return 1.5 + 1.0 * Math.sin(lo * 3 + h / 20.0);
            // Adding 360 before the remainder keeps the direction in [0, 360).
            case WVDIR: return (270.0 + 40.0 * Math.sin(la * 2 + h / 30.0) + 360.0) % 360.0;
            case WVPER: return 8.0 + 2.0 * Math.cos(lo * 2 + h / 15.0);
            case CAPE: return Math.max(0, 600.0 * Math.sin(la * 3 + h / 6.0));
            case HGT: return 5600.0 + 80.0 * Math.sin(la * 3 - h / 36.0);
            case UOGRD: return 0.6 * Math.sin(lo * 8 + h * Math.PI / 6.2);
            case VOGRD: return 0.4 * Math.cos(la * 8 + h * Math.PI / 6.2);
            // A parameter without a case is 0 everywhere.
            default: return 0;
        }
    }

    /** decimal scale factor D written for a parameter (values are kept to 10^-D) */
    static int decimalScale(int param) {
        // D = 2 keeps hundredths, so 6.1234 m/s is packed from 612.34; pressure, height and CAPE
        // keep whole units.
        switch (param) {
            case PRMSL: case HGT: case CAPE: return 0;
            case TCDC: case WVDIR: return 1;
            default: return 2;
        }
    }

    // ------------------------------------------------------------------ GRIB writer

    /** Parameters named by a request (SailGrib, GMN or Great Circle forms). */
    public static List<Integer> requestedParams(Map<String, String> p) {
        // The list order becomes the record order within each step of grib().
        List<Integer> list = new ArrayList<>();
        // The whole map, keys and values upper-cased, is searched, so "PARAMETER" or "WIND"
        // anywhere switches to the GMN form.
        String all = p.toString().toUpperCase(Locale.US);
        boolean gmn = p.containsKey("parameter") || all.contains("PARAMETER");
        if (gmn) {
            // "GRD" matches names such as UGRD; if nothing is recognised, wind is the default.
            if (all.contains("GRD") || all.contains("WIND")) { list.add(UGRD); list.add(VGRD); }
            if (all.contains("PRMSL")) list.add(PRMSL);
            if (list.isEmpty()) { list.add(UGRD); list.add(VGRD); }
            return list;
        }
        // Wind is included unless it is exactly "off"; every other group needs exactly "on",
        // case-sensitive, so an empty map gives only UGRD and VGRD.
        if (!"off".equals(p.get("wind"))) { list.add(UGRD); list.add(VGRD); }
        if ("on".equals(p.get("pressure"))) list.add(PRMSL);
        if ("on".equals(p.get("clouds"))) list.add(TCDC);
        if ("on".equals(p.get("rain"))) list.add(APCP);
        if ("on".equals(p.get("temperature"))) list.add(TMP);
        if ("on".equals(p.get("cape"))) list.add(CAPE);
        if ("on".equals(p.get("gust"))) list.add(GUST);
        if ("on".equals(p.get("wave"))) { list.add(HTSGW); list.add(WVDIR); list.add(WVPER); }
        if ("on".equals(p.get("current"))) { list.add(UOGRD); list.add(VOGRD); }
        return list;
    }

    /**
     * A missing key or an unparsable value, the empty string included, gives def; parseParams
     * never stores null.
     */
    private static double num(Map<String, String> p, String key, double def) {
        try {
            return p.containsKey(key) ? Double.parseDouble(p.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The GRIB 1 file answering a request's parameters (not compressed). */
    public byte[] gribForRequest(Map<String, String> p) {
        // The Great Circle xml field wins, then the GMN dlat field, then the SailGrib form.
        if (p.containsKey("xml")) return greatCircleGrib(p.get("xml"));
        if (p.containsKey("dlat")) { // GMN: centre, spans, days, interval (h) and rlat
            // With all defaults the GMN box is top 49, bottom 45, left -6, right -1, the same as
            // the SailGrib defaults below.
            double lat = num(p, "latitude", 47), lon = num(p, "longitude", -3.5);
            double dlat = num(p, "dlat", 4) / 2, dlon = num(p, "dlon", 5) / 2;
            // The cast binds to num before the multiplication, so days 1.5 becomes 1 and gives
            // steps up to 24 hours.
            return grib(lat + dlat, lon - dlon, lat - dlat, lon + dlon, num(p, "rlat", 0.5), 0,
                    (int) num(p, "days", 1) * 24, Math.max(1, (int) num(p, "interval", 3)), requestedParams(p));
        }
        double top = num(p, "toplat", 49), bottom = num(p, "bottomlat", 45);
        double left = num(p, "leftlon", -6), right = num(p, "rightlon", -1);
        double res = num(p, "resolution", 0.5);
        int stepTo = (int) num(p, "step_to", 24);
        // Clamped to at least 1 so the step loop in grib() advances; 0 or a negative value becomes
        // 1.
        int stepDt = Math.max(1, (int) num(p, "step_dt", 3));
        return grib(top, left, bottom, right, res, 0, stepTo, stepDt, requestedParams(p));
    }

    /** Great Circle: area (ll="top left bottom right"), steps and variables are attributes of the xml field. */
    byte[] greatCircleGrib(String xml) {
        Map<String, String> a = new LinkedHashMap<>();
        // Captures every name="value" attribute; a repeated name keeps its last value.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(xml);
        while (m.find()) a.put(m.group(1), m.group(2));
        // ll is top, left, bottom, right in that order; fewer than four numbers throws and becomes
        // a 500.
        String[] ll = a.getOrDefault("ll", "49 -6 45 -1").trim().split("\\s+");
        List<String> names = java.util.Arrays.asList("10u", "10v", "gust", "prmsl", "tcc", "apcp", "2t", "cape", "swh", "wvdir", "ucurr", "vcurr");
        // Parallel to names: the index of a name picks the number, so "2t" at index 6 gives TMP.
        int[] nums = {UGRD, VGRD, GUST, PRMSL, TCDC, APCP, TMP, CAPE, HTSGW, WVDIR, UOGRD, VOGRD};
        List<Integer> params = new ArrayList<>();
        for (String v : a.getOrDefault("var", "10u,10v").split(",")) {
            // Unknown names are dropped; if none match, params is empty and grib() returns zero
            // bytes.
            if (names.contains(v.trim())) params.add(nums[names.indexOf(v.trim())]);
        }
        return grib(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), Double.parseDouble(ll[2]), Double.parseDouble(ll[3]),
                0.5, 0, (int) num(a, "step_to", 24), Math.max(1, (int) num(a, "step_dt", 3)), params);
    }

    /**
     * A GRIB 1 file covering [bottom, top] x [left, right] (snapped outwards to the resolution),
     * one record per parameter and forecast step, steps ordered, parameters in the given order.
     */
    public byte[] grib(double top, double left, double bottom, double right, double res,
                       int stepFrom, int stepTo, int stepDt, List<Integer> params) {
        // Snapping example with res 0.5: top 49.2 gives 49.5, bottom 45.1 gives 45.0, left -6.3
        // gives -6.5, right -1.2 gives -1.0, so nx = 12 and ny = 10.
        double la1 = Math.ceil(Math.max(top, bottom) / res) * res;
        // max and min let top and bottom come in either order; left and right are not swapped.
        double la2 = Math.floor(Math.min(top, bottom) / res) * res;
        double lo1 = Math.floor(left / res) * res;
        double lo2 = Math.ceil(right / res) * res;
        // A flat or reversed box is widened by one res, so nx and ny are at least 2.
        if (lo2 <= lo1) lo2 = lo1 + res;
        if (la1 <= la2) la1 = la2 + res;
        // round rather than a cast absorbs floating error such as 10.999999 cells.
        int nx = (int) Math.round((lo2 - lo1) / res) + 1;
        int ny = (int) Math.round((la1 - la2) / res) + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Inclusive of stepTo: 0 to 24 by 3 gives 9 steps; if stepTo is not on the grid, the last
        // step falls below it.
        for (int step = stepFrom; step <= stepTo; step += stepDt) {
            for (int param : params) {
                // With 9 steps this writes 8 APCP records, since the first interval would have
                // zero length.
                if (param == APCP && step == stepFrom) continue; // accumulations start after the run
                byte[] rec = record(param, step, step - stepDt, stepFrom, la1, lo1, la2, lo2, res, nx, ny);
                out.write(rec, 0, rec.length);
            }
        }
        return out.toByteArray();
    }

    private byte[] record(int param, int step, int prevStep, int stepFrom, double la1, double lo1, double la2, double lo2,
                          double res, int nx, int ny) {
        boolean accumulation = param == APCP;
        // For APCP at step 6 with dt 3, P1 = 3 and P2 = 6; other parameters use P1 = step and P2 =
        // 0. Each is later written as one octet, so only 0 to 255 hours fit.
        int p1 = accumulation ? Math.max(stepFrom, prevStep) : step;
        int p2 = accumulation ? step : 0;
        // values: accumulations over [p1, p2] are the mean rate times the hours
        long validTime = referenceTime + step * 3600000L;
        float[] values = new float[nx * ny];
        for (int j = 0; j < ny; j++) {
            // Rows run north to south from la1 and columns west to east from lo1, matching index j
            // * nx + i and the GDS scan flag.
            double lat = la1 - j * res;
            for (int i = 0; i < nx; i++) {
                double lon = lo1 + i * res;
                double v = value(param, lat, lon, validTime);
                if (accumulation) v *= (p2 - p1);
                values[j * nx + i] = (float) v;
            }
        }
        int d = decimalScale(param);
        byte[] pds = pds(param, p1, p2, accumulation ? 4 : 0, d);
        byte[] gds = gds(nx, ny, la1, lo1, la2, lo2, res);
        byte[] bds = bds(values, d, 16);
        // 8 octets of indicator section ("GRIB", 3-byte length, edition) plus the sections plus
        // the 4-octet "7777"; the 3-byte length caps a record below 2^24 octets.
        int total = 8 + pds.length + gds.length + bds.length + 4;
        ByteArrayOutputStream o = new ByteArrayOutputStream(total);
        o.write('G'); o.write('R'); o.write('I'); o.write('B');
        u24(o, total);
        o.write(1);
        o.write(pds, 0, pds.length);
        o.write(gds, 0, gds.length);
        o.write(bds, 0, bds.length);
        o.write('7'); o.write('7'); o.write('7'); o.write('7');
        return o.toByteArray();
    }

    /**
     * The section is 28 octets, matching the length written first.
     */
    private byte[] pds(int param, int p1, int p2, int timeRange, int d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(referenceTime);
        int year = c.get(Calendar.YEAR);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        u24(o, 28);
        o.write(2);             // table version
        o.write(7);             // centre: NCEP
        o.write(96);            // generating process
        o.write(255);           // grid defined by the GDS
        o.write(0x80);          // GDS present, no BMS
        o.write(param);
        int levelType = 1, level = 0;
        // GRIB 1 level types: 105 is height above ground (10 m wind, 2 m temperature), 102 mean
        // sea level, 100 an isobaric level of 500 hPa, and 1 the surface for the rest.
        if (param == UGRD || param == VGRD) { levelType = 105; level = 10; }
        else if (param == PRMSL) { levelType = 102; }
        else if (param == TMP) { levelType = 105; level = 2; }
        else if (param == HGT) { levelType = 100; level = 500; }
        o.write(levelType);
        u16(o, level);
        // Year of century runs 1 to 100 with the century octet below: 2024 gives 24 and century
        // 21; 2000 gives 100 and century 20.
        o.write(((year - 1) % 100) + 1);
        o.write(c.get(Calendar.MONTH) + 1);
        o.write(c.get(Calendar.DAY_OF_MONTH));
        o.write(c.get(Calendar.HOUR_OF_DAY));
        o.write(c.get(Calendar.MINUTE));
        o.write(1);             // time unit: hour
        o.write(p1);
        o.write(p2);
        o.write(timeRange);
        u16(o, 0);              // number in average
        o.write(0);             // missing in average
        o.write((year - 1) / 100 + 1); // century
        o.write(0);             // sub-centre
        s16(o, d);              // decimal scale factor
        return o.toByteArray();
    }

    /**
     * The section is 32 octets, matching the length written first.
     */
    private static byte[] gds(int nx, int ny, double la1, double lo1, double la2, double lo2, double res) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        u24(o, 32);
        o.write(0);             // NV
        o.write(255);           // PV / PL
        o.write(0);             // lat/lon grid
        u16(o, nx);
        u16(o, ny);
        // Coordinates are in millidegrees, sign and magnitude: -6.5 becomes 6500 with the top bit
        // set.
        s24(o, (int) Math.round(la1 * 1000));
        s24(o, (int) Math.round(lo1 * 1000));
        o.write(0x80);          // increments given
        s24(o, (int) Math.round(la2 * 1000));
        s24(o, (int) Math.round(lo2 * 1000));
        u16(o, (int) Math.round(res * 1000));
        u16(o, (int) Math.round(res * 1000));
        o.write(0x00);          // scan: i west->east, j north->south, rows
        // Reserved octets that bring the section to 32.
        o.write(0); o.write(0); o.write(0); o.write(0);
        return o.toByteArray();
    }

    /** simple packing: value = (R + X * 2^E) / 10^D */
    static byte[] bds(float[] values, int d, int nbits) {
        double scale = Math.pow(10, d);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (float v : values) { min = Math.min(min, v * scale); max = Math.max(max, v * scale); }
        int ibm = ibmFloat(Math.floor(min));
        double refDecoded = ibmToDouble(ibm);
        double range = max - refDecoded;
        long maxX = (1L << nbits) - 1;
        int e = 0;
        if (range > 0) {
            e = (int) Math.ceil(Math.log(range / maxX) / Math.log(2));
            while (range / Math.pow(2, e) > maxX) e++;
        } else {
            // A constant field gets zero bits per value and no data; every point decodes to R.
            nbits = 0;
        }
        int dataBits = values.length * nbits;
        int dataBytes = (dataBits + 7) / 8;
        int len = 11 + dataBytes;
        // The section length is kept even; for 120 values of 16 bits, 11 + 240 = 251 becomes 252
        // with 8 unused bits, recorded in the low 4 bits of the flag octet.
        if (len % 2 == 1) len++;
        int unused = (len - 11) * 8 - dataBits;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        u24(o, len);
        o.write(unused & 0x0F); // grid point, simple packing, float values
        s16(o, e);
        o.write(ibm >>> 24); o.write(ibm >>> 16); o.write(ibm >>> 8); o.write(ibm);
        o.write(nbits);
        byte[] packed = new byte[len - 11];
        if (nbits > 0) {
            long bitPos = 0;
            for (float v : values) {
                long x = Math.round((v * scale - refDecoded) / Math.pow(2, e));
                // The clamp keeps rounding at the ends of the range inside [0, maxX].
                x = Math.max(0, Math.min(maxX, x));
                for (int b = nbits - 1; b >= 0; b--) {
                    // Bits are written most significant first; bitPos >> 3 is the byte and bitPos
                    // & 7 the bit within it.
                    if (((x >> b) & 1) != 0) packed[(int) (bitPos >> 3)] |= (byte) (0x80 >>> (bitPos & 7));
                    bitPos++;
                }
            }
        }
        o.write(packed, 0, packed.length);
        return o.toByteArray();
    }

    /** IBM System/360 single precision representation of v (rounded down, so ref <= min) */
    static int ibmFloat(double v) {
        // IBM format is a sign bit, a base-16 exponent with excess 64 and a 24-bit mantissa in
        // [1/16, 1): 250 normalises to 0.9765625 * 16^2, giving exponent 66 and mantissa 0xFA0000.
        if (v == 0) return 0;
        int sign = v < 0 ? 0x80000000 : 0;
        double a = Math.abs(v);
        int exp = 64;
        while (a >= 1) { a /= 16; exp++; }
        while (a < 1.0 / 16) { a *= 16; exp--; }
        long mant = (long) Math.floor(a * (1 << 24));
        // Flooring the mantissa rounds a positive value down; a negative one is bumped in
        // magnitude so the result still stays at or below v.
        if (v < 0 && a * (1 << 24) != mant) mant++; // keep |ref| >= |v| for negatives (rounded down)
        // The bump can reach 2^24; shifting four bits and raising the exponent renormalises it.
        if (mant >= (1 << 24)) { mant >>= 4; exp++; }
        return sign | (exp << 24) | (int) mant;
    }

    /**
     * Inverse of ibmFloat: sign times mantissa / 2^24 times 16^(exponent - 64); 0 decodes to 0.
     */
    static double ibmToDouble(int ibm) {
        int sign = (ibm >>> 31) == 1 ? -1 : 1;
        int exp = (ibm >>> 24) & 0x7F;
        int mant = ibm & 0xFFFFFF;
        return sign * (mant / (double) (1 << 24)) * Math.pow(16, exp - 64);
    }

    private static void u16(ByteArrayOutputStream o, int v) { o.write((v >> 8) & 0xFF); o.write(v & 0xFF); }
    private static void u24(ByteArrayOutputStream o, int v) { o.write((v >> 16) & 0xFF); o.write((v >> 8) & 0xFF); o.write(v & 0xFF); }
    /**
     * Signed values are sign and magnitude, not two's complement: -1 is written as 0x8001.
     */
    private static void s16(ByteArrayOutputStream o, int v) { u16(o, v < 0 ? (0x8000 | -v) : v); }
    private static void s24(ByteArrayOutputStream o, int v) { u24(o, v < 0 ? (0x800000 | -v) : v); }

    /**
     * An IOException is rethrown unchecked, which handle() answers with a 500.
     */
    public static byte[] bzip2(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out);
            bz.write(data);
            bz.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ chart image

    /** a w x h RGB PNG: white background, a blue isobar-like grid and a red front line */
    public static byte[] chartPng(int w, int h) {
        // Each scanline is a filter byte 0 followed by 3 bytes per pixel: 480 x 320 gives 320 *
        // 1441 = 461120 bytes.
        byte[] raw = new byte[h * (1 + 3 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                int r = 255, g = 255, b = 255;
                if (x % 40 == 0 || y % 40 == 0) { r = 60; g = 60; b = 200; }
                // Drawn after the grid test, so the red curve of amplitude 30 around the middle
                // row wins where it crosses a blue line.
                if (Math.abs(y - (h / 2 + (int) (30 * Math.sin(x / 40.0)))) < 2) { r = 220; g = 20; b = 20; }
                raw[k++] = (byte) r; raw[k++] = (byte) g; raw[k++] = (byte) b;
            }
        }
        // Deflater without nowrap emits the zlib stream that IDAT needs; the loop below drains it
        // until finished.
        Deflater def = new Deflater(9);
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) { int n = def.deflate(buf); z.write(buf, 0, n); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89); png.write('P'); png.write('N'); png.write('G'); png.write('\r'); png.write('\n'); png.write(0x1A); png.write('\n');
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        // Width, height, bit depth 8, colour type 2 (RGB), then compression, filter and interlace
        // all 0.
        int32(ihdr, w); int32(ihdr, h); ihdr.write(8); ihdr.write(2); ihdr.write(0); ihdr.write(0); ihdr.write(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Big-endian; ByteArrayOutputStream.write keeps only the low byte of each shift.
     */
    private static void int32(ByteArrayOutputStream o, int v) { o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v); }

    /**
     * Length, type, data, then a CRC over type and data but not the length, as PNG requires.
     */
    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        int32(o, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t, 0, 4);
        o.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(o, (int) crc.getValue());
    }
}
