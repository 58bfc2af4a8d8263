/*
 * Opens a USB serial port for one receiving session and hands the incoming bytes to a listener
 * that is bound to this manager. The constructor fixes host and port from shared preferences.
 * startDaisyManager first tears down any earlier session and starts OpenSocketTask with this
 * manager. It then opens the port at 38400 baud 8N1 and runs a SerialInputOutputManager on a
 * single-thread executor, reporting to a DaisyDataListener. The static accessors let those helper
 * classes read host and port and read or replace the socket and last message. stop() undoes a
 * session in the reverse order, and running turns true only after every start step has succeeded.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.valtarel.paid.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DaisyDataListener;
import unnamed.OpenSocketTask;

/**
 * Reads the AIS sentences of a dAISy USB receiver (serial port, 38400 baud) and passes each
 * complete line on as a UDP datagram to host:port (dummy_daisy_ip_address / port, the UDP
 * source that ExternalDataService listens to in the dAISy preset).
 */
public class DaisyManager {

    private static final String TAG = DaisyManager.class.getSimpleName();

    public InetAddress address;
    public DatagramPacket packet;

    private final String host;
    private final int port;
    /**
     * Never set in this class except through setSocket; stop() closes it and resets it to null, so
     * a later session starts without a socket until one is stored again.
     */
    private DatagramSocket socket;
    /**
     * Starts as "" so getLastMessage yields a string before anything has been stored.
     */
    private String lastMessage = "";
    private boolean debug = false;
    private UsbSerialPort serialPort;
    private SerialInputOutputManager ioManager;
    /**
     * Created once per manager and reused by every start, because stop() only stops the task
     * submitted to it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean running = false;

    public DaisyManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.host = prefs.getString("server_ip_address", context.getString(R.string.dummy_daisy_ip_address));
        int p;
        // The port preference is stored as a string, so a value such as "abc" makes parseInt throw
        // and the resource default is used instead; a non-numeric resource default would make the
        // constructor itself throw.
        try {
            p = Integer.parseInt(prefs.getString("port", context.getString(R.string.dummy_daisy_ip_port)));
        } catch (NumberFormatException e) {
            p = Integer.parseInt(context.getString(R.string.dummy_daisy_ip_port));
        }
        this.port = p;
    }

    /**
     * The argument is ignored; every call returns the same class-name tag.
     */
    public static String getTag(DaisyManager m) {
        return TAG;
    }

    /** True when debug logging of the received data is on. */
    public static boolean isStopped(DaisyManager m) {
        return m.debug;
    }

    public static String getLastMessage(DaisyManager m) {
        return m.lastMessage;
    }

    public static void setLastMessage(DaisyManager m, String message) {
        m.lastMessage = message;
    }

    public static DatagramSocket getSocket(DaisyManager m) {
        return m.socket;
    }

    public static void setSocket(DaisyManager m, DatagramSocket s) {
        m.socket = s;
    }

    public static String getHost(DaisyManager m) {
        return m.host;
    }

    public static int getPort(DaisyManager m) {
        return m.port;
    }

    /**
     * Decodes with US-ASCII, so bytes above 127 come out as replacement characters rather than
     * throwing.
     */
    public String readMessage(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Same result as isRunning().
     */
    public boolean isRunningDaisyManager() {
        return running;
    }

    /** Opens the serial port and starts passing its lines on. */
    public void startDaisyManager(Context context, UsbSerialPort port) {
        // Closes any previous ioManager, port and socket before their fields are reused, so
        // calling start twice leaves only one session open.
        stop();
        // Runs before the port is opened, so it is started even when an opening step below fails
        // and returns.
        new OpenSocketTask(this).execute();
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDeviceConnection connection = usbManager.openDevice(port.getDriver().getDevice());
            // openDevice gives null when the device cannot be opened; the method then returns with
            // running still false.
            if (connection == null) {
                Log.e(TAG, "Cannot open the USB device");
                return;
            }
            port.open(connection);
            port.setParameters(38400, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Error opening the dAISy port: " + e.getMessage());
            return;
        }
        // The fields are assigned only after open and setParameters succeed, so stop() never sees
        // a port from a failed start.
        serialPort = port;
        ioManager = new SerialInputOutputManager(port, new DaisyDataListener(this));
        // The read loop runs on the executor thread, so the listener's callbacks arrive there and
        // not on the main thread.
        executor.submit(ioManager);
        running = true;
    }

    public void stop() {
        // The reader is stopped before the port is closed, so the loop ends before its port goes
        // away.
        if (ioManager != null) {
            ioManager.stop();
            ioManager = null;
        }
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (IOException ignored) {
            }
            serialPort = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        running = false;
    }
}
