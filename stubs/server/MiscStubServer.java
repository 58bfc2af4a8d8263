// Stand-in for the servers of the race / account jobs, for running the app on this machine:
// - the Virtual Regatta servers (race list, sail polars, boat position): POST bodies
//   "request_auth=..." -> /vr/races (the same two races, one per line), "race=&sail=&sail_id=" -> /vr/polar (a polar table scaled by sail_id),
//   "request_auth=md5(race+boat+salt)&race=&boat=" -> /vr/position (the position XML, made from race
//   and boat; 401 if the signature does not match);
// - the Anemomind server: POST /auth/local {"email","password"} -> {"token","user":{"_id"}},
//   GET /api/boats (the same two boats) and /api/users/me (Bearer token), POST /api/events (201),
//   /api/events/photo/<boat> and /api/files/<boat> (multipart, 201);
// - the Great Circle account server: GET /app/user_account_get.php?email=&password=&include_models=
//   (HTTP Basic authentication first) -> the account XML: no subscription (validity 0) unless a
//   test's code has put the account in ACCOUNTS; models are listed only while that subscription runs;
//   a wrong password for a set account is refused (403);
// - an SMTP sink for the XGate (8025) and Axcess Point (9025) ports: each mail is printed and kept
//   in lastMail.
// Polars, positions and Anemomind tokens are made from the request, the account from ACCOUNTS; the race
// list, boats and models are fixed. Run:
//   java -cp <classes> server.MiscStubServer [httpPort=8090]
// then set the preferences vr_races_server_url=http://127.0.0.1:8090/vr/races,
// vr_polar_server_url=.../vr/polar, vr_position_server_url=.../vr/position,
// anemomind_server_url=http://127.0.0.1:8090, great_circle_account_url=
// http://127.0.0.1:8090/app/user_account_get.php? (the code keeps the placeholder hosts as defaults).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscStubServer {

    /** Great Circle accounts, put here by a test's code only: e-mail -> {password, subscription, validity}. */
    public static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();

    /** The envelope and message of the last mail the SMTP sink took. */
    public static volatile String lastMail;

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static boolean bearer(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        return a != null && a.startsWith("Bearer tok-");
    }

    public static HttpServer startHttp(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ACCOUNTS.clear();
        http.createContext("/vr/races", ex -> {
            Map<String, String> f = form(read(ex.getRequestBody()));
            answer(ex, 200, f.containsKey("request_auth") ? "imoca_60\nclass_40\n" : "");
        });
        http.createContext("/vr/polar", ex -> {
            Map<String, String> f = form(read(ex.getRequestBody()));
            // a small polar table whose speeds depend on the sail id
            double k = 1 + (f.containsKey("sail_id") ? (Integer.parseInt(f.get("sail_id")) % 7) * 0.05 : 0);
            StringBuilder sb = new StringBuilder("TWA\\TWS\t6\t12\t20\n");
            for (int twa = 40; twa <= 180; twa += 20) {
                sb.append(twa);
                for (int tws : new int[]{6, 12, 20}) sb.append('\t').append(String.format(java.util.Locale.US, "%.1f", tws * 0.6 * k * Math.sin(Math.toRadians(twa / 2.0 + 30))));
                sb.append('\n');
            }
            answer(ex, 200, sb.toString());
        });
        http.createContext("/vr/position", ex -> {
            try {
                Map<String, String> f = form(read(ex.getRequestBody()));
                if (!md5(f.get("race") + f.get("boat") + "REQUEST_AUTH_SALT").equals(f.get("request_auth"))) {
                    answer(ex, 401, "");
                    return;
                }
                int h = Math.abs((f.get("race") + f.get("boat")).hashCode());
                double lat = 40 + (h % 1000) / 100.0, lon = -20 + (h / 1000 % 1000) / 100.0;
                String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                answer(ex, 200, "<?xml version=\"1.0\"?><RESULT><USER id_user=\"" + h + "\"><PSEUDO>" + f.get("boat") + "</PSEUDO>"
                        + "<POSITION dateGMT=\"" + now + "\"><latitude>" + lat + "</latitude><longitude>" + lon + "</longitude>"
                        + "<vitesse>10.5</vitesse><voile>2</voile><wind_speed>15</wind_speed><wind_angle>135</wind_angle><cap>220</cap>"
                        + "<distancerestante>1500</distancerestante><distanceparcourue>200</distanceparcourue></POSITION>"
                        + "<TRAJECTOIRE>" + (lon + 0.5) + "!" + (lat + 0.5) + ";" + lon + "!" + lat + "</TRAJECTOIRE><CLASSEMENT>12</CLASSEMENT>"
                        + "<AMIS></AMIS></USER></RESULT>");
            } catch (Exception e) {
                answer(ex, 500, "");
            }
        });
        http.createContext("/auth/local", ex -> {
            String json = read(ex.getRequestBody());
            String email = field(json, "email");
            answer(ex, email.length() > 0 && field(json, "password").length() > 4 ? 200 : 401,
                    "{\"token\":\"tok-" + email + "\",\"user\":{\"_id\":\"u-" + Math.abs(email.hashCode()) + "\"}}");
        });
        http.createContext("/api/users/me", ex -> answer(ex, bearer(ex) ? 200 : 401, "{}"));
        http.createContext("/api/boats", ex -> answer(ex, bearer(ex) ? 200 : 401,
                "[{\"_id\":\"b1\",\"name\":\"Alpha\"},{\"_id\":\"b2\",\"name\":\"Bravo\"}]"));
        http.createContext("/api/", ex -> {
            String body = read(ex.getRequestBody());
            System.out.println(ex.getRequestURI() + " <- " + body.length() + " bytes");
            answer(ex, bearer(ex) ? 201 : 401, "");
        });
        http.createContext("/app/user_account_get.php", ex -> {
            if (ex.getRequestHeaders().getFirst("Authorization") == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"accounts\"");
                answer(ex, 401, "");
                return;
            }
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String password = q.getOrDefault("password", "");
            String[] account = ACCOUNTS.getOrDefault(q.getOrDefault("email", ""), new String[]{password, "", "0"});
            if (!account[0].equals(password)) {
                answer(ex, 403, "");
                return;
            }
            String models = "yes".equals(q.get("include_models")) && !account[1].isEmpty()
                    && Long.parseLong(account[2]) > System.currentTimeMillis() / 1000
                    ? "<source name=\"GFS\" resolution=\"0.25\"><steps step_from=\"0\" step_to=\"240\" step_dt=\"3\"/>"
                    + "<variables>10u 10v gust prmsl</variables><area model_name=\"GFS\" top_lat=\"90\" bottom_lat=\"-90\" left_lon=\"-180\" right_lon=\"180\"/></source>"
                    + "<source name=\"GEFS\" resolution=\"1\"></source>" : "";
            answer(ex, 200, "<?xml version=\"1.0\"?><account validity=\"" + account[2] + "\" subscription=\"" + account[1] + "\">" + models + "</account>");
        });
        http.start();
        return http;
    }

    /** An SMTP sink: accepts any mail, prints it and keeps it in lastMail. Closing the socket stops it. */
    public static ServerSocket startSmtp(final int port) throws IOException {
        final ServerSocket ss = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        lastMail = null;
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try (Socket s = ss.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
                    out.write("220 sink\r\n");
                    out.flush();
                    String line;
                    StringBuilder envelope = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        String cmd = line.toUpperCase();
                        if (cmd.startsWith("MAIL FROM:") || cmd.startsWith("RCPT TO:")) envelope.append(line).append('\n');
                        if (cmd.startsWith("DATA")) {
                            out.write("354 go\r\n");
                            out.flush();
                            StringBuilder sb = new StringBuilder();
                            while ((line = in.readLine()) != null && !line.equals(".")) sb.append(line).append('\n');
                            lastMail = envelope + sb.toString();
                            System.out.println("mail on port " + port + ":\n" + lastMail);
                            out.write("250 queued\r\n");
                        } else if (cmd.startsWith("QUIT")) {
                            out.write("221 bye\r\n");
                            out.flush();
                            break;
                        } else {
                            out.write("250 ok\r\n");
                        }
                        out.flush();
                    }
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        startHttp(port);
        startSmtp(8025);
        startSmtp(9025);
        System.out.println("VR, Anemomind, Great Circle on http://127.0.0.1:" + port + "; SMTP on 8025 and 9025");
    }
}
