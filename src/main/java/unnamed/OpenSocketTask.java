/*
 * Background task that replaces the manager's UDP socket with a new broadcast-enabled one and
 * resolves the manager's host into its address, off the main thread where Android forbids network
 * work.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.DaisyManager;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class OpenSocketTask extends AsyncTask<Void, Void, Void> {
    final DaisyManager socket;

    public OpenSocketTask(DaisyManager mgr) {
        super();
        socket = mgr;
    }
    @Override
    protected Void doInBackground(Void... params) {
        // Cleared first so that if socket creation throws, the socket stays null and the listener
        // skips sending; if only the lookup fails, the new socket remains and the previous address
        // is kept.
        DaisyManager.setSocket(socket, (DatagramSocket) null);
        try {
            DaisyManager.setSocket(socket, new DatagramSocket());
            socket.address = InetAddress.getByName(DaisyManager.getHost(socket));
            DaisyManager.getSocket(socket).setBroadcast(true);
        } catch (Exception e) {
            Log.e(DaisyManager.getTag(socket), "Exception: " + e.getMessage());
        }
        return null;
    }
}
