/*
 * Converts AIS message 8 weather and water data received over the internet into a MeteoHydro
 * record and stores it in aisTargetDb. The row is updated when the MMSI is already known and
 * inserted otherwise. Each field whose raw value the code treats as absent is stored as -9999, and
 * the others are scaled or offset. A timestamp is rebuilt from the message's day, hour and minute.
 * Unlike the position listeners, it checks neither the nav_display_ais preference nor local
 * reception.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage08;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ExternalDataService$AISOverInternetListenerMessage08 extends AbstractAISMessageListener<AISMessage08> {
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetListenerMessage08(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void onMessage(AISMessage08 m) {
        if (service.aisDebug || service.gpsEnabled)
            Log.v(ExternalDataService.getTag2(), "AISListenerMessage08" + " mmsi: " + m.getMMSI()+ " | " +m.toString());
        double waterSpeed;
        int waterDirection;
        double waterTemperature;

        // Calculate timestamp from MessageID 08 params (no timestamp)
        DateTime now = new DateTime(DateTimeZone.UTC);
        DateTime month = now;
        int day = m.getUtcDay();
        int hour = m.getUtcHour();
        int minute = m.getUtcMinute();
        // Day, hour and minute come from the message, while year and month come from the device
        // clock. If the day does not exist in the current month, or the time would lie in the
        // future, an earlier month is used.
        long timestamp;
        try {
            // At most two steps back are taken. Example: now is 2 March UTC and the day is 31. 31
            // March at that time lies beyond now plus one day, so February is tried; 31 exceeds
            // February's length, so January is used and the result is 31 January. The length test
            // runs first, so inside this condition withDayOfMonth never gets a day longer than the
            // month.
            for (int i = 0; i < 2 && (day > month.dayOfMonth().getMaximumValue()
                    || month.withDayOfMonth(day).withTime(hour, minute, 0, 0).isAfter(now.plusDays(1))); i++)
                month = month.withDayOfMonth(1).minusMonths(1);
            // A day of 0, an hour of 24 or more, or a minute of 60 or more throws
            // IllegalArgumentException, and the catch falls back to the current time.
            timestamp = month.withDayOfMonth(day).withTime(hour, minute, 0, 0).getMillis();
        } catch (IllegalArgumentException e) {
            // day, hour or minute not available, use the receive time
            timestamp = System.currentTimeMillis();
        }

        // Current speed is stored as received, without the tenths scaling applied to the
        // temperatures.
        if(m.getSurfaceCurrentSpeed() != 255)
            waterSpeed= m.getSurfaceCurrentSpeed();
        else
            waterSpeed = -9999;

        if (m.getSurfaceCurrentDirection() != 511)
            waterDirection =  m.getSurfaceCurrentDirection();
        else
            waterDirection = -9999;

        // Water temperature is in tenths, so raw 152 gives 15.2; both 923 and 501 are treated as
        // absent.
        if (m.getWaterTemperature() != 923 && m.getWaterTemperature() != 501)
            waterTemperature= m.getWaterTemperature() * 0.1;
        else
            waterTemperature = -9999;

        double windSpeed;
        if(m.getWindSpeed()==127) windSpeed = -9999;
        else windSpeed = m.getWindSpeed();

        int windDirection;
        if(m.getWindDirection()==360) windDirection= -9999;
        else windDirection = m.getWindDirection();

        double windGustSpeed;
        if (m.getWindGustSpeed() == 127) windGustSpeed = -9999;
        else windGustSpeed = m.getWindGustSpeed();

        int windGustDirection;
        if(m.getWindGustDirection() == 360) windGustDirection = -9999;
        else windGustDirection = m.getWindGustDirection();

        // air temperatures of 2047 and 1024 (either sign) are not used
        double airTemperature;
        // Air temperature uses the same tenths scaling, so raw -35 gives -3.5.
        if (Math.abs(m.getAirTemperature()) == 2047 || Math.abs(m.getAirTemperature()) == 1024) airTemperature = -9999;
        else airTemperature = m.getAirTemperature() * 0.1;

        int airPressure;
        if (m.getAirPressure() == 511) airPressure = -9999;
        else airPressure = m.getAirPressure() + 800;

        MeteoHydro mh = new MeteoHydro(
                m.getMMSI(),
                m.getLatitudeInDegrees(),
                m.getLongitudeInDegrees(),
                windSpeed,
                windDirection,
                windGustSpeed,
                windGustDirection,
                airTemperature,
                airPressure,
                waterSpeed,
                waterDirection,
                waterTemperature,
                timestamp);

        if (service.gpsEnabled)
            Log.v(ExternalDataService.getTag2(), "AISListenerMessage08" + " MeteoHydro: "
                    + m.getMMSI()+ " | "+mh.toString());

        // insert or update weather data in db
        if (service.aisTargetDb.isMeteoHydro(m.getMMSI())) {
            service.aisTargetDb.updateMeteoHydro(mh);
        } else {
            service.aisTargetDb.insertMeteoHydro(mh);
        }
    }
}// AISListenerMessage08
