/*
 * Records an AIS base station report (message 04) and announces it to clients. When AIS display is
 * enabled, it builds a BaseStation and keeps it in service.baseStation. It then updates or inserts
 * the aisTargetDb row, depending on whether the MMSI is already known. Last, it sends an Android
 * Message with code 104 whose Bundle carries the key fields.
 */
package com.valtarel.nmea;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage04;
import net.sf.marineapi.ais.util.PositioningDevice;

public class ExternalDataService$AISListenerMessage04  extends AbstractAISMessageListener<AISMessage04> {

        /**
         * Owning service; the base station is stored on it and it sends the client notification.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage04(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage04 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.d(ExternalDataService.getTag2(), "AISListenerMessage04 mmsi: "+msg.getMMSI());
            }
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }

            // The service field is replaced on every message, so it holds the latest base station,
            // and the bundle below reads back from it.
            service.baseStation = new BaseStation(msg.getMMSI(),
                    msg.getPositionAccuracy(), msg.getLongitudeInDegrees(),
                    msg.getLatitudeInDegrees(),
                    PositioningDevice.toString(msg.getTypeOfEPFD()),
                    service.lastW4dTime);
    

          // Checking first keeps one row per MMSI: a known station is updated, and a new one is
          // inserted.
          if (service.aisTargetDb.isBaseStation(msg.getMMSI()))
              service.aisTargetDb.updateBaseStation(service.baseStation);
          else
              service.aisTargetDb.insertBaseStation(service.baseStation);
          
          // notify clients of the base station update
          Message msg2 = Message.obtain(null, 104);
          // The keys are upper case except "mmsi", so receivers must use these exact strings.
          Bundle b = new Bundle();
          b.putInt("mmsi", service.baseStation.getMmsi());
          b.putBoolean("ACCURACY", service.baseStation.getAccuracy());
          b.putDouble("LONGITUDE", service.baseStation.getLongitude());
          b.putDouble("LATITUDE", service.baseStation.getLatitude());
          b.putLong("UPDATED", service.baseStation.getUpdated());
          msg2.setData(b);
          service.send(msg2);
        }
    }
