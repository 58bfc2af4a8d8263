/*
 * Broadcast receiver that turns each wind sensor data bundle into apparent wind, true wind and
 * performance values on the service, relaying each group as a message. It ignores everything
 * unless the "ultrasonic_activate" preference is true and the action matches, and processes at
 * most one bundle per 900 ms using the service's lastTrackSaveTime. Speed and angle are smoothed
 * through the service's averagers, heading comes from course over ground or, when slow, the
 * averaged compass plus declination, and the results feed true-wind and performance calculations
 * before a meteo message is published.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.GeoMath;

/**
 * Receives wind sensor data broadcasts and updates the service's wind, heading and performance values.
 */
public class WindDataReceiver extends BroadcastReceiver {
    final ExternalDataService service;

    public WindDataReceiver(ExternalDataService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The preference is read on every broadcast and defaults to false, so an unset preference
        // drops all data.
        if (!(ExternalDataService.getPreferences(service).getBoolean("ultrasonic_activate", false))){
            // Ultrasonic not activated, return
            return;
        }
        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            //build data message and publish
            final Bundle b = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (b != null) {
                if (ExternalDataService.isDebugLogging(service))
                    Log.d(ExternalDataService.getTag2(),"Calypso Data service " +
                        "\n Wind speed: " + String.format("%.1f", b.getDouble("APPARENT_WIND_SPEED")) + " kts" +
                        "\n Wind angle: " + b.getInt("APPARENT_WIND_ANGLE") + "\u00B0" +
                        "\n Battery level: " + b.getInt("BATTERY_LEVEL") + "%" +
                        "\n Temperature: " + b.getInt("TEMPERATURE") + "\u00B0C" +
                        "\n Compass: " + b.getInt("COMPASS") + "\u00B0");
                // Bundles arriving within 900 ms of the last processed one are dropped, not
                // queued; lastTrackSaveTime is a field shared with the service.
                if (System.currentTimeMillis() - service.lastTrackSaveTime >= 900) {
                    service.lastTrackSaveTime = System.currentTimeMillis();
                    service.showNavigation = true;
                    service.showWind = true;
                    ExternalDataService.getTrueWindSpeedAverage(service).newNum(b.getDouble("APPARENT_WIND_SPEED"));
                    // The stored apparent speed is the absolute value of the running average, not
                    // the latest reading.
                    ExternalDataService.setApparentWindSpeed(service, Math.abs(ExternalDataService.getTrueWindSpeedAverage(service).getAvg()));
                    ExternalDataService.getTrueWindAngleAverage(service).newNum(b.getInt("APPARENT_WIND_ANGLE"));
                    // The averaged apparent angle is stored through setPreviousApparentSpeed and
                    // drives the AWA, AWD and AWA360 values below.
                    ExternalDataService.setPreviousApparentSpeed(service, ExternalDataService.getTrueWindAngleAverage(service).getAvg());
                    // Wind direction is course over ground plus the averaged angle, modulo 360:
                    // course 350 and angle 30 give 380 % 360 = 20.
                    ExternalDataService.setPreviousApparentAngle(service, (ExternalDataService.getCourseOverGround(service) + ExternalDataService.getPreviousApparentSpeed(service)) % 360);
                    // Angles over 180 are folded to the other side, so 270 becomes 90; angles of
                    // 180 or less, including 0, are kept as they are.
                    if (ExternalDataService.getPreviousApparentSpeed(service) > 180.) {
                        ExternalDataService.setApparentWindAngle(service, 360 - ExternalDataService.getPreviousApparentSpeed(service));
                    } else if (ExternalDataService.getPreviousApparentSpeed(service) < 180. && ExternalDataService.getPreviousApparentSpeed(service) > 0.) {
                        ExternalDataService.setApparentWindAngle(service, ExternalDataService.getPreviousApparentSpeed(service));
                    } else {
                        ExternalDataService.setApparentWindAngle(service, ExternalDataService.getPreviousApparentSpeed(service));
                    }

                    Message navMessage = Message.obtain(null, ExternalDataService.MSG_APPARENT_WIND);
                    Bundle navBundle = new Bundle();
                    navBundle.putDouble("AWS", ExternalDataService.getApparentWindSpeed(service));
                    navBundle.putDouble("AWD", ExternalDataService.getPreviousApparentAngle(service));
                    navBundle.putDouble("AWA", ExternalDataService.getApparentWindAngle(service));
                    navBundle.putDouble("AWA360", ExternalDataService.getPreviousApparentSpeed(service));
                    navMessage.setData(navBundle);
                    ExternalDataService.relayPositionMessage(service, navMessage);

                    // Speed over ground stands in as speed through water, and course over ground
                    // as heading, unless that speed is under 1.
                    ExternalDataService.setStw(service, ExternalDataService.getSpeedOverGround(service));

                    ExternalDataService.setCompassHeading(service, ExternalDataService.getCourseOverGround(service));
                    // Below 1, heading becomes the running average of the compass reading plus
                    // magnetic declination; declination stays 0 when latitude and longitude are
                    // both 0, so the heading is then uncorrected.
                    if (ExternalDataService.getStw(service) < 1) {
                        service.declination = 0;
                        if (ExternalDataService.getLatitude(service) != 0 || ExternalDataService.getLongitude(service) != 0) {
                            // The field is built for sea level and uses lastSubscribeTime as its
                            // date, in milliseconds since the epoch.
                            service.geomagneticField = new GeomagneticField((float) ExternalDataService.getLatitude(service),
                                    (float) ExternalDataService.getLongitude(service), 0, service.lastSubscribeTime);

                            service.declination = service.geomagneticField.getDeclination();
                        }
                        ExternalDataService.getHeadingAverage(service).newNum(b.getInt("COMPASS") + service.declination);
                        ExternalDataService.setCompassHeading(service, ExternalDataService.getHeadingAverage(service).getAvg());
                    }
                    double[] tws_directions = {0, 0};



                    // The placeholder array is replaced by the result, which must hold at least
                    // four values: true speed, true angle, the value stored as previous true speed
                    // and sent as TWA360, and true direction.
                    tws_directions = GeoMath.calcTrueWind(ExternalDataService.getStw(service), ExternalDataService.getCompassHeading(service),
                            ExternalDataService.getApparentWindSpeed(service), ExternalDataService.getPreviousApparentSpeed(service));

                    ExternalDataService.setTrueWindSpeed(service, tws_directions[0]);
                    ExternalDataService.setTrueWindAngle(service, tws_directions[1]);
                    ExternalDataService.setPreviousTrueWindSpeed(service, tws_directions[2]);
                    ExternalDataService.setTrueWindDirection(service, tws_directions[3]);

                    Message windMessage = Message.obtain(null, ExternalDataService.MSG_TRUE_WIND);
                    Bundle windBundle = new Bundle();
                    windBundle.putDouble("TWS", ExternalDataService.getTrueWindSpeed(service));
                    windBundle.putDouble("TWD", ExternalDataService.getTrueWindDirection(service));
                    windBundle.putDouble("TWA", ExternalDataService.getTrueWindAngle(service));
                    windBundle.putDouble("TWA360", ExternalDataService.getPreviousTrueWindSpeed(service));
                    windMessage.setData(windBundle);
                    ExternalDataService.relaySpeedMessage(service, windMessage);

                    // Performance is computed from the wind and speed values set above, so this
                    // step must follow them.
                    ExternalDataService.setPerformanceEfficiency(service, ExternalDataService.computePerformance(service));
                    Message performanceMessage = Message.obtain(null, ExternalDataService.MSG_PERFORMANCE_EFFICIENCY);
                    Bundle performanceBundle = new Bundle();
                    performanceBundle.putDouble("STW_EFF", ExternalDataService.getPerformanceEfficiency(service).getStwEfficiency());
                    performanceBundle.putDouble("STW_TGT", ExternalDataService.getPerformanceEfficiency(service).getStwTarget());
                    performanceBundle.putDouble("VMG_EFF", ExternalDataService.getPerformanceEfficiency(service).getVmgEfficiency());
                    performanceBundle.putDouble("VMG_TGT", ExternalDataService.getPerformanceEfficiency(service).getVmgTarget());
                    performanceBundle.putDouble("VMG_TGT_ANG", ExternalDataService.getPerformanceEfficiency(service).getVmgTargetAngle());
                    // Actual VMG comes from the service rather than from the efficiency result.
                    performanceBundle.putDouble("VMG", ExternalDataService.getActualVmg(service));
                    performanceMessage.setData(performanceBundle);
                    ExternalDataService.relayCourseMessage(service, performanceMessage);

                    // Publishing runs after all values are updated, within the same throttled
                    // pass.
                    service.w4dPublishMeteoHydroMessage08();
                }
            }
        }
    }
}
