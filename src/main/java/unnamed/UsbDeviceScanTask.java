/*
 * Scans attached USB serial devices off the UI thread, then back on the UI thread replaces the
 * settings activity's port list. It then calls startDaisyManager on the first port with vendor id
 * 5840 and product id 2819. doInBackground runs findUsbPorts, and its list reaches onPostExecute
 * as the raw result, which selectDaisyPort consumes.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.valtarel.nmea.NMEASettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class UsbDeviceScanTask extends AsyncTask {
    final NMEASettingsActivity activity;

    public UsbDeviceScanTask(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return findUsbPorts();
    }

    @Override
    protected void onPostExecute(Object result) {
        selectDaisyPort((List<UsbSerialPort>) result); // update UI thread with new list
    }

    protected List<UsbSerialPort> findUsbPorts(Void... params) {
        Log.d(NMEASettingsActivity.getLogTag(), "Refreshing device list ...");
        // The worker thread blocks for one second before probing, so each scan result arrives at
        // least that late.
        SystemClock.sleep(1000);

        // Find all available drivers from attached devices.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(NMEASettingsActivity.getUsbManager(activity));

        List<UsbSerialPort> ports = new ArrayList<>();

        for (final UsbSerialDriver driver : drivers) {
            List<UsbSerialPort> driverports = driver.getPorts();
            // Logs one line per driver, such as "+ driver: 2 ports", dropping the s when the count
            // is 1.
            Log.d(NMEASettingsActivity.getLogTag(), String.format("+ %s: %s port%s",
                    driver, driverports.size(), driverports.size() == 1 ? "" : "s"));
            // Ports from all drivers are merged into one list in driver order; when no drivers are
            // found, the list is empty.
            ports.addAll(driverports);
        }
        return ports;
    }

    protected void selectDaisyPort(List<UsbSerialPort> ports) {
        // Clearing and then refilling keeps the same list object the activity holds and replaces
        // only its contents; this runs on the UI thread.
        NMEASettingsActivity.getUsbPorts(activity).clear();
        NMEASettingsActivity.getUsbPorts(activity).addAll(ports);

        // Only the first dAISy receiver found is started
        for (int i = 0; i < NMEASettingsActivity.getUsbPorts(activity).size(); i++) {
            UsbSerialPort port = NMEASettingsActivity.getUsbPorts(activity).get(i);
            // Only the first match in list order starts the manager; if none matches, nothing is
            // started, but the port list is still updated.
            if ((port.getDriver().getDevice().getVendorId() == 5840)
                    &&
                    (port.getDriver().getDevice().getProductId() == 2819)) {

                // SHOW INFO
                Log.d(NMEASettingsActivity.getLogTag(), "===========================================");
                Log.d(NMEASettingsActivity.getLogTag(), "Found dAISy AIS Receiver");
                Log.d(NMEASettingsActivity.getLogTag(), "USB port: " + port.getDriver().getDevice().getDeviceName());
                Log.d(NMEASettingsActivity.getLogTag(), "VendorId: " + port.getDriver().getDevice().getVendorId()
                        + " / ProductId: " + port.getDriver().getDevice().getProductId());
                Log.d(NMEASettingsActivity.getLogTag(), "Starting receiving AIS Messages");
                Log.d(NMEASettingsActivity.getLogTag(), "===========================================");

                NMEASettingsActivity.getServiceManager(activity).startDaisyManager(NMEASettingsActivity.getSettingsContext(activity), port);

                break; // found port - done
            }
        }
    }
}
