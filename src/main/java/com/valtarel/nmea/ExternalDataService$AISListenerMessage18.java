/*
 * Converts an AIS Class B position report (message 18) into a PositionReport and hands it to
 * processClassBPositionReport, skipping it when AIS display is off. No handleDigitalYachtDemo
 * check is made here.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage18;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISListenerMessage18 extends AbstractAISMessageListener<AISMessage18> {

        /**
         * Owning service; it supplies the preferences, the flags, lastW4dTime and the Class B
         * processing call.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage18(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage18 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage18 mmsi: "+msg.getMMSI());
            }
            // Refreshed only without a log source; otherwise the report carries the stored time.
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }


            // Type 18 is recorded. Status and maneuver use the fixed codes 15 and 0 rather than
            // values read from the message. Speed 1023 becomes 0, and other speeds are divided by
            // ten. A heading of 511 falls back to the rounded course: 905 gives 90.5, which
            // becomes 91.
            PositionReport p = new PositionReport(0, 18, msg.getMMSI(), NavigationalStatus.toString(15) ,
                    msg.getSpeedOverGround()!=1023?(float) msg.getSpeedOverGround()/10.0f:0.0f, msg.getPositionAccuracy(),
                    msg.getLongitudeInDegrees(), msg.getLatitudeInDegrees(),
                    (float) msg.getCourseOverGround()/10.0f,
                    msg.getTrueHeading()!=511?msg.getTrueHeading():Math.round((float) msg.getCourseOverGround()/10.0f),
                    msg.getTimeStamp(), ManeuverIndicator.toString(0), service.lastW4dTime);

            // process the position report
            service.processClassBPositionReport(p);
        }
    }
