package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage09;
import net.sf.marineapi.ais.util.ManeuverIndicator;

/**
 * Listens for AIS message 09 (SAR aircraft position) received over the internet.
 */
public class ExternalDataService$AISOverInternetListenerMessage09 extends AbstractAISMessageListener<AISMessage09> {
    /**
     * This handles SAR aircraft, which are routed to their own processing rather than the vessel
     * path.
     */
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetListenerMessage09(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void onMessage(AISMessage09 m) {
        if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true)) return;
        if (service.debugLayline)
            Log.v(ExternalDataService.getTag2(), "AISListenerMessage09" + " mmsi: " + m.getMMSI());
        // Without a log source the report is stamped with the receive time; otherwise lastW4dTime
        // keeps its current value.
        if (!service.logSourceEnabled) service.lastW4dTime = System.currentTimeMillis();

        // Speed is passed as received (1023, not available, becomes zero), without the tenths
        // scaling used for vessel reports.
        // Altitude is passed in the argument position that carries heading for vessels.
        PositionReport p = new PositionReport(1,
                9,    //SAR AIRCRAFT
                m.getMMSI(),
                "", //Nav Status meaningless for SAR AIRCRAFT
                m.getSpeedOverGround() == 1023 ? 0 : m.getSpeedOverGround(),
                m.getPositionAccuracy(),
                m.getLongitudeInDegrees(),
                m.getLatitudeInDegrees(),
                m.getCourseOverGround()/10.0f,
                m.getAltitude(),
                m.getTimeStamp(), //seconds
                ManeuverIndicator.toString(0), //meaningless for SAR AIRCRAFT
                service.lastW4dTime
        );
        // 1000 * 60 * 10 = 600000 ms. A recent local report for this MMSI suppresses the internet
        // copy.
        if (System.currentTimeMillis() - service.aisTargetDb.getMostRecentLocalPositionReportTimeMilli(p.getMmsi()) > 1000 * 60 * 10) { //we do not have local ais receiver receiving that mmsi in the last 10 min
            service.processSARAircraftPositionReport(p);
            if (service.debugLayline || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage09" + " processed as we have no recent local position for that mmsi: " + m.getMMSI());
        } else {
            if (service.debugLayline || service.tacktickDebug)
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage09" + " not processed as we have a recent local position for that mmsi: " + m.getMMSI());
        }
    }

}// AISListenerMessage09
