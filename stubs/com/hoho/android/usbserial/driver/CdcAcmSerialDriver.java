// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by any registry: the driver of one USB serial device,
// with one port that reads what the device sends on its bulk IN endpoint through the UsbDeviceConnection it is opened with.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port = new Port();

    public CdcAcmSerialDriver(UsbDevice device) {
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
            return CdcAcmSerialDriver.this;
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
        public void close() throws IOException {
            if (connection == null) throw new IOException("Already closed");
            connection.close();
            connection = null;
            readEndpoint = null;
        }

        /** A USB serial device takes its bytes as they come: the line settings change nothing here. */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) throw new IOException("Port not open");
        }

        /** Bytes read within the timeout; 0 when the device sent nothing. */
        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) throw new IOException("Port not open");
            return Math.max(0, connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis));
        }
    }
}
