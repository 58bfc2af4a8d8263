/*
 * Connects the service to an NMEA data source and passes the incoming sentences to its listeners.
 * doInBackground reads the server address and port from preferences. Depending on the service's
 * protocol, it then either connects a TCP socket or binds a UDP socket, storing the socket and a
 * SentenceReader through ExternalDataService's static setters; it returns 0 on success and -1 on
 * failure. onPostExecute then runs on the UI thread: for 0 it fetches that stored reader,
 * registers the NMEA and AIS listeners and starts it, and for -1 it shows a not-available toast.
 * Status text goes out as MSG_SENTENCE messages whose bundle carries TXT_SENTENCE.
 */
package unnamed;

import static com.valtarel.nmea.ExternalDataService.getContext;
import static com.valtarel.nmea.ExternalDataService.getLogger;
import static com.valtarel.nmea.ExternalDataService.getPort;
import static com.valtarel.nmea.ExternalDataService.getPreferences;
import static com.valtarel.nmea.ExternalDataService.getProtocol;
import static com.valtarel.nmea.ExternalDataService.getServerIp;
import static com.valtarel.nmea.ExternalDataService.getTag2;
import static com.valtarel.nmea.ExternalDataService.getTcpSentenceReader;
import static com.valtarel.nmea.ExternalDataService.getTcpSocket;
import static com.valtarel.nmea.ExternalDataService.getUdpSocket;
import static com.valtarel.nmea.ExternalDataService.relayAlarmMessage;
import static com.valtarel.nmea.ExternalDataService.relayFixMessage;
import static com.valtarel.nmea.ExternalDataService.relayHeartbeatMessage;
import static com.valtarel.nmea.ExternalDataService.relayLaylineMessage;
import static com.valtarel.nmea.ExternalDataService.relayStatusMessage;
import static com.valtarel.nmea.ExternalDataService.relayTimeMessage;
import static com.valtarel.nmea.ExternalDataService.setPort;
import static com.valtarel.nmea.ExternalDataService.setServerIp;
import static com.valtarel.nmea.ExternalDataService.setTcpSentenceReader;
import static com.valtarel.nmea.ExternalDataService.setTcpSocket;
import static com.valtarel.nmea.ExternalDataService.setUdpSocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage01;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage02;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage03;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage04;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage05;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage08;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage09;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage14;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage18;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage21;
import com.valtarel.nmea.ExternalDataService$AISListenerMessage24;
import com.valtarel.nmea.ExternalDataService$MultiSentenceListener;
import com.valtarel.paid.R;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;

import net.sf.marineapi.nmea.io.SentenceReader;

public class ConnectionTask extends AsyncTask<Void, Void, Integer> {
    /**
     * The service whose shared state (preferences, sockets, reader, toast) every step reads and
     * writes through the static accessors; it is also passed to every listener created here.
     */
    final ExternalDataService service;

    public ConnectionTask(ExternalDataService es) {
        service = es;
    }

    /**
     * Does all blocking network work off the UI thread. The Integer it returns is the only signal
     * onPostExecute gets, so each failure path returns -1 and success falls through to 0.
     */
    @Override
    protected Integer doInBackground(Void... Void) {
        Log.v(getTag2(), getProtocol(service) + ": opening Client Socket");

        // The preference defaults to true, so the opening notice is relayed unless
        // nmea_debug_sentences is explicitly stored as false.
        if (getPreferences(service).getBoolean("nmea_debug_sentences", true)) {
            Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
            Bundle bundle = new Bundle();
            bundle.putString("TXT_SENTENCE", getProtocol(service) + ": opening Client Socket");
            message.setData(bundle);
            relayHeartbeatMessage(service, message);
        }

        // Asking for the Wi-Fi preference is best effort: both catch blocks only log, so a refusal
        // or missing permission never stops the connection attempt below.
        try {
            ConnectivityManager conManager = (ConnectivityManager) getContext(service).getSystemService(Context.CONNECTIVITY_SERVICE);
            conManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        } catch (SecurityException e) {
            Log.e(getTag2(), "" + e.getMessage());
        } catch (java.lang.Exception e) {
            Log.e(getTag2(), "" + e.getMessage());
        }

        // open socket and connect
        try {
            // Address and port are reloaded from preferences on every run, falling back to the
            // string resources. The port is stored as text, so a non-numeric value makes parseInt
            // throw into the outer catch and yields -1. In that case the server IP has already
            // been updated while the port keeps its earlier value.
            setServerIp(service, getPreferences(service).getString("server_ip_address", getContext(service).getString(R.string.pref_server_ip_default)));
            setPort(service, Integer.parseInt(getPreferences(service).getString("port", getContext(service).getString(R.string.pref_port_default))));

            // Protocol matching ignores case, so "tcp" and "TCP" both take this branch; a protocol
            // that is neither TCP nor UDP opens nothing and still returns 0.
            if (getProtocol(service).equalsIgnoreCase("TCP")) {
                setTcpSocket(service, new Socket());
                try {
                    // Connect waits at most 10000 ms. Only a timeout is handled by the inner
                    // catch; refused or unreachable hosts throw other IOExceptions that reach the
                    // outer catch, which also returns -1 but with a different message.
                    getTcpSocket(service).connect(new InetSocketAddress(getServerIp(service), getPort(service)), 10000);

                    InputStream stream = getTcpSocket(service).getInputStream();
                    // The reader is stored but not started here; onPostExecute starts it after
                    // adding the listeners.
                    setTcpSentenceReader(service, new SentenceReader(stream));
                    Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
                    Bundle bundle = new Bundle();
                    bundle.putString("TXT_SENTENCE", " TCP socket connected at " + getServerIp(service) + " on port " + getPort(service));
                    message.setData(bundle);
                    relayAlarmMessage(service, message);
                } catch (SocketTimeoutException e) {
                    Log.e(getTag2(), "" + e.getMessage());
                    Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
                    Bundle bundle = new Bundle();
                    bundle.putString("TXT_SENTENCE", " Failed to connect to TCP socket at " + getServerIp(service) + " on port " + getPort(service));
                    message.setData(bundle);
                    relayLaylineMessage(service, message);
                    return -1;
                }
            } else if (getProtocol(service).equalsIgnoreCase("UDP")) {
                // UDP does not contact the server IP: the socket binds the configured port on all
                // local addresses and receives whatever datagrams arrive there.
                DatagramChannel dc = DatagramChannel.open();
                setUdpSocket(service, dc.socket());
                // Reuse-address only has a defined effect when set before bind, which is why these
                // options are applied ahead of the bind call.
                getUdpSocket(service).setReuseAddress(true);
                getUdpSocket(service).setBroadcast(true);
                getUdpSocket(service).bind(new java.net.InetSocketAddress(getPort(service)));
                // The UDP reader goes into the same slot as the TCP reader, so onPostExecute
                // handles both protocols identically.
                setTcpSentenceReader(service, new SentenceReader(getUdpSocket(service)));
                Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
                Bundle bundle = new Bundle();
                bundle.putString("TXT_SENTENCE", " Listening on UDP port " + getPort(service));
                message.setData(bundle);
                relayStatusMessage(service, message);
            }
        } catch (java.lang.Exception e) {
            Log.e(getTag2(), "" + e.getMessage());
            Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
            Bundle bundle = new Bundle();
            bundle.putString("TXT_SENTENCE", " Protocol: " + getProtocol(service) + ". Failed to connect at " + getServerIp(service) + " on port " + getPort(service));
            message.setData(bundle);
            relayFixMessage(service, message);
            return -1;
        }

        return 0;
    }

    /**
     * Runs on the UI thread after doInBackground. Listeners are attached here rather than in the
     * background, and a result of -1 leads only to the toast.
     */
    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                // connected: attach the NMEA and AIS listeners and start reading
                try {
                    // Every listener is registered before start(), so the reader has its full set
                    // when it begins dispatching sentences; each listener receives the service.
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$MultiSentenceListener(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage01(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage02(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage03(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage05(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage14(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage18(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage24(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage09(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage21(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage04(service));
                    getTcpSentenceReader(service).addSentenceListener(new ExternalDataService$AISListenerMessage08(service));

                    getTcpSentenceReader(service).start();

                    Log.v(getTag2(), getProtocol(service) + "Thread Connecting...");
                    getLogger().debug(getTag2() + " Thread Connecting...");
                    Message message = Message.obtain(null, ExternalDataService.MSG_SENTENCE);
                    Bundle bundle = new Bundle();
                    bundle.putString("TXT_SENTENCE", " Starting to listen to NMEA");
                    message.setData(bundle);
                    relayTimeMessage(service, message);

                } catch (java.lang.Exception e) {
                    Log.e(getTag2(), "" + e.getMessage());
                }
                break;
            case -1:
                // connection failed
                Context context = getContext(service);
                String notAvail = context.getResources().getString(R.string.not_available);
                // The previous toast kept on the service is cancelled before being replaced, so
                // repeated failures do not queue several long toasts one after another.
                if (service.toast != null) {
                    service.toast.cancel();
                }
                service.toast = Toast.makeText(getContext(service), notAvail, Toast.LENGTH_LONG);
                service.toast.show();
                break;
        }
    }
}
