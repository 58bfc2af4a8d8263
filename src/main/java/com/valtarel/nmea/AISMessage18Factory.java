/*
 * Builds an AIS message-type-18 position report sentence from a vessel's MMSI, position, speed and
 * course over ground, heading and time. The constructor and setters only store values. getPayload
 * packs them into a new SixbitEncoder, and getSentence adds the header fields, the pad-bit count
 * and a checksum, as the type-8 factory does.
 */
package com.valtarel.nmea;

import com.valtarel.nmea.binary.SixbitEncoder;
import com.valtarel.nmea.binary.SixbitException;

import net.sf.marineapi.nmea.sentence.Checksum;

import org.joda.time.DateTime;

public class AISMessage18Factory {

    private String talkerId = "AI";
    private String sentenceIdentifier;
    private int numberOfFragments = 1;
    private int fragmentNumber = 1;
    /**
     * Left empty, so its field in the sentence stays blank between the commas.
     */
    private String sequentialMessageId = "";
    private String radioChannel = "A";
    private int messageId = 18;
    private int repeatIndicator = 0;
    int mmsi;
    int positionAccuracy = 0;
    double sog;
    double longitude;
    double latitude;
    int cog;
    int trueHeading;
    long timestamp;
    /**
     * Set only by getPayload. getSentence reads its pad bits right after building the payload.
     */
    SixbitEncoder encoder;

    public AISMessage18Factory(String sentenceIdentifier, int mmsi, double longitude, double latitude,
                               double sog, int cog, int trueHeading, long timestamp) {

        this.sentenceIdentifier = sentenceIdentifier;
        this.mmsi = mmsi;
        this.sog = sog;
        this.longitude = longitude;
        this.latitude = latitude;
        this.cog = cog;
        this.trueHeading = trueHeading;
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

    public double getSog() {
        return sog;
    }

    public int getPositionAccuracy() {
        return positionAccuracy;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getCog() {
        return cog;
    }

    public int getTrueHeading() {
        return trueHeading;
    }

    public long getTimestamp() {
        return timestamp;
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

    public void setSog(double sog) {
        this.sog = sog;
    }

    public void setPositionAccuracy(int positionAccuracy) {
        this.positionAccuracy = positionAccuracy;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCog(int cog) {
        this.cog = cog;
    }

    public void setTrueHeading(int trueHeading) {
        this.trueHeading = trueHeading;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * getPayload runs before encoder.getPadBits, so the pad count comes from the encoder that
     * produced this payload. The checksum covers everything built before the "*".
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
        // Header: 6-bit message type, 2-bit repeat indicator and 30-bit MMSI, then 8 zero bits.
        encoder.addVal(repeatIndicator, 2);
        encoder.addVal(mmsi, 30);
        encoder.addVal(0, 8);
        // Speed over ground is sent in tenths, so 12.3 sends 123 in a 10-bit field.
        encoder.addVal((int) (Math.round(sog * 10)), 10);
        encoder.addVal(positionAccuracy, 1);
        // Positions are in ten-thousandths of a minute, that is degrees times 600000, with
        // longitude packed before latitude and given one more bit. For example, latitude 45.5
        // sends 27300000.
        encoder.addVal(Math.round(longitude * 600000), 28);
        encoder.addVal(Math.round(latitude * 600000), 27);

        // Course arrives in whole degrees and is sent in tenths, so 245 sends 2450, which fits the
        // 12-bit field. Heading is sent as given.
        encoder.addVal(cog * 10, 12);
        encoder.addVal(trueHeading, 9);
        // Only the seconds of the timestamp are sent, read in the default time zone.
        encoder.addVal(new DateTime(timestamp).getSecondOfMinute(), 6);
        // The rest of the message is written as zero bits: a 2-bit field, eight single bits, then
        // 19 bits.
        encoder.addVal(0, 2);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 1);
        encoder.addVal(0, 19);

        // On an encoding error the stack trace is printed and an empty payload is returned, which
        // getSentence still wraps into a sentence.
        try {
            return encoder.encode();
        } catch (SixbitException e) {
            e.printStackTrace();
            return "";
        }
    }
}
