/*
 * Decodes an AIS meteorological and hydrographic report (message 08) into a MeteoHydro record and
 * saves it in aisTargetDb, updating the row for the MMSI if one exists. Unlike the other
 * listeners, it ignores the AIS display preference and does not touch lastW4dTime. Each field is
 * checked against its own not-available code and rescaled, and a missing field is stored as -9999.
 * The report time is rebuilt from the message's day, hour and minute plus the current UTC year and
 * month.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage08;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ExternalDataService$AISListenerMessage08 extends AbstractAISMessageListener<AISMessage08> {

        /**
         * Owning service; it supplies the debug flags and the target database.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage08(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage08 msg) {

            // Logs when either aisDebug or gpsEnabled is set.
            if (service.aisDebug||service.gpsEnabled) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage08 mmsi: "+msg.getMMSI()+" | "+msg.toString());
            }

            // get the year and month from the system date time, the message only gives day, hour and minute
            int y = new DateTime(DateTimeZone.UTC).getYear();
            int m = new DateTime(DateTimeZone.UTC).getMonthOfYear();
            int d = msg.getUtcDay();
            int h = msg.getUtcHour();
            int min = msg.getUtcMinute();

           long utcDateTime;
           try {
               // For example, day 14, hour 9 and minute 30 read in June give 14 June 09:30 UTC of
               // the current year. Joda rejects values outside the calendar, such as day 31 in a
               // 30-day month or hour 24, with an IllegalArgumentException, and the catch then
               // uses the receive time.
               DateTime dt = new DateTime(y,m,d,h,min,0,0,DateTimeZone.UTC);
               // set the date time to UTC
               dt = dt.withZone(DateTimeZone.UTC);
               // date time in millis
               utcDateTime = dt.getMillis();
           } catch (IllegalArgumentException e) {
               // day, hour or minute not available or not valid for this month, use the receive time
               utcDateTime = System.currentTimeMillis();
           }



            int mmsi = msg.getMMSI();
            double lat = msg.getLatitudeInDegrees();
            double lon = msg.getLongitudeInDegrees();
            double ws, gws;
            int wd, gwd;
            double airtemp, watertemp, currentspeed;
            int airpressure, currentdirection;
            // Each reading below keeps its raw value unless it equals that field's not-available
            // code; in that case -9999 marks it as absent for MeteoHydro.
            if (msg.getWindSpeed() != 127) {
                ws = msg.getWindSpeed();
                }
            else ws = -9999;
            if (msg.getWindDirection() != 511) {
                wd = msg.getWindDirection();
                }
            else wd = -9999;
            if (msg.getWindGustSpeed() != 127) {
                gws = msg.getWindGustSpeed();
                }
            else gws = -9999;
            if (msg.getWindGustDirection() != 511) {
                gwd = msg.getWindGustDirection();
                }
            else gwd = -9999;
            if (msg.getAirTemperature() != 2047) {
                // Stored in tenths with an offset of 600: raw 815 gives (815 - 600) * 0.1 = 21.5.
                airtemp = (msg.getAirTemperature() - 600) * 0.1;
                }
            else airtemp = -9999;
            if (msg.getAirPressure() != 511) {
                // Stored with an offset of 800: raw 213 gives 1013.
                airpressure = msg.getAirPressure() + 800;
                }
            else airpressure = -9999;
            if (msg.getSurfaceCurrentSpeed() != 255) {
                currentspeed = msg.getSurfaceCurrentSpeed();
                }
            else currentspeed = -9999;
            if (msg.getSurfaceCurrentDirection() != 511) {
                currentdirection = msg.getSurfaceCurrentDirection();
                }
            else currentdirection = -9999;
            if (msg.getWaterTemperature() != 1023) {
                // Stored in tenths with an offset of -10: raw 250 gives -10 + 25.0 = 15.0.
                watertemp = -10 + (msg.getWaterTemperature()*0.1);
                }
            else watertemp = -9999;

            MeteoHydro mh = new MeteoHydro(mmsi, lat, lon, ws, wd, gws, gwd, airtemp, airpressure, currentspeed, currentdirection, watertemp, utcDateTime);

            // Logged only when gpsEnabled is set, whatever aisDebug holds.
            if (service.gpsEnabled) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage08 MeteoHydro: "+msg.getMMSI()+" | "+mh.toString());
            }

            // Save to db
            if (service.aisTargetDb.isMeteoHydro(msg.getMMSI()))
            service.aisTargetDb.updateMeteoHydro(mh);
            else
            service.aisTargetDb.insertMeteoHydro(mh);
        }
    }
