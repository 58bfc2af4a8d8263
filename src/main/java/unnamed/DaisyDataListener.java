/*
 * Serial listener that reassembles incoming byte chunks into messages and forwards each complete
 * one over UDP. Chunks without "\r\n" are appended to the manager's last-message buffer; the first
 * chunk containing it is appended too, the buffer is sent as one datagram to the manager's address
 * and port, and the buffer is reset. Diagnostic logging happens only while the manager reports
 * stopped.
 */
package unnamed;

import android.util.Log;

import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.valtarel.nmea.DaisyManager;

import java.io.IOException;
import java.net.DatagramPacket;

public class DaisyDataListener implements SerialInputOutputManager.Listener {
    final DaisyManager manager;

    public DaisyDataListener(DaisyManager mgr) {
        manager = mgr;
    }


    /**
     * Only logs; the reader is not restarted here.
     */
    public void onRunError(Exception e) {
        Log.d(DaisyManager.getTag(manager), "Runner stopped.");
    }

    public void onNewData(final byte[] data) {

        if (DaisyManager.isStopped(manager)){
            Log.i(DaisyManager.getTag(manager), "Received message: '" +  manager.readMessage(data) + "'");
            if (manager.readMessage(data).contains("\r\n"))
                Log.i(DaisyManager.getTag(manager), "message string contains carriage return");
        }
        // Example: chunks "!AIVDM,1," and "1,,A,...\r\n" become one datagram holding both;
        // anything after the line ending in the same chunk is sent with it rather than kept for
        // the next message.
        if (( manager.readMessage(data).contains("\r\n") )) {
            DaisyManager.setLastMessage(manager, DaisyManager.getLastMessage(manager) + manager.readMessage(data));
            if ((manager.address != null) && (DaisyManager.getSocket(manager) != null)) {
                manager.packet = new DatagramPacket(DaisyManager.getLastMessage(manager).getBytes(), DaisyManager.getLastMessage(manager).length(), manager.address, DaisyManager.getPort(manager));
                try {
                    DaisyManager.getSocket(manager).send(manager.packet);
                    if (DaisyManager.isStopped(manager))
                        Log.i(DaisyManager.getTag(manager), "Published AIS message: " + DaisyManager.getLastMessage(manager));
                } catch (IOException e) {
                    Log.e(DaisyManager.getTag(manager), "" + e.getMessage());
                }
            }
            // Cleared even when the socket or address is missing or the send fails, so that
            // message is dropped.
            DaisyManager.setLastMessage(manager, "");
        }else {
            if (DaisyManager.isStopped(manager)){
                Log.i(DaisyManager.getTag(manager), "Received data: '" +  manager.readMessage(data) + "'");
            }
            DaisyManager.setLastMessage(manager, DaisyManager.getLastMessage(manager) + manager.readMessage(data));
        }
    }

}
