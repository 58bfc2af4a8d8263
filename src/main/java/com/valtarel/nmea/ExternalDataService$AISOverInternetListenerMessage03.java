/*
 * Handles AIS message 3 position reports received over the internet the same way as message 2. If
 * the nav_display_ais preference allows AIS, the message becomes a PositionReport passed to
 * service.processPositionReport, but only when aisTargetDb has no local report for that MMSI in
 * the last ten minutes. Unlike the message 2 handler, it makes no handleDigitalYachtDemo check.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage03;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISOverInternetListenerMessage03 extends AbstractAISMessageListener<AISMessage03> {
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetListenerMessage03(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void onMessage(AISMessage03 m) {
        if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true)) return;
        if (service.aisDebug)
            Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage03" + " mmsi: " + m.getMMSI());
        // When logSourceEnabled is true, lastW4dTime is left unchanged and the report carries the
        // service's earlier value.
        if (!service.logSourceEnabled) service.lastW4dTime = System.currentTimeMillis();

        // A raw speed of 1023 maps to 0, and other speeds are divided by ten, so 87 gives 8.7. A
        // heading of 511 falls back to the course in degrees, rounded to an integer.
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

        // The current time minus the latest local report time is compared with 600000 ms. The two
        // branches differ only in whether the report is processed; the rest is debug logging.
        if (System.currentTimeMillis() - service.aisTargetDb.getMostRecentLocalPositionReportTimeMilli(p.getMmsi()) > 1000 * 60 * 10) { //we do not have local ais receiver receiving that mmsi in the last 10 min
            service.processPositionReport(p);
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage03" + " processed as we have no recent local position for that mmsi: " + m.getMMSI());
        } else {
            if (service.aisDebug || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage03" + " not processed as we have a recent local position for that mmsi: " + m.getMMSI());
        }

    }

}// AISOverInternetListenerMessage03
