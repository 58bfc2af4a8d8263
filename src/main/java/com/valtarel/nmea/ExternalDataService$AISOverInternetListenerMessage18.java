/*
 * Handles AIS message 18 Class B position reports received over the internet. When AIS display is
 * enabled, each message becomes a PositionReport with type 18, a fixed navigational status of 15
 * and maneuver indicator 0. The report goes to service.processClassBPositionReport unless
 * aisTargetDb has a local report for that MMSI within the last ten minutes.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage18;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISOverInternetListenerMessage18 extends AbstractAISMessageListener<AISMessage18> {
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetListenerMessage18(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void onMessage(AISMessage18 m) {
        if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true)) return;
        if(service.aisDebug) {
            Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage18" + " mmsi: " + m.getMMSI());
        }

        // The receive time is written to the shared lastW4dTime only when logSourceEnabled is
        // false.
        if (!service.logSourceEnabled) service.lastW4dTime = System.currentTimeMillis();

        // Speed and course are in tenths, so raw 55 gives 5.5. A speed of 1023 becomes 0, and a
        // heading of 511 is replaced by the rounded course.
        PositionReport p = new PositionReport(
                1,
                18,//Standard Class B pos
                m.getMMSI(),
                NavigationalStatus.toString(15),
                m.getSpeedOverGround() != 1023 ? m.getSpeedOverGround()/10.0f : 0,
                m.getPositionAccuracy(),
                m.getLongitudeInDegrees(),
                m.getLatitudeInDegrees(),
                m.getCourseOverGround()/10.0f,
                m.getTrueHeading() != 511 ? m.getTrueHeading() : Math.round(m.getCourseOverGround()/10.0f), // fall back to COG when no heading is available
                m.getTimeStamp(), //seconds
                ManeuverIndicator.toString(0),
                service.lastW4dTime
        );

        // Internet data is used only if the last local report for this MMSI is more than 600000 ms
        // old.
        if (System.currentTimeMillis() - service.aisTargetDb.getMostRecentLocalPositionReportTimeMilli(p.getMmsi()) > 1000 * 60 * 10) { //we do not have local ais receiver receiving that mmsi in the last 10 min
            service.processClassBPositionReport(p);
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage18" + " processed as we have no recent local position for that mmsi: " + m.getMMSI());
        } else {
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage18" + " not processed as we have a recent local position for that mmsi: " + m.getMMSI());
        }
    }

}// AISListenerMessage18
