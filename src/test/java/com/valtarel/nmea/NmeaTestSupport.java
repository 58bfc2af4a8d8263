/*
 * Drives ExternalDataService as a bound client would, under Robolectric. start() writes a polar
 * file, sets the started flag, creates the service and lists it as running with its own binder. It
 * then sends a registration message whose reply Messenger records every reply in messages. await()
 * and awaitWhat() poll: they run the main looper 50 ms, scan the recorded replies and sleep.
 * Source preferences from sourcePrefs must be committed before start(). stop() destroys the
 * service and tolerates a failure while doing so.
 */
package com.valtarel.nmea;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.valtarel.paid.SailGribApp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts ExternalDataService as a bound client would and records the messages it sends. */
final class NmeaTestSupport {

    /**
     * One reply from the service: its what code and a copy of its data.
     */
    static final class Received {
        final int what;
        final Bundle data;

        Received(int what, Bundle data) {
            this.what = what;
            this.data = data;
        }
    }

    /**
     * Copy-on-write, so a scan in await() iterates a snapshot and never throws when a reply is
     * added or the list is cleared during it.
     */
    final List<Received> messages = new CopyOnWriteArrayList<>();
    ServiceController<ExternalDataService> controller;
    ExternalDataService service;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    }

    /** Preferences of an NMEA source on 127.0.0.1 (no internet AIS, no sailcloud). */
    static SharedPreferences.Editor sourcePrefs(String protocol, int port) {
        // Returned uncommitted, so callers can add keys and commit once; the port is stored as a
        // string.
        return prefs().edit()
                .putBoolean("nmea_enabled", true)
                .putBoolean("in_navigation", true)
                .putString("protocol", protocol)
                .putString("server_ip_address", "127.0.0.1")
                .putString("port", String.valueOf(port))
                .putString("gps_source", "1")
                .putString("nmea_source", "TCP_IP")
                .putBoolean("ais_over_internet", false)
                .putBoolean("publish_to_sailcloud", false)
                .putBoolean("log_nmea_txt", false)
                .putString("ais_over_internet_server_ip", "127.0.0.1");
    }

    /** The boat's polar (default sunfast3200.pol) where the app keeps polars. */
    static void writePolar() throws java.io.IOException {
        // A folder under the external storage directory; mkdirs() fails quietly when it already
        // exists.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "sailgrib/polar");
        dir.mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(dir, "sunfast3200.pol"))) {
            // The header holds wind speeds 6 to 25 and each row gives an angle and its boat
            // speeds, e.g. 5.8 at angle 45 in wind 10; the file is overwritten on each call.
            w.write("TWA\\TWS 6 10 15 20 25\n"
                    + "45 4.5 5.8 6.4 6.6 6.7\n"
                    + "90 5.8 7.0 7.6 8.0 8.3\n"
                    + "135 5.0 6.6 7.6 8.5 9.3\n"
                    + "180 3.8 5.4 6.8 8.0 9.0\n");
        }
    }

    ExternalDataService start() throws Exception {
        // Written before the service is created.
        writePolar();
        // as the app's NMEA switch does when it starts the service
        prefs().edit().putBoolean("nmea_service_started", true).commit();
        controller = Robolectric.buildService(ExternalDataService.class).create();
        service = controller.get();
        // This one binder serves both the registration below and every later client bind.
        IBinder binder = service.onBind(new android.content.Intent());
        // clients (ServiceManager) find the service running and bind to this instance
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName name = new android.content.ComponentName(app, ExternalDataService.class);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        // Lists the service as running, then makes bindService hand this binder to whoever binds
        // the component.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        Messenger serviceMessenger = new Messenger(binder);
        // Its replies are delivered on the main looper, so they are recorded only when the looper
        // is run, as idle() does.
        Handler client = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Received(msg.what, new Bundle(msg.getData())));
            }
        };
        // The reply Messenger travels in replyTo; idle() then runs the main looper so pending work
        // is processed before start() returns.
        Message register = Message.obtain(null, 9991);
        register.replyTo = new Messenger(client);
        serviceMessenger.send(register);
        idle();
        return service;
    }

    /** ExternalDataService listed as running, so that clients bind; its binder takes their messages. */
    static void serviceListedRunning() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName name = new android.content.ComponentName(app, ExternalDataService.class);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // A plain Handler with no override accepts and drops every message sent through this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    }

    /** Runs the main looper, its clock moving on 50 ms (the tests poll about every 50 ms). */
    static void idle() {
        // Moves the looper's clock 50 ms and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Runs the main looper until a message matches or the time is up. */
    Received await(Predicate<Received> p, long timeoutMs) throws InterruptedException {
        // The timeout is real time: a 5000 ms wait makes at most 100 passes, each sleeping 50 ms,
        // and returns the first match in arrival order or null. Messages recorded before the call
        // also count.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Received r : messages) {
                if (p.test(r)) return r;
            }
            Thread.sleep(50);
        }
        return null;
    }

    Received awaitWhat(int what, String key, long timeoutMs) throws InterruptedException {
        // A null key matches any message of that code.
        return await(r -> r.what == what && (key == null || r.data.containsKey(key)), timeoutMs);
    }

    void stop() {
        // Null when start() never ran.
        if (controller != null) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // sockets already closed
            }
        }
    }
}
