/*
 * Records an AIS aid-to-navigation report (message 21) and announces it to clients. When AIS
 * display is enabled, it builds a NavAid, keeps it in service.navAid and updates or inserts its
 * row in aisTargetDb by MMSI. It then sends an Android Message with code 121 whose Bundle carries
 * a subset of the fields, read back from service.navAid.
 */
package com.valtarel.nmea;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage21;
import net.sf.marineapi.ais.util.NavAidType;
import net.sf.marineapi.ais.util.PositioningDevice;

public class ExternalDataService$AISListenerMessage21  extends AbstractAISMessageListener<AISMessage21> {

        /**
         * Owning service; it holds the navAid field, the database and the send method used below.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage21(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage21 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.d(ExternalDataService.getTag2(), "AISListenerMessage21 mmsi: "+msg.getMMSI());
            }
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }

            // Unlike messages 05 and 24, neither a null name nor an "@@" name is rejected. A null
            // name is passed on as null; otherwise single quotes become spaces.
            String strName = msg.getName();
            if (msg.getName() != null) {
                strName = msg.getName().replace("'", " ");
            }

            // The aid type and positioning device codes are turned into text. The UTC second and
            // the flags pass through raw, and lastW4dTime is the update time.
            service.navAid = new NavAid(msg.getMMSI(),
                    NavAidType.toString(msg.getAidType()),
                    strName,
                    msg.getPositionAccuracy(), msg.getLongitudeInDegrees(),
                    msg.getLatitudeInDegrees(),
                    msg.getBow(),
                    msg.getStern(),
                    msg.getPort(),
                    msg.getStarboard(),
                    PositioningDevice.toString(msg.getTypeOfEPFD()),
                    msg.getUtcSecond(),
                    msg.getOffPositionIndicator(),
                    msg.getRegional(),
                    msg.getRAIMFlag(),
                    msg.getVirtualAidFlag(),
                    msg.getAssignedModeFlag(),
                    service.lastW4dTime);


            // One row per MMSI: an existing aid is updated, and a new one is inserted.
            if (service.aisTargetDb.isNavAid(msg.getMMSI()))
            service.aisTargetDb.updateNavAid(service.navAid);
            else
            service.aisTargetDb.insertNavAid(service.navAid);

            // notify clients of the nav aid update
            Message msg2 = Message.obtain(null, 121);

            // Only these fields are sent. The dimensions, positioning device, UTC second, regional
            // value, RAIM flag and assigned mode flag are not included.
            Bundle b = new Bundle();
            b.putInt("mmsi", service.navAid.getMmsi());
            b.putString("AIDTYPE", service.navAid.getAid_type());
            b.putString("NAME", service.navAid.getName());
            b.putBoolean("ACCURACY", service.navAid.getAccuracy());
            b.putDouble("LONGITUDE", service.navAid.getLongitude());
            b.putDouble("LATITUDE", service.navAid.getLatitude());
            b.putBoolean("OFFPOSITION", service.navAid.getOff_position());
            b.putBoolean("VIRTUAL", service.navAid.getVirtual_aid());
            b.putLong("UPDATED", service.navAid.getUpdated());
            msg2.setData(b);
            // Sent after the database write, so a client reacting to code 121 can already find the
            // row.
            service.send(msg2);

        }
    }
