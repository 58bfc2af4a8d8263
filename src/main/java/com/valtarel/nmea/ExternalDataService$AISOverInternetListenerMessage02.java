/*
 * Handles AIS message 2 position reports received over the internet. When the nav_display_ais
 * preference (default true) allows AIS, each message becomes a PositionReport stamped with the
 * service's lastW4dTime. The report goes to service.processPositionReport unless aisTargetDb holds
 * a local report for the same MMSI from the last ten minutes, so local reception wins over
 * internet data.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage02;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISOverInternetListenerMessage02 extends AbstractAISMessageListener<AISMessage02> {
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetListenerMessage02(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void onMessage(AISMessage02 m) {
        if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true)) return;
        if (service.aisDebug)
            Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage02" + " mmsi: " + m.getMMSI());

        // lastW4dTime is set to the receive time only while logSourceEnabled is false; otherwise
        // the report carries the value the service last stored.
        if (!service.logSourceEnabled) service.lastW4dTime = System.currentTimeMillis();

        // Speed and course arrive in tenths, so a raw 123 gives 12.3. A speed of 1023 becomes 0,
        // and a heading of 511 is replaced by the rounded course, so a course of 2254 gives 225.
        PositionReport p = new PositionReport(
                1,
                1,
                m.getMMSI(), //MMSI
                NavigationalStatus.toString(m.getNavigationalStatus()),
                m.getSpeedOverGround() != 1023 ? m.getSpeedOverGround()/10.0f : 0,
                m.getPositionAccuracy(),
                m.getLongitudeInDegrees(),
                m.getLatitudeInDegrees(),
                m.getCourseOverGround()/10.0f,
                m.getTrueHeading() != 511 ? m.getTrueHeading() : Math.round(m.getCourseOverGround()/10.0f), // fall back to COG when no heading is available
                m.getTimeStamp(), //seconds
                ManeuverIndicator.toString(m.getManouverIndicator()),
                service.lastW4dTime
                );

        // A true result ends handling here, before the local-receiver check and before any
        // processing.
        if(service.handleDigitalYachtDemo(p))
            return;

        // The window is 1000*60*10 = 600000 ms. The report is processed only when more time than
        // that has passed since the last local report for this MMSI.
        if (System.currentTimeMillis() - service.aisTargetDb.getMostRecentLocalPositionReportTimeMilli(p.getMmsi()) > 1000 * 60 * 10) { //we do not have local ais receiver receiving that mmsi in the last 10 min
            service.processPositionReport(p);
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage02" + " processed as we have no recent local position for that mmsi: " + m.getMMSI());
        } else {
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage02" + " not processed as we have a recent local position for that mmsi: " + m.getMMSI());
        }

    }

}// AISOverInternetListenerMessage02
