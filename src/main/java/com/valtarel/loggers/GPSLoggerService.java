/*
 * Background service that records GPS fixes while it runs. onCreate registers a GPS listener and
 * posts a notification the user cannot clear, and onDestroy removes both. Each fix that is
 * accurate enough is inserted into the shared DB_track database and then passed to the KML, GPX
 * and plain-text file loggers that the preferences enable. Those loggers write to per-day files in
 * the track folder. The time, distance and accuracy thresholds are static fields, read from shared
 * preferences when the class loads and changeable through the static setters.
 */
package com.valtarel.loggers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.DB_track;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPSLoggerService extends Service {
   static final Logger LOG = LoggerFactory.getLogger(GPSLoggerService.class);
   private static final String TAG = GPSLoggerService.class.getSimpleName();
   static Context appContext = SailGribApp.getAppContext();
   /**
    * Static state is initialised in textual order, so appContext and prefs must stay above the
    * threshold fields that read from prefs.
    */
   static SharedPreferences prefs;
   static {
      prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
   }
   // set by track settings
   private static long minTimeMillis = Integer.parseInt(prefs.getString("track_min_time", "10")) * 1000L;
   /**
    * Preference values are strings parsed as integers. The defaults give 10 s (10 * 1000L = 10000
    * ms), 1 m and 50 m, and a stored string that is not an integer makes parseInt throw while the
    * class initialises.
    */
   private static long minDistanceMeters = Integer.parseInt(prefs.getString("track_min_dist", "1"));
   /**
    * Fixes whose reported accuracy radius is larger than this are not stored.
    */
   static float minAccuracyMeters = Integer.parseInt(prefs.getString("track_min_accuracy", "50"));

   private LocationManager locationManager;
   private LocationListener locationListener;
   private NotificationManager notificationManager;
   /**
    * Static, so the database helper created by the latest startLocationUpdates is reachable from
    * outside the service; it stays null until location updates have been registered.
    */
   public static DB_track dbtrack = null;
   /**
    * Formats coordinates in debug messages with at most seven decimals and drops trailing zeros.
    */
   final DecimalFormat decimalFormat = new DecimalFormat("0.#######");

   /**
    * @return the tag
    */
   static String getTag() {
      return TAG;
   }

   /**
    * Setup runs in a fixed order: manager, permission check, registration, then database and track
    * folder. Any early return leaves dbtrack unassigned and no fixes arriving.
    */
   private void startLocationUpdates() {
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (locationManager == null) {
         return;
      }

      locationListener = new MyLocationListener();
      try {
         // Registration needs fine or coarse location permission; with neither, the method returns
         // without any message.
         if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                 && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
         } else {
            // The time and distance thresholds are read only here, so later calls to the static
            // setters take effect from the next service start. Updates are delivered on this
            // thread's looper, so dbtrack below is assigned before the first fix is handled.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceMeters, locationListener);
         }
      } catch (final IllegalArgumentException e) {

         // Appending an empty string turns a null exception message into the text null, which
         // Log.e accepts.
         Log.e(getTag(), e.getMessage() + "");
         return;
      }

      dbtrack = new DB_track(appContext);

      // The track files written by the file loggers below live in this sailgrib/track folder on
      // external storage.
      File sailgrib_gpx_dir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/");
      if (!sailgrib_gpx_dir.exists()) {
         sailgrib_gpx_dir.mkdir();
      }
   }

   private void stopLocationUpdates() {
      locationManager.removeUpdates(locationListener);
   }

   /**
    * Last provider status seen by onStatusChanged. It starts at 0, the value of
    * LocationProvider.OUT_OF_SERVICE, so an initial out-of-service report is not logged.
    */
   int lastStatus = 0;
   /**
    * The listener writes its debug messages only when this is set true.
    */
   boolean debugLogging = false;

   @Override
   public void onCreate() {
      super.onCreate();

      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // Location updates start before the notification is shown; onDestroy undoes both.
      startLocationUpdates();
      showNotification();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      stopLocationUpdates();

      // The same string resource id serves as the notification id, so this cancel must use the id
      // that was passed to notify.
      notificationManager.cancel(R.string.gps_logger_service_started);

      Toast.makeText(this, R.string.gps_logger_service_stopped, Toast.LENGTH_SHORT).show();
   }

   private void showNotification() {
      final CharSequence text = getText(R.string.gps_logger_service_started);
      // Tapping the notification opens the app's launch activity.
      final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);

      // construct the Notification object.
      Notification notification = new Notification.Builder(appContext).setContentIntent(contentIntent)
              .setSmallIcon(R.drawable.icon_sailgrib).setContentTitle(text).build();

      // keep the notification from being cleared by the user
      notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

      notificationManager.notify(R.string.gps_logger_service_started, notification);
   }

   @Override
   public IBinder onBind(final Intent arg0) {
      // Clients that bind receive a LocalBinder, which has no methods of its own.
      return binder;
   }

   public class MyLocationListener implements LocationListener {

      @Override
      public void onLocationChanged(final Location location) {
         if (location == null)
            return;

         // osmdroid's NetworkLocationIgnorer is asked about each fix using its provider and the
         // current time; a fix it flags is dropped before anything is stored.
         if (networkLocationIgnorer.shouldIgnore(location.getProvider(), System.currentTimeMillis())) {
            if (debugLogging) {
               LOG.debug(TAG + " - Ignore temporary non-gps location");
            }
            return;
         }

         // This flag is set before the database calls, so a fix that passed the accuracy check is
         // still written to the files even if the insert throws.
         boolean storeLocation = false;

         // With the default 50 m limit, a fix with 30 m accuracy is stored, one with 80 m is not,
         // and one with no accuracy reported is never stored.
         try {
            // only store locations that are accurate enough
            if (location.hasAccuracy() && location.getAccuracy() <= minAccuracyMeters) {

               storeLocation = true;
               // Each point gets its own begin/commit pair on the shared dbtrack.
               dbtrack.mBeginTransaction();
               dbtrack.insertPoint(location);
               dbtrack.mCommitTransaction();
            }
         } catch (Exception e) {
            Log.e(getTag(), e.toString());
         }

         if (debugLogging) {
            if (storeLocation) {
               LOG.debug(getTag() + " - Location stored: Lat: " + decimalFormat.format(location.getLatitude()) + " Lon: "
                       + decimalFormat.format(location.getLongitude()) + " Alt: " + (location.hasAltitude() ? location.getAltitude() + "m" : "?")
                       + " Acc: " + (location.hasAccuracy() ? location.getAccuracy() + "m" : "?"));
            } else {
               LOG.debug(getTag() + " - Location not accurate enough: Lat: " + decimalFormat.format(location.getLatitude()) + " Lon: "
                       + decimalFormat.format(location.getLongitude()) + " Alt: " + (location.hasAltitude() ? location.getAltitude() + "m" : "?")
                       + " Acc: " + (location.hasAccuracy() ? location.getAccuracy() + "m" : "?"));
            }
         }

         // The file date comes from the current UTC clock, not the fix time. The name is track_
         // followed by yyyyMMdd, so a new set of files begins when the UTC day changes.
         final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
         final DateTime dateTime = new DateTime(DateTimeZone.UTC);
         String trackDateTag = "track_" + formatter.withLocale(Locale.US).print(dateTime);

         File kmlLogFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackDateTag + ".kml");
         File txtLogFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackDateTag + ".txt");
         File gpxLogFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackDateTag + ".gpx");

         if (storeLocation) {

            // Loggers are rebuilt for every stored fix from the current preferences, each enabled
            // by default, so toggling a preference takes effect on the next fix.
            final List<IFileLogger> loggers = new ArrayList<>();

            if (prefs.getBoolean("log_track_kml", true)) {
               // The KML logger gets append false and the GPX logger append true with mode 0; the
               // actual writing runs in handler tasks on each logger's executor.
               loggers.add(new Kml22FileLogger(kmlLogFile, false));
            }
            if (prefs.getBoolean("log_track_gpx", true)) {
               loggers.add(new Gpx10FileLogger(gpxLogFile, true, 0));
            }
            if (prefs.getBoolean("log_track_txt", true)) {
               loggers.add(new PlainTextFileLogger(txtLogFile));
            }

            // Exceptions are caught per logger, so one failing format does not stop the others
            // from writing.
            for (final IFileLogger logger : loggers) {
               try {

                  logger.Write(location);

               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      @Override
      public void onProviderDisabled(final String provider) {

         LOG.debug("onProviderDisabled: " + provider);
      }

      @Override
      public void onProviderEnabled(final String provider) {
         LOG.debug("onProviderEnabled: " + provider);
      }

      @Override
      public void onStatusChanged(final String provider, final int status, final Bundle extras) {
         // A status other than the three checked leaves showStatus null, and that is what gets
         // logged if the status changed.
         String showStatus = null;
         if (status == LocationProvider.AVAILABLE) {
            showStatus = "Available";
         }
         if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            showStatus = "Temporarily Unavailable";
         }
         if (status == LocationProvider.OUT_OF_SERVICE) {
            showStatus = "Out of Service";
         }
         if (status != lastStatus) {
            LOG.debug("new status: " + showStatus);
         }
         lastStatus = status;
      }
   }

   // binder returned to clients bound to this service
   public class LocalBinder extends Binder {
   }

   /**
    * One ignorer per service instance, consulted for every incoming fix.
    */
   final NetworkLocationIgnorer networkLocationIgnorer = new NetworkLocationIgnorer();
   private final IBinder binder = new LocalBinder();

   /**
    * These setters and getters work on the static thresholds shared by all instances. Time and
    * distance only affect a registration made after the change, while the accuracy limit applies
    * from the next fix.
    */
   public static void setMinTimeMillis(long minTimeMillis) {
      GPSLoggerService.minTimeMillis = minTimeMillis;
   }

   public static long getMinTimeMillis() {
      return minTimeMillis;
   }

   public static void setMinDistanceMeters(long minDistanceMeters) {
      GPSLoggerService.minDistanceMeters = minDistanceMeters;
   }

   public static long getMinDistanceMeters() {
      return minDistanceMeters;
   }

   /**
    * @return the minAccuracyMeters
    */
   public static float getMinAccuracyMeters() {
      return minAccuracyMeters;
   }

   /**
    * @param minAccuracyMeters
    *           the minAccuracyMeters to set
    */
   public static void setMinAccuracyMeters(float minAccuracyMeters) {
      GPSLoggerService.minAccuracyMeters = minAccuracyMeters;
   }
}
