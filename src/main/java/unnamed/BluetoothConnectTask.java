/*
 * Connects to the paired Bluetooth device whose address is saved in preferences, and once
 * connected starts reading NMEA sentences from it. doInBackground runs off the UI thread and
 * stores the adapter, paired set, chosen device and socket on the shared ExternalDataService
 * through its static setters. It returns a status code: 0 connected, -1 no adapter, -2 Bluetooth
 * disabled, -3 nothing paired, -4 no matching device or connection failure. onPostExecute runs on
 * the UI thread: on 0 it wraps the inputStream field in a started SentenceReader, otherwise it
 * shows a long toast for the code.
 */
package unnamed;

import com.valtarel.paid.R;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.ExternalDataService$MultiSentenceListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.sf.marineapi.nmea.io.SentenceReader;
import org.apache.commons.io.IOUtils;

public class BluetoothConnectTask extends AsyncTask<Void, Void, Integer> {
   /**
    * Carries the socket stream from doInBackground to onPostExecute; it stays null when
    * getInputStream fails, and is replaced when the fallback socket connects.
    */
   InputStream inputStream;

   public BluetoothConnectTask(ExternalDataService sgExternalDataService) {
      this.service = sgExternalDataService;
   }

   protected Integer doInBackground(Void... voids) {
      android.bluetooth.BluetoothSocket bluetoothSocket;
      InputStream inputStreamTemp;
      // Stored on the service before the checks below so later steps read the same adapter;
      // BluetoothAdapter.getDefaultAdapter() gives null on hardware without Bluetooth, which
      // yields -1.
      ExternalDataService.setBluetoothAdapter(this.service, BluetoothAdapter.getDefaultAdapter());
      if (ExternalDataService.getBluetoothAdapter(this.service) == null) {
         Log.d(ExternalDataService.getTag2(), "Device doesn't support Bluetooth");
         ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Device doesn't support Bluetooth");
         return -1;
      } else if (!ExternalDataService.getBluetoothAdapter(this.service).isEnabled()) {
         Log.d(ExternalDataService.getTag2(), "Bluetooth is not enabled");
         ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Bluetooth is not enabled");
         return -2;
      } else {
         // The bonded set is kept on the service; an empty set ends the task with -3 before any
         // address matching.
         ExternalDataService.setPairedDevices(this.service, ExternalDataService.getBluetoothAdapter(this.service).getBondedDevices());
         if (ExternalDataService.getPairedDevices(this.service).size() == 0) {
            Log.d(ExternalDataService.getTag2(), "No Bluetooth paired device");
            ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "No Bluetooth paired device");
            return -3;
         }
         // Saved MAC address of the chosen GPS; it is compared case-insensitively below, so
         // "aa:bb:.." and "AA:BB:.." match the same device.
         String bluetoothGpsMacAddresString = ExternalDataService.getPreferences(this.service).getString("bluetoothGpsMacAddress", "");
         if (ExternalDataService.getPairedDevices(this.service).size() > 0) {
            for (BluetoothDevice device : (Set<BluetoothDevice>) ExternalDataService.getPairedDevices(this.service)) {
               device.getName();
               if (device.getAddress().equalsIgnoreCase(bluetoothGpsMacAddresString)) {
                  ExternalDataService.setBluetoothDevice(this.service, device);
               }
            }
         }
         // No paired device matched the saved address, so this case shares code -4 with connection
         // failures.
         if (ExternalDataService.getBluetoothDevice(this.service) == null) {
            Log.d(ExternalDataService.getTag2(), "Selected Bluetooth device is not paired");
            ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Selected Bluetooth device is not paired");
            return -4;
         }
         try {
            // createRfcommSocket(int) is reached through reflection because it is not part of the
            // public BluetoothDevice API; it opens RFCOMM channel 1 directly without a service
            // lookup. Any failure leaves the socket null.
            bluetoothSocket = (android.bluetooth.BluetoothSocket) ExternalDataService.getBluetoothDevice(this.service).getClass().getMethod("createRfcommSocket", int.class).invoke(ExternalDataService.getBluetoothDevice(this.service), 1);
         } catch (Exception e) {
            Log.e(ExternalDataService.getTag2(), "Bluetooth socket's create() method failed", e);
            bluetoothSocket = null;
         }
         ExternalDataService.setBluetoothSocket(this.service, bluetoothSocket);
         try {
            // Runs before connect(); with a null socket the call throws, the exception is caught
            // and inputStream ends up null.
            inputStreamTemp = ExternalDataService.getBluetoothSocket(this.service).getInputStream();
         } catch (Exception e2) {
            Log.e(ExternalDataService.getTag2(), "Error occurred when creating Bluetooth input stream", e2);
            inputStreamTemp = null;
         }
         this.inputStream = inputStreamTemp;
         // An ongoing discovery slows a connection attempt, so it is cancelled before connect().
         ExternalDataService.getBluetoothAdapter(this.service).cancelDiscovery();
         try {
            // On failure the first socket is closed and a second, insecure RFCOMM socket on
            // channel 1 is tried; the stream taken above belongs to the closed socket, so the
            // fallback swaps both the service socket and inputStream.
            ExternalDataService.getBluetoothSocket(this.service).connect();
         } catch (Exception connectException) {
            try {
               // If socket creation failed earlier, this close throws NullPointerException, caught
               // below, and -4 is returned without trying the fallback.
               ExternalDataService.getBluetoothSocket(this.service).close();
               Log.d(ExternalDataService.getTag2(), "Could not connect to " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ") trying fallback...");
               ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Could not connect to " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ") trying fallback...");
                // Fall back to an insecure RFCOMM socket on channel 1
                android.bluetooth.BluetoothSocket _socket = null;
                try {
                   _socket = (android.bluetooth.BluetoothSocket) ExternalDataService.getBluetoothDevice(this.service).getClass().getMethod("createInsecureRfcommSocket", int.class).invoke(ExternalDataService.getBluetoothDevice(this.service), 1);
                   // Only after this connect succeeds is the new socket published to the service,
                   // so a failed fallback never replaces the stored socket.
                   _socket.connect();

                   ExternalDataService.setBluetoothSocket(this.service, _socket);
                   this.inputStream = ExternalDataService.getBluetoothSocket(this.service).getInputStream();
                } catch (IOException e3) {
                   Log.d(ExternalDataService.getTag2(), "fallback failed, could not connect to Bluetooth device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
                   ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "fallback failed, could not connect to Bluetooth device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
                   // The fallback socket is closed quietly on an I/O failure, so a close error
                   // cannot hide the -4 result.
                   IOUtils.closeQuietly(_socket);
                   return -4;
                } catch (Exception e4) {
                   // Reflection errors, such as a missing method, also end with -4.
                   return -4;
                }
            } catch (NullPointerException nullException) {
               Log.e(ExternalDataService.getTag2(), "Could not close the Bluetooth client socket - socket is null: " + nullException.getMessage());
               ExternalDataService.getLogger().error(ExternalDataService.getTag2() + " " + "Could not close the Bluetooth client socket - socket is null");
               return -4;
            } catch (IOException closeException) {
               Log.e(ExternalDataService.getTag2(), "Could not close the Bluetooth client socket: " + closeException.getMessage());
               ExternalDataService.getLogger().error(ExternalDataService.getTag2() + " " + "Could not close the Bluetooth client socket");
               return -4;
            } catch (Exception otherException) {
               Log.e(ExternalDataService.getTag2(), "Could not close the Bluetooth client socket - socket is null: " + otherException.getMessage());
               ExternalDataService.getLogger().error(ExternalDataService.getTag2() + " " + "Could not close the Bluetooth client socket - socket is null");
               return -4;
            }
         }
         // Reached after the first connect succeeds or after a successful fallback.
         Log.d(ExternalDataService.getTag2(), "Connected to Bluetooth device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
         ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Connected to Bluetooth device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
         return 0;
      }
   }

   /**
    * Runs on the UI thread with doInBackground's code; each nonzero code maps to one string
    * resource.
    */
   protected void onPostExecute(Integer result) {
      if (result.intValue() == 0) {
         try {
            // The reader is built on the stream kept in inputStream; if that stream is null or the
            // reader fails to start, the exception is only logged and no toast is shown.
            ExternalDataService.setBluetoothSentenceReader(this.service, new SentenceReader(this.inputStream));
            ExternalDataService.getBluetoothSentenceReader(this.service).addSentenceListener(new ExternalDataService$MultiSentenceListener(this.service));
            ExternalDataService.getBluetoothSentenceReader(this.service).start();
         } catch (Exception e) {
            Log.d(ExternalDataService.getTag2(), "Could not start the Bluetooth reader for device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
            ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + " " + "Could not start the Bluetooth reader for device: " + ExternalDataService.getBluetoothDevice(this.service).getName() + "(" + ExternalDataService.getBluetoothDevice(this.service).getAddress() + ")");
         }
      } else if (result.intValue() == -1) {
         String errorMessage = ExternalDataService.getContext(this.service).getResources().getString(R.string.error_bluetooth_not_supported);
         // The service keeps a single toast; any one still showing is cancelled first so messages
         // do not queue up.
         if (this.service.toast != null) {
            this.service.toast.cancel();
         }
         this.service.toast = Toast.makeText(ExternalDataService.getContext(this.service), errorMessage, Toast.LENGTH_LONG);
         this.service.toast.show();
      } else if (result.intValue() == -2) {
         String errorMessage2 = ExternalDataService.getContext(this.service).getResources().getString(R.string.error_bluetooth_not_enabled);
         if (this.service.toast != null) {
            this.service.toast.cancel();
         }
         this.service.toast = Toast.makeText(ExternalDataService.getContext(this.service), errorMessage2, Toast.LENGTH_LONG);
         this.service.toast.show();
      } else if (result.intValue() == -3) {
         String errorMessage3 = ExternalDataService.getContext(this.service).getResources().getString(R.string.error_bluetooth_no_paired_device);
         if (this.service.toast != null) {
            this.service.toast.cancel();
         }
         this.service.toast = Toast.makeText(ExternalDataService.getContext(this.service), errorMessage3, Toast.LENGTH_LONG);
         this.service.toast.show();
      } else if (result.intValue() == -4) {
         // Code -4 also covers failed connections, yet this branch always shows the
         // device-not-paired message.
         String errorMessage4 = ExternalDataService.getContext(this.service).getResources().getString(R.string.error_bluetooth_device_not_paired);
         if (this.service.toast != null) {
            this.service.toast.cancel();
         }
         this.service.toast = Toast.makeText(ExternalDataService.getContext(this.service), errorMessage4, Toast.LENGTH_LONG);
         this.service.toast.show();
      }
   }
 /**
  * Shared service whose fields hold all Bluetooth state this task sets and reads.
  */
 final ExternalDataService service;
}
