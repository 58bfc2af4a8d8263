// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by any registry: reads a port in a loop and hands the bytes to its listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        byte[] buf = new byte[4096];
        try {
            while (running) {
                int n = port.read(buf, 200);
                if (n > 0 && listener != null) listener.onNewData(java.util.Arrays.copyOf(buf, n));
            }
        } catch (IOException e) {
            // Only an IOException reaches onRunError in this stub; the library's manager also
            // reports other exceptions from its loop through onRunError.
            if (listener != null) listener.onRunError(e);
        } finally {
            running = false;
        }
    }
}
