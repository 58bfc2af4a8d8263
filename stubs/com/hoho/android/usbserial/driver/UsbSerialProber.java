// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by any registry: finds the USB serial devices it has a driver for. This stand-in has no device drivers, so it finds none
// (the app then lists no USB port, as on a device with nothing plugged in).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        return new ArrayList<UsbSerialDriver>();
    }
}
