/*
 * Holds one event tied to a boat id and an author id, with an optional comment, photo id, date
 * string, latitude and longitude. Values go in through the constructors and setters and come out
 * through the getters and toString, with no checks or conversion.
 */
package com.valtarel.anemomind;

public class AnemomindEvent {

    private String boat_id;
    private String author_id;
    private String comment;
    private String photo_id;
    private String datestring;
    private double latitude;
    private double longitude;

    /**
     * Leaves comment, photo_id and datestring null, and latitude and longitude at 0.0.
     */
    public AnemomindEvent(String boat_id, String author_id) {
        this.boat_id = boat_id;
        this.author_id = author_id;
    }

    /**
     * Neither constructor sets the position, so latitude and longitude stay 0.0 until setLatitude
     * and setLongitude are called, and the date is kept as a raw string that is never parsed here.
     */
    public AnemomindEvent(String boat_id, String author_id, String comment, String photo_id, String datestring) {
        this.boat_id = boat_id;
        this.author_id = author_id;
        this.comment = comment;
        this.photo_id = photo_id;
        this.datestring = datestring;

    }

    public String getBoat_id() {
        return boat_id;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getComment() {
        return comment;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public String getDatestring() {
        return datestring;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setBoat_id(String boat_id) {
        this.boat_id = boat_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setDatestring(String datestring) {
        this.datestring = datestring;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Quotes the string fields but not the coordinates, so an event built with the
        // two-argument constructor prints comment='null' and latitude=0.0.
        return "AnemomindEvent{" +
                "boat_id='" + boat_id + '\'' +
                ", author_id='" + author_id + '\'' +
                ", comment='" + comment + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", datestring='" + datestring + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
