package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage09;
import net.sf.marineapi.ais.util.ManeuverIndicator;

/**
 * Handles AIS message type 9, the SAR aircraft report, and stores it as a PositionReport of type
 * 9.
 */
public class ExternalDataService$AISListenerMessage09  extends AbstractAISMessageListener<AISMessage09> {

        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage09(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage09 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage09 mmsi: "+msg.getMMSI());
            }
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }

            // Speed is passed unscaled (1023, not available, becomes zero), unlike the tenths used
            // for ships. The heading slot carries altitude, and the status is empty. Course is
            // still in tenths.
            PositionReport p = new PositionReport(0, 9, msg.getMMSI(), "",
                    msg.getSpeedOverGround() == 1023 ? 0 : msg.getSpeedOverGround(), msg.getPositionAccuracy(),
                    msg.getLongitudeInDegrees(), msg.getLatitudeInDegrees(),
                    (float) msg.getCourseOverGround()/10,
                    msg.getAltitude(), msg.getTimeStamp(), ManeuverIndicator.toString(0), service.lastW4dTime);

            service.processSARAircraftPositionReport(p);
        }
    }
