// Stand-in for an NMEA 0183 instrument source (a multiplexer on the boat's Wi-Fi, e.g. on TCP
// port 10110): a small local server on 127.0.0.1 that serves, over TCP and/or UDP, the sentences
// of a boat it moves (RMC, GGA, VTG, HDG, VHW, MWV relative and true, DBT) and !AIVDM reports of
// AIS targets around it (class A types 1 and 5, class B types 18 and 24). Used in-process by the
// instrument tests; run from the command line for the app:
//   java -cp <classes> server.NmeaStubServer [tcpPort=10110] [udpPort=10111]
// then set the NMEA settings to server 127.0.0.1, that port, protocol TCP (or UDP).
// It also stands in for the AIS over internet server (startInternetAis): it reads the client's
// request "LAT <lat> LON <lon> RADIUS <nm> AGE <min>" and then streams the !AIVDM reports of the
// targets (settings ais_over_internet_server_ip / ais_over_internet_server_port).
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A boat and its AIS targets are dead-reckoned on each call to sentences(). One loop thread,
 * started by whichever of startTcp, startUdp or startInternetAis comes first, sends the result
 * every periodMs to the TCP clients, to the UDP target and to the internet AIS clients. Each new
 * TCP client also gets one batch as soon as it connects. Many values a real instrument would
 * measure are fixed here.
 */
public class NmeaStubServer {

    /** An AIS target moving on a straight line. */
    public static class Target {
        public final int mmsi;
        public final String name;
        public final boolean classB;
        public double lat, lon, cog, sog;

        public Target(int mmsi, String name, boolean classB, double lat, double lon, double cog, double sog) {
            this.mmsi = mmsi;
            this.name = name;
            this.classB = classB;
            this.lat = lat;
            this.lon = lon;
            this.cog = cog;
            this.sog = sog;
        }
    }

    // own boat
    public double lat, lon, cog, sog, stw, heading, twd, tws, depth;
    public final List<Target> targets = new CopyOnWriteArrayList<>();
    private long lastMove = System.currentTimeMillis();

    private ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket udpSocket;
    private InetSocketAddress udpTarget;
    private Thread loop;
    private volatile boolean running;
    private long periodMs = 1000;

    public NmeaStubServer(double lat, double lon, double cog, double sog, double twd, double tws, double depth) {
        this.lat = lat;
        this.lon = lon;
        this.cog = cog;
        this.sog = sog;
        this.stw = sog;
        this.heading = cog;
        this.twd = twd;
        this.tws = tws;
        this.depth = depth;
    }

    /** A boat off Brest with a class A target on a collision course and a class B nearby. */
    public static NmeaStubServer demo() {
        NmeaStubServer s = new NmeaStubServer(48.30, -4.60, 90.0, 6.0, 270.0, 15.0, 12.5);
        // 2 nm east, heading west at 6 kn: meets the own boat in 10 minutes
        s.targets.add(new Target(227000001, "TARGET ONE", false, 48.30, -4.60 + 2.0 / (60 * Math.cos(Math.toRadians(48.30))), 270.0, 6.0));
        s.targets.add(new Target(227000002, "SAILOR B", true, 48.35, -4.55, 0.0, 4.0));
        return s;
    }

    /** Last request line received by the internet AIS stand-in. */
    public volatile String lastSubscription;
    private ServerSocket internetSocket;
    private final List<Socket> internetClients = new CopyOnWriteArrayList<>();

    /** Serves the AIS targets as an AIS over internet server on 127.0.0.1:port; returns the port. */
    public int startInternetAis(int port) throws IOException {
        internetSocket = new ServerSocket();
        internetSocket.setReuseAddress(true);
        internetSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!internetSocket.isClosed()) {
                try {
                    Socket c = internetSocket.accept();
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
                    lastSubscription = in.readLine();
                    internetClients.add(c);
                } catch (IOException e) {
                    return;
                }
            }
        }, "ais-internet-accept");
        accept.setDaemon(true);
        accept.start();
        startLoop();
        return internetSocket.getLocalPort();
    }

    /** AIS sentences of the targets only. */
    public synchronized List<String> aisSentences() {
        List<String> out = new ArrayList<>();
        for (Target t : targets) {
            if (t.classB) {
                out.add(aivdm(classBPosition(t)));
                out.add(aivdm(classBName(t)));
            } else {
                out.add(aivdm(classAPosition(t)));
                out.addAll(aivdmFragments(classAStatic(t), 2));
            }
        }
        return out;
    }

    /** When false, the instrument feed carries no AIS (the targets only go to the internet AIS). */
    public volatile boolean aisOnInstrumentFeed = true;

    public void setPeriodMs(long periodMs) {
        this.periodMs = periodMs;
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int startTcp(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket c = serverSocket.accept();
                    clients.add(c);
                    readBack(c);
                    send(c, sentences());
                } catch (IOException e) {
                    return;
                }
            }
        }, "nmea-stub-accept");
        accept.setDaemon(true);
        accept.start();
        startLoop();
        return serverSocket.getLocalPort();
    }

    /** What the TCP clients wrote back (the app's NKE and Tacktick outputs). */
    public final StringBuffer received = new StringBuffer();

    private void readBack(Socket c) {
        Thread t = new Thread(() -> {
            byte[] b = new byte[4096];
            try (java.io.InputStream in = c.getInputStream()) {
                for (int n; (n = in.read(b)) > 0; ) received.append(new String(b, 0, n, StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // client gone
            }
        }, "nmea-stub-read");
        t.setDaemon(true);
        t.start();
    }

    /** Sends every period the sentences as UDP datagrams to host:port. */
    public void startUdp(String host, int port) throws IOException {
        udpSocket = new DatagramSocket();
        udpTarget = new InetSocketAddress(host, port);
        startLoop();
    }

    private synchronized void startLoop() {
        if (loop != null) return;
        running = true;
        loop = new Thread(() -> {
            while (running) {
                try {
                    Thread.sleep(periodMs);
                } catch (InterruptedException e) {
                    return;
                }
                List<String> s = sentences();
                for (Socket c : clients) {
                    if (!send(c, s)) clients.remove(c);
                }
                if (!internetClients.isEmpty()) {
                    List<String> ais = aisSentences();
                    for (Socket c : internetClients) {
                        if (!send(c, ais)) internetClients.remove(c);
                    }
                }
                if (udpSocket != null) {
                    for (String line : s) {
                        byte[] b = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
                        try {
                            udpSocket.send(new DatagramPacket(b, b.length, udpTarget));
                        } catch (IOException e) {
                            // nobody listening yet
                        }
                    }
                }
            }
        }, "nmea-stub-loop");
        loop.setDaemon(true);
        loop.start();
    }

    private boolean send(Socket c, List<String> lines) {
        try {
            OutputStream out = c.getOutputStream();
            StringBuilder b = new StringBuilder();
            for (String l : lines) b.append(l).append("\r\n");
            out.write(b.toString().getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stop() {
        running = false;
        if (loop != null) loop.interrupt();
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        if (udpSocket != null) udpSocket.close();
        try {
            if (internetSocket != null) internetSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket c : internetClients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Moves the boat and the targets to now and returns the sentences describing them. */
    public synchronized List<String> sentences() {
        long now = System.currentTimeMillis();
        double hours = (now - lastMove) / 3600000.0;
        lastMove = now;
        double[] p = move(lat, lon, cog, sog, hours);
        lat = p[0];
        lon = p[1];
        for (Target t : targets) {
            double[] q = move(t.lat, t.lon, t.cog, t.sog, hours);
            t.lat = q[0];
            t.lon = q[1];
        }
        List<String> out = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        String time = String.format(Locale.US, "%02d%02d%02d.00", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
        String date = String.format(Locale.US, "%02d%02d%02d", c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.YEAR) % 100);
        String la = nmeaLat(lat), lo = nmeaLon(lon);
        out.add(nmea(String.format(Locale.US, "GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,,A", time, la, lo, sog, cog, date)));
        // Fix quality 1, 8 satellites, HDOP 0.9, the altitude and the geoid separation are fixed
        // values, not derived from any fix.
        out.add(nmea(String.format(Locale.US, "GPGGA,%s,%s,%s,1,08,0.9,10.0,M,45.0,M,,", time, la, lo)));
        out.add(nmea(String.format(Locale.US, "GPVTG,%.1f,T,,M,%.1f,N,%.1f,K,A", cog, sog, sog * 1.852)));
        // No deviation or variation is applied, and VHW below gives the same value for true and
        // magnetic heading, whereas real true and magnetic headings differ by the local variation.
        out.add(nmea(String.format(Locale.US, "IIHDG,%.1f,,,,", heading)));
        out.add(nmea(String.format(Locale.US, "IIVHW,%.1f,T,%.1f,M,%.1f,N,%.1f,K", heading, heading, stw, stw * 1.852)));
        double[] aw = apparentWind();
        out.add(nmea(String.format(Locale.US, "IIMWV,%.1f,R,%.1f,N,A", aw[0], aw[1])));
        double twa = ((twd - heading) % 360 + 360) % 360;
        out.add(nmea(String.format(Locale.US, "IIMWV,%.1f,T,%.1f,N,A", twa, tws)));
        out.add(nmea(String.format(Locale.US, "IIDBT,%.1f,f,%.1f,M,%.1f,F", depth / 0.3048, depth, depth / 1.8288)));
        if (aisOnInstrumentFeed) {
            for (Target t : targets) {
                if (t.classB) {
                    out.add(aivdm(classBPosition(t)));
                    out.add(aivdm(classBName(t)));
                } else {
                    out.add(aivdm(classAPosition(t)));
                    out.addAll(aivdmFragments(classAStatic(t), 1));
                }
            }
        }
        return out;
    }

    private double[] apparentWind() {
        double twa = Math.toRadians(twd - heading);
        double x = tws * Math.sin(twa);
        double y = tws * Math.cos(twa) + stw;
        double awa = (Math.toDegrees(Math.atan2(x, y)) + 360) % 360;
        return new double[]{awa, Math.hypot(x, y)};
    }

    static double[] move(double lat, double lon, double cog, double sog, double hours) {
        double d = sog * hours / 60.0;
        double nlat = lat + d * Math.cos(Math.toRadians(cog));
        double nlon = lon + d * Math.sin(Math.toRadians(cog)) / Math.cos(Math.toRadians(lat));
        return new double[]{nlat, nlon};
    }

    static String nmeaLat(double lat) {
        double a = Math.abs(lat);
        int deg = (int) a;
        return String.format(Locale.US, "%02d%07.4f,%s", deg, (a - deg) * 60, lat >= 0 ? "N" : "S");
    }

    static String nmeaLon(double lon) {
        double a = Math.abs(lon);
        int deg = (int) a;
        return String.format(Locale.US, "%03d%07.4f,%s", deg, (a - deg) * 60, lon >= 0 ? "E" : "W");
    }

    public static String nmea(String body) {
        return "$" + body + "*" + checksum(body);
    }

    public static String checksum(String body) {
        int c = 0;
        for (char ch : body.toCharArray()) c ^= ch;
        return String.format("%02X", c);
    }

    // ------------------------------------------------------------------ AIS

    /** Bit string builder. */
    public static class Bits {
        final StringBuilder b = new StringBuilder();

        public Bits add(long v, int n) {
            for (int i = n - 1; i >= 0; i--) b.append(((v >> i) & 1) == 1 ? '1' : '0');
            return this;
        }

        public Bits text(String s, int chars) {
            for (int i = 0; i < chars; i++) {
                char c = i < s.length() ? s.charAt(i) : '@';
                add(c >= 64 ? c - 64 : c, 6);
            }
            return this;
        }

        public int length() {
            return b.length();
        }
    }

    public static Bits classAPosition(Target t) {
        // Rate of turn is sent as -128 (not available). True heading is the rounded COG, and the
        // time stamp second is fixed at 30 rather than being the UTC second of the report.
        return new Bits().add(1, 6).add(0, 2).add(t.mmsi, 30).add(0, 4).add(-128, 8)
                .add(Math.round(t.sog * 10), 10).add(1, 1)
                .add(Math.round(t.lon * 600000), 28).add(Math.round(t.lat * 600000), 27)
                .add(Math.round(t.cog * 10), 12).add(Math.round(t.cog), 9).add(30, 6)
                .add(0, 2).add(0, 3).add(0, 1).add(0, 19);
    }

    public static Bits classAStatic(Target t) {
        // IMO number, call sign, ship type, dimensions, ETA, draught and destination are the same
        // for every target; only the MMSI and the name come from the target.
        return new Bits().add(5, 6).add(0, 2).add(t.mmsi, 30).add(0, 2).add(9000001, 30)
                .text("FTEST1", 7).text(t.name, 20).add(70, 8).add(100, 9).add(20, 9).add(8, 6).add(8, 6)
                .add(1, 4).add(6, 4).add(1, 5).add(12, 5).add(0, 6).add(55, 8).text("BREST", 20).add(0, 1).add(0, 1);
    }

    public static Bits classBPosition(Target t) {
        // True heading is sent as 511 (not available), and the time stamp second is fixed at 30
        // rather than being the UTC second of the report.
        return new Bits().add(18, 6).add(0, 2).add(t.mmsi, 30).add(0, 8).add(Math.round(t.sog * 10), 10).add(1, 1)
                .add(Math.round(t.lon * 600000), 28).add(Math.round(t.lat * 600000), 27)
                .add(Math.round(t.cog * 10), 12).add(511, 9).add(30, 6).add(0, 2)
                .add(1, 1).add(0, 1).add(1, 1).add(1, 1).add(1, 1).add(0, 1).add(0, 1).add(0, 20);
    }

    public static Bits classBName(Target t) {
        return new Bits().add(24, 6).add(0, 2).add(t.mmsi, 30).add(0, 2).text(t.name, 20).add(0, 8);
    }

    /** Six-bit armoured payload and its fill bits. */
    public static String[] armour(Bits bits) {
        StringBuilder s = new StringBuilder(bits.b);
        int fill = (6 - s.length() % 6) % 6;
        for (int i = 0; i < fill; i++) s.append('0');
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i += 6) {
            int v = Integer.parseInt(s.substring(i, i + 6), 2);
            out.append((char) (v < 40 ? v + 48 : v + 56));
        }
        return new String[]{out.toString(), String.valueOf(fill)};
    }

    public static String aivdm(Bits bits) {
        String[] p = armour(bits);
        String body = "AIVDM,1,1,,A," + p[0] + "," + p[1];
        return "!" + body + "*" + checksum(body);
    }

    /** Splits a long payload into fragments of at most 60 characters. */
    public static List<String> aivdmFragments(Bits bits, int seq) {
        String[] p = armour(bits);
        String payload = p[0];
        int n = (payload.length() + 59) / 60;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String part = payload.substring(i * 60, Math.min(payload.length(), (i + 1) * 60));
            String body = "AIVDM," + n + "," + (i + 1) + "," + seq + ",A," + part + "," + (i == n - 1 ? p[1] : "0");
            out.add("!" + body + "*" + checksum(body));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 10110;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : 10111;
        NmeaStubServer s = demo();
        int port = s.startTcp(tcp);
        s.startUdp("127.0.0.1", udp);
        System.out.println("NMEA stub server: TCP 127.0.0.1:" + port + ", UDP to 127.0.0.1:" + udp);
        Thread.currentThread().join();
    }
}
