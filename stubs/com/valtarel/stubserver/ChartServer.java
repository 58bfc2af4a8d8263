// Stand-in for the offline chart servers: the chart list script charts.example/cgi-bin/
// get_chartlist_s2.pl (a placeholder host) and the chart file host the list points to. A small
// local HTTP server on 127.0.0.1 that serves the chart files (*.mbtiles, *.sgtiles) of one folder:
// the list script answers a chartlist.csv of 19 columns (sku, active, source, name, description,
// url, minzoom, maxzoom, type, format, tileformat, W, N, E, S, polygon, version, size MB,
// disclosure; every field quoted) built from those files, and /charts/<file> serves each file. MBTiles charts are free
// (no sku); SGTiles charts are sold (sku "chart_<name>"). A chart's bounds come from a side file
// <name>.bounds holding "W,N,E,S" (else the whole world), its source from <name>.source (else
// "NOAA - USA"). Point the app at it with the preference "chart_server_url" =
// http://127.0.0.1:PORT/cgi-bin/get_chartlist_s2.pl?
// It also stands in for the NOAA chart tile server: /tiles/<z>/<x>/<y>.png serves the file
// tiles/<z>/<x>/<y>.png of the folder; preference "noaa_tile_server_url" = http://127.0.0.1:PORT/tiles/
// Run: java com.valtarel.stubserver.ChartServer <chart folder> [port]  (default 8124).
package com.valtarel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class ChartServer {

    private final File folder;
    private final HttpServer server;
    private volatile String lastRequestBody = "";

    public ChartServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/get_chartlist_s2.pl", this::chartList);
        server.createContext("/charts/", this::chartFile);
        server.createContext("/tiles/", this::tileFile);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to put in the preference chart_server_url. */
    public String getChartListUrl() {
        return "http://127.0.0.1:" + getPort() + "/cgi-bin/get_chartlist_s2.pl?";
    }

    /** The URL to put in the preference noaa_tile_server_url. */
    public String getTileUrl() {
        return "http://127.0.0.1:" + getPort() + "/tiles/";
    }

    /** Body (parameters) of the last chart list request. */
    public String getLastRequestBody() {
        return lastRequestBody;
    }

    private File[] chartFiles() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mbtiles") || name.endsWith(".sgtiles"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** The chart list of the served folder, header first. */
    public String buildChartList() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("sku,active,source,name,description,url,minzoom,maxzoom,type,format,tileformat,"
                + "westlong,northlat,eastlong,southlat,polygon,version,size,disclosure\n");
        for (File f : chartFiles()) {
            String fileName = f.getName();
            String name = fileName.substring(0, fileName.lastIndexOf('.'));
            String format = fileName.substring(fileName.lastIndexOf('.') + 1);
            double w = -180, n = 85, e = 180, s = -85;
            File bounds = new File(folder, name + ".bounds");
            if (bounds.exists()) {
                String[] b = new String(Files.readAllBytes(bounds.toPath()), StandardCharsets.UTF_8).trim().split(",");
                w = Double.parseDouble(b[0]);
                n = Double.parseDouble(b[1]);
                e = Double.parseDouble(b[2]);
                s = Double.parseDouble(b[3]);
            }
            String source = "NOAA - USA";
            File sourceFile = new File(folder, name + ".source");
            if (sourceFile.exists()) {
                source = new String(Files.readAllBytes(sourceFile.toPath()), StandardCharsets.UTF_8).trim();
            }
            String sku = format.equals("sgtiles") ? "chart_" + name : "";
            String polygon = String.format(Locale.US, "POLYGON((%s %s,%s %s,%s %s,%s %s,%s %s))",
                    w, n, e, n, e, s, w, s, w, n);
            double sizeMb = f.length() / 1024.0 / 1024.0;
            sb.append(quoted(sku, "1", source, name, "Chart " + name,
                    "http://127.0.0.1:" + getPort() + "/charts/" + fileName, "1", "18", "baselayer", format, "png",
                    fmt(w), fmt(n), fmt(e), fmt(s), polygon, "1.0", String.format(Locale.US, "%.3f", sizeMb), "0"));
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Every field in double quotes, as the app's CSV reader expects. */
    private static String quoted(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            sb.append(i == 0 ? "" : ",").append('"').append(fields[i]).append('"');
        }
        return sb.toString();
    }

    private static String fmt(double d) {
        return String.format(Locale.US, "%.4f", d);
    }

    private void chartList(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            lastRequestBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        send(ex, 200, buildChartList().getBytes(StandardCharsets.UTF_8), "text/csv");
    }

    private void chartFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/charts/".length());
        File f = new File(folder, name);
        if (name.contains("/") || !f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
    }

    private void tileFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        File f = new File(folder, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ChartServer s = new ChartServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8124);
        s.start();
        System.out.println("Chart server on " + s.getChartListUrl());
    }
}
