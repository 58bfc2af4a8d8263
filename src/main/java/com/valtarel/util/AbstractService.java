/*
 * Base for Android services that hold SailGribApp's wake locks and a Wi-Fi lock while running and
 * exchange Messages with bound clients. onCreate runs the subclass's onStartService, then takes a
 * partial wake lock, a screen-dim wake lock when preferences call for it, and a full Wi-Fi lock.
 * onDestroy runs onStopService and then releases them. Binding returns the binder of a Messenger
 * whose handler is built with this service, and send copies one Message to each entry in the
 * clients list.
 */
package com.valtarel.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import unnamed.IncomingHandler;

/**
 * Abstract class that extends Service to add message-communication capabilities
 *
 */

public abstract class AbstractService extends Service {

    private static final String TAG = "AbstractService";
    private boolean debugEnabled = false;

    private SharedPreferences preferences;

    //Locks
    private WifiManager.WifiLock wifiLock;
    private boolean screenDimLockAcquired = false;

    /**
     * This class only reads and prunes this list; getClients returns this same list object, so
     * entries added through it are the ones send reaches.
     */
    private ArrayList<Messenger> clients = new ArrayList<>();

    final Messenger messenger = new Messenger(new IncomingHandler(this, null));

    public static ArrayList getClients( AbstractService service ) { return service.clients; }
    public static String getTag() { return TAG; }

    protected AbstractService() {
        // Uses the application context because a Service has no base context attached while its
        // constructor runs.
        preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclass startup runs before any lock is taken, so it executes without the wake and
        // Wi-Fi locks held.
        onStartService();
        Log.i(TAG, "Service - Starting onCreate()");

        SailGribApp.acquirePartialWakeLock();
        Log.i(TAG, "Partial wakelock acquired.");

        // The screen-dim lock is skipped only when the protocol is TCP (any case) and
        // keep_screen_on is false; since keep_screen_on defaults to true, a fresh install takes
        // the lock.
        if (!preferences.getString("protocol", getString(R.string.protocol_default_value)).equalsIgnoreCase("TCP")
                || (preferences.getBoolean("keep_screen_on", true))) {

            SailGribApp.acquireScreenDimWakeLock();
            screenDimLockAcquired = true;
            Log.i(TAG, "Screen Dim wakelock acquired.");
        }

        //Get an instance of the WifiManager
        WifiManager wifiManager = (WifiManager) SailGribApp.getAppContext().getApplicationContext().getSystemService(Service.WIFI_SERVICE);
        //Wifi lock
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "myId");

        wifiLock.acquire();
        Log.i(TAG, "Wifi lock acquired.");


        Log.i(TAG, "Service Started.");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service - Starting onBind() - Intent: " + intent.toString());
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service - Starting onDestroy()");

        // As in onCreate, the subclass hook runs first, here while the locks are still held.
        onStopService();

        SailGribApp.releasePartialWakeLock();
        Log.i(TAG, "Partial wakelock released.");

        if (screenDimLockAcquired
                || !preferences.getString("protocol", getString(R.string.protocol_default_value)).equalsIgnoreCase("TCP")
                || (preferences.getBoolean("keep_screen_on", true))) {
            SailGribApp.releaseScreenDimWakeLock();
            screenDimLockAcquired = false;
            Log.i(TAG, "Screen dim wakelock released.");
        }

        // The null and isHeld checks keep release from being called on a lock that was never
        // created or is already released.
        if ((wifiLock != null) && (wifiLock.isHeld())) {
            wifiLock.release();
            Log.i(TAG, "Wifi lock released.");
        }

        Log.i(TAG, "Service stopped.");

    }

    // every service needs to override this method
    public abstract void onStartService();

    // every service needs to override this method
    public abstract void onStopService();

    public abstract void onReceiveMessage(Message msg);


    public void send(Message msg) {
        // Walks from the last index down so remove(i) shifts only entries already visited: with
        // clients A, B, C, a RemoteException on C at i = 2 removes it, and i = 1 still reaches B.
        for (int i = clients.size() - 1; i >= 0; i--) {

            if (debugEnabled) Log.d(TAG, "Sending message to " + clients.size() + " client(s): " + msg.getData());
            try {
                if (debugEnabled) Log.d(TAG, "Sending message to client " + i + ": " + msg);
                // Each client gets its own copy from Message.obtain(msg), so the caller's msg is
                // never handed to a Messenger itself.
                Message newMsg = Message.obtain(msg);
                clients.get(i).send(newMsg);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                Log.e(TAG, "Client is dead. Removing from list: " + i);
                clients.remove(i);
            }
        }
    }

    public boolean isScreenOn(){
        //check if screen is on or not
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (pm.isScreenOn()) {
            isScreenOn = true;
        }
        return isScreenOn;
    }

    public void turnWifiOffAndOn() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Blocks the calling thread for about 100 ms between disabling and enabling Wi-Fi; if that
        // sleep is interrupted, Wi-Fi is re-enabled at once.
        wifiManager.setWifiEnabled(false);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wifiManager.setWifiEnabled(true);
    }

}
