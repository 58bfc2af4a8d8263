package com.valtarel.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import unnamed.DeviceInfoTask;

/**
 * The device's consumer-friendly name (manufacturer and market name) for the logs.
 * Usage: DeviceName.with(context).request(callback); the callback runs on the caller's thread.
 * Without a table of market names on the device, the market name is the build's model.
 */
public class DeviceName {

    /** Starts a request for the name of the device the app runs on. */
    public static Request with(Context context) {
        return new Request(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * The name and identifiers of a device, given its codename and model. Runs on the calling
     * thread.
     */
    public static DeviceInfo getDeviceInfo(Context context, String codename, String model) {
        String manufacturer = capitalize(Build.MANUFACTURER);
        String marketName = model;
        if (marketName == null || marketName.length() == 0) {
            marketName = codename;
        }
        return new DeviceInfo(manufacturer, marketName, codename, model);
    }

    static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    public interface Callback {
        /** info is never null; error is set when the lookup failed. */
        void onFinished(DeviceInfo info, Exception error);
    }

    public static final class DeviceInfo {
        public final String manufacturer;
        public final String marketName;
        public final String codename;
        public final String model;

        public DeviceInfo(String manufacturer, String marketName, String codename, String model) {
            this.manufacturer = manufacturer;
            this.marketName = marketName;
            this.codename = codename;
            this.model = model;
        }

        /** The market name, prefixed with the manufacturer unless it already starts with it. */
        public String getName() {
            if (marketName == null || marketName.length() == 0) {
                return capitalize(model);
            }
            if (manufacturer != null && !marketName.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return manufacturer + " " + marketName;
            }
            return marketName;
        }
    }

    public static final class Request {
        public final Context context;
        public final Handler handler;
        public String codename;
        public String model;

        Request(Context context) {
            this.context = context;
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            this.handler = new Handler(looper);
            this.codename = Build.DEVICE;
            this.model = Build.MODEL;
        }

        /** Looks the name up off the calling thread and answers on it. */
        public void request(Callback callback) {
            new Thread(new DeviceInfoTask(this, callback)).start();
        }
    }
}
