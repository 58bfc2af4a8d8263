// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by any registry: finds a driver for each USB device the UsbManager lists
// (none when nothing is plugged in); the driver's one port reads what the device sends on its bulk IN endpoint.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
        for (UsbDevice device : usbManager.getDeviceList().values()) drivers.add(new DeviceDriver(device));
        return drivers;
    }

    private static class DeviceDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final UsbSerialPort port = new Port();

        DeviceDriver(UsbDevice device) {
            this.device = device;
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(port);
        }

        private class Port implements UsbSerialPort {
            private UsbDeviceConnection connection;
            private UsbEndpoint readEndpoint;

            @Override
            public UsbSerialDriver getDriver() {
                return DeviceDriver.this;
            }

            @Override
            public void open(UsbDeviceConnection connection) throws IOException {
                for (int i = 0; i < device.getInterfaceCount() && readEndpoint == null; i++) {
                    UsbInterface intf = device.getInterface(i);
                    for (int e = 0; e < intf.getEndpointCount() && readEndpoint == null; e++) {
                        UsbEndpoint ep = intf.getEndpoint(e);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            if (!connection.claimInterface(intf, true)) throw new IOException("Could not claim interface " + i);
                            readEndpoint = ep;
                        }
                    }
                }
                if (readEndpoint == null) throw new IOException("No bulk IN endpoint on " + device.getDeviceName());
                this.connection = connection;
            }

            @Override
            public void close() {
                connection.close();
                connection = null;
                readEndpoint = null;
            }

            /** A USB serial device takes its bytes as they come: the line settings change nothing here. */
            @Override
            public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
            }

            /** Bytes read within the timeout; 0 when the device sent nothing. */
            @Override
            public int read(byte[] dest, int timeoutMillis) {
                return Math.max(0, connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis));
            }
        }
    }
}
