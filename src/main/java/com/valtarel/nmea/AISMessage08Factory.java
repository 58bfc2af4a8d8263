/*
 * Builds an AIS message-type-8 sentence carrying meteorological and hydrological readings for one
 * position and time. The constructor and setters only store values. getPayload packs them into a
 * new SixbitEncoder in a fixed bit order, and getSentence wraps that payload with the header
 * fields, the encoder's pad-bit count and a checksum. Fields without an input get the all-ones
 * value of their width, and several inputs are compared with those same values to mean missing.
 */
package com.valtarel.nmea;

import com.valtarel.nmea.binary.SixbitEncoder;
import com.valtarel.nmea.binary.SixbitException;

import net.sf.marineapi.nmea.sentence.Checksum;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AISMessage08Factory {

    private String talkerId = "AI";
    private String sentenceIdentifier;
    private int numberOfFragments = 1;
    private int fragmentNumber = 1;
    private String sequentialMessageId = "";
    private String radioChannel = "A";
    /**
     * These values go into the payload as given; the fixed field layout in getPayload does not
     * change with them.
     */
    private int messageId = 8;
    private int repeatIndicator = 0;
    int mmsi;
    int dac = 1;
    int fid = 11;
    double longitude;
    double latitude;
    double windSpeed;
    int windDirection;
    double gustSpeed;
    int gustDirection;
    double airTemperature;
    int airPressure;
    double surfaceCurrentSpeed;
    int surfaceCurrentDirection;
    double waterTemperature;
    long timestamp;
    /**
     * Null until getPayload runs. getSentence depends on getPayload having just replaced it, so
     * that it can read the pad-bit count.
     */
    SixbitEncoder encoder;

    public AISMessage08Factory(String sentenceIdentifier, int mmsi, double longitude, double latitude,
                               double windSpeed, int windDirection, double gustSpeed, int gustDirection,
                               double airTemperature, int airPressure, double surfaceCurrentSpeed,
                               int surfaceCurrentDirection, double waterTemperature, long timestamp) {
        this.sentenceIdentifier = sentenceIdentifier;
        this.mmsi = mmsi;
        this.longitude = longitude;
        this.latitude = latitude;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.gustSpeed = gustSpeed;
        this.gustDirection = gustDirection;
        this.airTemperature = airTemperature;
        this.airPressure = airPressure;
        this.surfaceCurrentSpeed = surfaceCurrentSpeed;
        this.surfaceCurrentDirection = surfaceCurrentDirection;
        this.waterTemperature = waterTemperature;
        this.timestamp = timestamp;
    }

    public String getTalkerId() {
        return talkerId;
    }

    public String getSentenceIdentifier() {
        return sentenceIdentifier;
    }

    public int getNumberOfFragments() {
        return numberOfFragments;
    }

    public int getFragmentNumber() {
        return fragmentNumber;
    }

    public String getSequentialMessageId() {
        return sequentialMessageId;
    }

    public String getRadioChannel() {
        return radioChannel;
    }

    public int getMessageID() {
        return messageId;
    }

    public int getRepeatIndicator() {
        return repeatIndicator;
    }

    public int getMmsi() {
        return mmsi;
    }

    public int getDac() {
        return dac;
    }

    public int getFid() {
        return fid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public double getGustSpeed() {
        return gustSpeed;
    }

    public int getGustDirection() {
        return gustDirection;
    }

    public double getAirTemperature() {
        return airTemperature;
    }

    public int getAirPressure() {
        return airPressure;
    }

    public double getSurfaceCurrentSpeed() {
        return surfaceCurrentSpeed;
    }

    public int getSurfaceCurrentDirection() {
        return surfaceCurrentDirection;
    }

    public double getWaterTemperature() {
        return waterTemperature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SixbitEncoder getEncoder() {
        return encoder;
    }

    public void setTalkerId(String talkerId) {
        this.talkerId = talkerId;
    }

    public void setSentenceIdentifier(String sentenceIdentifier) {
        this.sentenceIdentifier = sentenceIdentifier;
    }

    public void setNumberOfFragments(int numberOfFragments) {
        this.numberOfFragments = numberOfFragments;
    }

    public void setFragmentNumber(int fragmentNumber) {
        this.fragmentNumber = fragmentNumber;
    }

    public void setSequentialMessageId(String sequentialMessageId) {
        this.sequentialMessageId = sequentialMessageId;
    }

    public void setRadioChannel(String radioChannel) {
        this.radioChannel = radioChannel;
    }

    public void setMessageID(int messageID) {
        this.messageId = messageID;
    }

    public void setRepeatIndicator(int repeatIndicator) {
        this.repeatIndicator = repeatIndicator;
    }

    public void setMmsi(int mmsi) {
        this.mmsi = mmsi;
    }

    public void setDac(int dac) {
        this.dac = dac;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setGustSpeed(double gustSpeed) {
        this.gustSpeed = gustSpeed;
    }

    public void setGustDirection(int gustDirection) {
        this.gustDirection = gustDirection;
    }

    public void setAirTemperature(double airTemperature) {
        this.airTemperature = airTemperature;
    }

    public void setAirPressure(int airPressure) {
        this.airPressure = airPressure;
    }

    public void setSurfaceCurrentSpeed(double surfaceCurrentSpeed) {
        this.surfaceCurrentSpeed = surfaceCurrentSpeed;
    }

    public void setSurfaceCurrentDirection(int surfaceCurrentDirection) {
        this.surfaceCurrentDirection = surfaceCurrentDirection;
    }

    public void setWaterTemperature(double waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEncoder(SixbitEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * The header fields are joined with commas, then come the payload, the pad bits, "*" and a
     * checksum over everything before it. getPayload must be called before encoder.getPadBits,
     * because getPayload creates the encoder.
     */
    public String getSentence() {
        String sentence;
        sentence = "!" + talkerId;
        sentence += sentenceIdentifier + ",";
        sentence += numberOfFragments + ",";
        sentence += fragmentNumber + ",";
        sentence += sequentialMessageId + ",";
        sentence += radioChannel + ",";
        sentence += getPayload() + ",";
        sentence += encoder.getPadBits();
        sentence += "*" + Checksum.calculate(sentence);
        return sentence;
    }

    public String getPayload() {
        //Init the encoder
        encoder = new SixbitEncoder();

        //Generate the payload
        encoder.addVal(messageId, 6);
        encoder.addVal(repeatIndicator, 2);
        encoder.addVal(mmsi, 30);
        encoder.addVal(0, 2);

        encoder.addVal(dac, 10);
        encoder.addVal(fid, 6);
        //Lat/Long
        encoder.addVal((int) Math.round(latitude * 60000), 24);
        encoder.addVal((int) Math.round(longitude * 60000), 25);

        //UTC day, hour and minute of the timestamp
        encoder.addVal(new DateTime(timestamp).withZone(DateTimeZone.UTC).getDayOfMonth(), 5);
        encoder.addVal(new DateTime(timestamp).withZone(DateTimeZone.UTC).getHourOfDay(), 5);
        encoder.addVal(new DateTime(timestamp).withZone(DateTimeZone.UTC).getMinuteOfHour(), 6);
        // Zero speed together with zero direction means no wind reading; it sends 127 and 511, the
        // all-ones values of the 7- and 9-bit fields. Otherwise speed is rounded, so 12.6 sends
        // 13. For gusts, a zero speed alone means missing.
        encoder.addVal(windSpeed == 0 && windDirection == 0 ? 127 : (int) Math.round(windSpeed), 7);
        encoder.addVal((gustSpeed) != 0 ? (int) Math.round(gustSpeed) : 127, 7);
        encoder.addVal((windSpeed == 0 && windDirection == 0 ? 511 : windDirection), 9);
        encoder.addVal((gustSpeed != 0 ? gustDirection : 511), 9);
        // Temperature is offset by 60 and scaled by 10, so 15.3 sends 753. An input of exactly
        // 2047 is passed through as the missing marker.
        encoder.addVal(airTemperature != 2047 ? (int) Math.round((airTemperature + 60) * 10) : 2047, 11);
        encoder.addVal(127, 7);//humidity, N/A
        encoder.addVal(1023, 10);//dew point, N/A
        // Pressure is sent as the value minus 800, so 1013 sends 213. An input of 511 is passed
        // through unchanged.
        encoder.addVal(airPressure != 511 ? Math.round(airPressure - 800) : 511, 9);
        encoder.addVal(3, 2);//air pressure trend
        encoder.addVal(255, 8);//visibility, N/A
        // From here on, fields without an input are written as fixed values, mostly the all-ones
        // value of their width.
        encoder.addVal(511, 9);

        encoder.addVal(3, 2);
        // Current speed and direction are sent only when neither equals its marker, 255 or 511;
        // either marker blanks both fields. Speed is scaled by 10, so 1.2 sends 12.
        encoder.addVal((surfaceCurrentSpeed != 255 && surfaceCurrentDirection != 511) ?
                (int) (Math.round(surfaceCurrentSpeed * 10)) : 255, 8);
        encoder.addVal((surfaceCurrentSpeed != 255 && surfaceCurrentDirection != 511) ? Math.round(surfaceCurrentDirection) : 511, 9);
        encoder.addVal(255, 8);
        encoder.addVal(511, 9);
        encoder.addVal(31, 5);
        encoder.addVal(255, 8);
        encoder.addVal(511, 9);
        encoder.addVal(31, 5);
        encoder.addVal(255, 8);
        encoder.addVal(63, 6);
        encoder.addVal(511, 9);
        encoder.addVal(255, 8);
        encoder.addVal(63, 6);
        encoder.addVal(511, 9);
        encoder.addVal(14, 4);
        // Offset by 10 and scaled by 10, so 12.4 sends 224. Exactly 1023 is passed through.
        encoder.addVal(waterTemperature != 1023 ? (int) Math.round((waterTemperature + 10) * 10) : 1023, 10);//water temperature
        encoder.addVal(7, 3);
        encoder.addVal(511, 9);


        encoder.addVal(3, 2);//ice
        encoder.addVal(0, 6);
        // If encoding throws, the stack trace is printed and an empty payload is returned, so
        // getSentence still builds a sentence with an empty payload field.
        try {
            return encoder.encode();
        } catch (SixbitException e) {
            e.printStackTrace();
            return "";
        }
    }
}
