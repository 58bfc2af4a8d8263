package com.valtarel.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.valtarel.nmea.DaisyManager;

import unnamed.ServiceManagerConnection;
import unnamed.ServiceManagerHandler;

/**
 * Client side of an AbstractService: starts, stops, binds and unbinds the service, registers this
 * client's Messenger with it (message 9991; 9992 unregisters) and hands every message coming back
 * to the Handler given by the caller.
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    public static final int MSG_REGISTER_CLIENT = 9991;
    public static final int MSG_UNREGISTER_CLIENT = 9992;

    private final Class<? extends Service> mServiceClass;
    private final Context mActivity;
    private boolean mIsBound;
    private Messenger mService = null;
    private final Handler mIncomingHandler;
    private final ServiceManagerConnection mConnection;
    private final Messenger mMessenger;

    // dAISy USB AIS receiver whose sentences go to the service (see startDaisyManager)
    private DaisyManager daisyManager;

    public ServiceManager(Context context, Class<? extends Service> serviceClass, Handler incomingHandler) {
        this.mActivity = context;
        this.mServiceClass = serviceClass;
        this.mIncomingHandler = incomingHandler;
        this.mConnection = new ServiceManagerConnection(this);
        this.mMessenger = new Messenger(new ServiceManagerHandler(this, mConnection));
        if (isRunning()) {
            doBindService();
        }
    }

    // accessors used by ServiceManagerConnection / ServiceManagerHandler
    public static Messenger getClientMessenger(ServiceManager manager) {
        return manager.mMessenger;
    }

    public static Messenger getServiceMessenger(ServiceManager manager) {
        return manager.mService;
    }

    public static void setServiceMessenger(ServiceManager manager, Messenger messenger) {
        manager.mService = messenger;
    }

    public static Handler getHandler(ServiceManager manager) {
        return manager.mIncomingHandler;
    }

    public static boolean isServiceStarted(ServiceManager manager) {
        return manager.mIsBound;
    }

    public void start() {
        doStartService();
        doBindService();
    }

    public void stop() {
        if (daisyManager != null) {
            daisyManager.stop();
        }
        doUnbindService();
        doStopService();
    }

    /**
     * Use with call to unbind() to attach to a running service without starting it.
     */
    public void bind() {
        if (isRunning()) {
            doBindService();
        }
    }

    public void unbind() {
        doUnbindService();
    }

    public boolean isBound() {
        return mIsBound;
    }

    public boolean isRunning() {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (mServiceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void send(Message msg) throws RemoteException {
        if (mIsBound && mService != null) {
            mService.send(msg);
        }
    }

    /**
     * Starts reading AIS sentences from a dAISy USB receiver on the given serial port; the
     * sentences are passed on to the external data service.
     */
    public void startDaisyManager(Context context, UsbSerialPort port) {
        if (daisyManager == null) {
            daisyManager = new DaisyManager(context);
        }
        daisyManager.startDaisyManager(context, port);
        Log.i(TAG, "dAISy manager started: " + daisyManager.isRunningDaisyManager());
    }

    public boolean isRunningDaisyManager() {
        return daisyManager != null && daisyManager.isRunningDaisyManager();
    }

    private void doStartService() {
        mActivity.startService(new Intent(mActivity, mServiceClass));
    }

    private void doStopService() {
        mActivity.stopService(new Intent(mActivity, mServiceClass));
    }

    private void doBindService() {
        mActivity.bindService(new Intent(mActivity, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time
            // to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try {
                mActivity.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbind: " + e.getMessage());
            }
            mIsBound = false;
        }
    }
}
