/*
 * Subscribes the service to an internet AIS feed around a position. doInBackground checks
 * reachability and discards any earlier subscription socket. When the service's reconnect flag is
 * set, it connects a new socket to the configured server, sends a one-line area request and wraps
 * the socket's input in a SentenceReader stored on the service. onPostExecute then records the
 * subscription state; on success it registers the AIS listeners and starts that reader, and on
 * failure it shows a toast. Results are 0 for success and -1 for any failure; -2 is also handled
 * as a missing position.
 */
package unnamed;

import static com.valtarel.nmea.ExternalDataService.getContext;
import static com.valtarel.nmea.ExternalDataService.getLogger;
import static com.valtarel.nmea.ExternalDataService.getProtocol;
import static com.valtarel.nmea.ExternalDataService.getTag2;
import static com.valtarel.nmea.ExternalDataService.getW4dPublishPort;
import static com.valtarel.nmea.ExternalDataService.getW4dSentenceReader;
import static com.valtarel.nmea.ExternalDataService.getW4dServerIp;
import static com.valtarel.nmea.ExternalDataService.getW4dSubscribeSocket;
import static com.valtarel.nmea.ExternalDataService.isW4dReconnect;
import static com.valtarel.nmea.ExternalDataService.setSubscribed;
import static com.valtarel.nmea.ExternalDataService.setW4dSubscribeSocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage04;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage05;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage14;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage21;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage24;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage01;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage02;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage03;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage08;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage09;
import com.valtarel.nmea.ExternalDataService$AISOverInternetListenerMessage18;
import com.valtarel.nmea.ExternalDataService$AISOverInternetMultiSentenceListener;
import com.valtarel.paid.R;
import com.valtarel.util.NetworkConnectivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

import net.sf.marineapi.nmea.io.SentenceReader;

public class SubscribeInternetAisTask extends AsyncTask<Void, Void, Integer> {
    final ExternalDataService service;
    /**
     * Latitude, longitude and radius are fixed at construction and used only to build the
     * subscription line.
     */
    double latitude;
    double longitude;
    int radius;
    /**
     * Set by doInBackground from NetworkConnectivity; only that method reads it.
     */
    boolean internetReachable;

    SubscribeInternetAisTask(ExternalDataService ds, double lat, double lon, int rad) {
        service = ds;
        latitude = lat;
        longitude = lon;
        radius = rad;
    }

    @Override
    protected void onPreExecute() {
        Log.d(getTag2(), "W4dSubscribeInternetAIS called with protocol " + getProtocol(service));
    }

    @Override
    protected Integer doInBackground(Void... Void) {
        // An unreachable internet returns -1 at once without touching the existing socket.
        internetReachable = NetworkConnectivity.isInternetReachable();
        if (internetReachable) {
            ConnectivityManager connectionManager = (ConnectivityManager) ExternalDataService.getContext(service).getSystemService(Context.CONNECTIVITY_SERVICE);
            // activeNetwork may be null, so the log prints an empty type instead of dereferencing
            // it.
            NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();

            Log.d(getTag2(), "w4d_socket_subscribe - connected to the Internet - " +
                            "connection type: " + (activeNetwork != null ? activeNetwork.getType() : "")
            );

            try {
                // An earlier socket is closed if still open and then cleared in every case, so
                // each run starts from a new socket rather than reusing an old connection. A
                // failing close is logged and does not stop the new attempt.
                if (getW4dSubscribeSocket(service) != null) {
                    // we have a previous subscription
                    if (!getW4dSubscribeSocket(service).isClosed()) {
                        // close it
                        try {
                            getW4dSubscribeSocket(service).close();
                        } catch (IOException e) {
                            Log.e(getTag2(), " " + e.getMessage());
                        }
                        Log.d(getTag2(), "w4d_socket_subscribe closed");
                        getLogger().debug(getTag2() + " w4d_socket_subscribe closed");
                    }
                    setW4dSubscribeSocket(service, null);
                }
                // After the block above this is always true, so a fresh unconnected Socket is
                // created on every run.
                if (getW4dSubscribeSocket(service) == null) {
                    // no subscribing socket
                    setW4dSubscribeSocket(service, new Socket());
                    Log.d(getTag2(), "w4d_socket_subscribe - Opening W4D Client Socket");
                }

                try {
                    // With the reconnect flag off, nothing is connected or sent, yet the result is
                    // still 0, so onPostExecute marks the service subscribed without starting a
                    // reader.
                    if (isW4dReconnect(service)) {
                        if (!getW4dSubscribeSocket(service).isConnected()) {
                            // The new socket is never connected yet, so this connect runs each
                            // time and waits up to 10000 ms.
                            getW4dSubscribeSocket(service).connect(new InetSocketAddress(getW4dServerIp(service), getW4dPublishPort(service)), 10_000);
                            Log.d(getTag2(), "w4d_socket_subscribe connected");
                        }

                        // subscribe
                        OutputStreamWriter osw = new OutputStreamWriter(getW4dSubscribeSocket(service).getOutputStream());
                        BufferedWriter bw = new BufferedWriter(osw);
                        // A PrintWriter created with autoflush true also flushes on println.
                        PrintWriter out = new PrintWriter(bw, true);

                        // For example, latitude 48.12, longitude -4.47 and radius 10 give "LAT
                        // 48.1 LON -4.5 RADIUS 15 AGE 20" plus a newline. The radius is raised to
                        // at least 15, AGE is always 20, and println adds a line separator after
                        // the embedded '\n'.
                        String subscribe = "LAT " + String.format(Locale.US, "%.1f", latitude) + " " +
                                "LON " + String.format(Locale.US, "%.1f", longitude) + " " + "RADIUS " + Math.max(15, radius) +
                                " " + "AGE " + 20 + '\n';

                        Log.d(getTag2(), "w4d_socket_subscribe - Requesting Internet AIS: " + subscribe);
                        // checkError flushes and reports any earlier write failure. If one is set,
                        // the request is skipped silently, but the reader below is still created.
                        if (!out.checkError()) {
                            out.println(subscribe);
                            out.flush();
                        }

                        InputStream stream = getW4dSubscribeSocket(service).getInputStream();
                        ExternalDataService.setW4dSentenceReader(service, new SentenceReader(stream));
                    }
                } catch (SocketTimeoutException e) {
                    Log.e(getTag2(), "w4d_socket_subscribe error - " + e.getMessage());
                    return -1;
                }
            } catch (Exception e) {
                Log.e(getTag2(), "w4d_socket_subscribe error - " + e.getMessage());
                return -1;
            }
        } else {
            Log.d(getTag2(), "w4d_socket_subscribe - not connected to the Internet");
            return -1;
        }
        return 0;
    }

    /**
     * Runs on the UI thread with doInBackground's code, and updates the subscribed flag in every
     * handled case.
     */
    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                // subscribed: attach the AIS listeners and start reading
                setSubscribed(service, true);
                try {
                    // Listeners are added only under the same reconnect flag that created the
                    // reader, and all of them before start(). Several message types use the
                    // internet-specific listener classes, while types 04, 05, 14, 21 and 24 reuse
                    // the shared AIS listeners.
                    if (isW4dReconnect(service)) {
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetMultiSentenceListener(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage01(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage02(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage03(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage05(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage14(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage18(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage24(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage09(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage21(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage04(service));
                        getW4dSentenceReader(service).addSentenceListener(new ExternalDataService$AISOverInternetListenerMessage08(service));
                        getW4dSentenceReader(service).start();

                        Log.v(getTag2(), "w4d_socket_subscribe sentence readers started");
                        getLogger().debug(getTag2() + " w4d_socket_subscribe sentence readers started");
                    }
                } catch (java.lang.Exception e) {
                    Log.e(getTag2(), "" + e.getMessage());
                }
                break;
            case -1:
                // connection failed
                setSubscribed(service, false);
                Context context = getContext(service);
                // Unlike the connection task, this toast is not kept on the service, so repeated
                // failures can queue several.
                Toast.makeText(context, context.getResources().getString(R.string.ais_internet_connection_failed), Toast.LENGTH_LONG).show();
                Log.d(getTag2(), "w4d_socket_subscribe - could not connect to AIS Internet server");
                break;
            // -2 clears the subscription without a toast and only logs that no position was valid.
            case -2:
                setSubscribed(service, false);
                Log.d(getTag2(), "w4d_socket_subscribe - no valid position");
                break;
        }
    }
}
