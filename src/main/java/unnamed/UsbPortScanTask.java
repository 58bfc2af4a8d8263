/*
 * Background task that waits one second, then collects every port of every USB serial driver the
 * default prober finds. Back on the UI thread, it starts the activity's AIS manager on the first
 * port whose device has vendor id 5840 and product id 2819. doInBackground logs each driver with
 * its port count, and onPostExecute passes the collected list to showPorts.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.valtarel.paid.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UsbPortScanTask extends AsyncTask
{

    public UsbPortScanTask(MainActivity activity)
    {
        this.activity = activity;
    }

    protected Object doInBackground(Object params[])
    {
        // The raw AsyncTask entry point forwards to the typed overload below.
        return doInBackground((Void[])params);
    }

    protected List<UsbSerialPort> doInBackground(Void... params)
    {
        Log.d(MainActivity.getTag(), "Refreshing device list ...");
        // The sleep runs on the background thread, so the UI is not held up by it.
        SystemClock.sleep(1000L);
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(MainActivity.getUsbManager(activity));
        ArrayList ports = new ArrayList();
        for (UsbSerialDriver driver : drivers)
        {
            List<UsbSerialPort> driverPorts = driver.getPorts();
            String plural;
            // The log line reads "port" for exactly one port and "ports" otherwise, including
            // zero.
            if (driverPorts.size() == 1)
            {
                plural = "";
            } else
            {
                plural = "s";
            }
            Log.d(MainActivity.getTag(), String.format("+ %s: %s port" + plural, driver, driverPorts.size()));
            ports.addAll(driverPorts);
        }

        return ports;
    }

    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread with the list that doInBackground returned.
        showPorts((List)result);
    }

    // Starts receiving AIS messages on the first port that is a dAISy receiver
    protected void showPorts(List<UsbSerialPort> ports)
    {
        ArrayList portList = new ArrayList();
        portList.clear();
        portList.addAll(ports);
        // Ports are checked in list order, and the method returns after the first match. If none
        // matches, it returns once the index passes the end, and nothing is started.
        int i = 0;
        do
        {
label0:
            {
                if (i < portList.size())
                {
                    UsbSerialPort port = (UsbSerialPort)portList.get(i);
                    // Both ids must match, so a device with the right vendor id but another
                    // product id is skipped.
                    if (port.getDriver().getDevice().getVendorId() != 5840 || port.getDriver().getDevice().getProductId() != 2819)
                    {
                        break label0;
                    }
                    Log.d(MainActivity.getTag(), "===========================================");
                    Log.d(MainActivity.getTag(), "Found dAISy AIS Receiver");
                    Log.d(MainActivity.getTag(), "USB port: " + port.getDriver().getDevice().getDeviceName());
                    Log.d(MainActivity.getTag(), "VendorId: " + port.getDriver().getDevice().getVendorId() + " / ProductId: " + port.getDriver().getDevice().getProductId());
                    Log.d(MainActivity.getTag(), "Starting receiving AIS Messages");
                    Log.d(MainActivity.getTag(), "===========================================");
                    MainActivity.getAisManager(activity).startDaisyManager(MainActivity.getContext(activity), port);
                }
                return;
            }
            i++;
        } while (true);
    }

    final MainActivity activity;
}
