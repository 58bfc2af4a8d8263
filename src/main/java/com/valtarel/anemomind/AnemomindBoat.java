/*
 * Holds one boat's record as plain fields: an id and name, a sail list, an admins string, reader
 * and invited lists, a number v, length unit, sail number, type and a public-access flag. Callers
 * build it with either constructor, then read and replace fields through the getters and setters,
 * and no method checks or changes a value on the way in or out.
 */
package com.valtarel.anemomind;

import java.util.ArrayList;

public class AnemomindBoat {
    private ArrayList<String> sails;
    private String admins;
    private ArrayList<String> readers;
    private String id;
    private String name;
    private ArrayList<String> invited;
    private int v;
    private String length_unit;
    private String sail_number;
    private String type;
    private boolean publicAccess;


    /**
     * Sets only id and name, so sails, admins, readers, invited, length_unit, sail_number and type
     * stay null and v stays 0 until a setter fills them.
     */
    public AnemomindBoat(String id, String name) {
        this.id = id;
        this.name = name;
        publicAccess = false;
    }

    /**
     * Stores every argument as given, keeping the caller's list objects rather than copies, so
     * later edits to those lists show through this boat.
     */
    public AnemomindBoat(ArrayList<String> sails, String admins, ArrayList<String> readers, String id, String name, ArrayList<String> invited, int v, String length_unit, String sail_number, String type, boolean publicAccess) {
        this.sails = sails;
        this.admins = admins;
        this.readers = readers;
        this.id = id;
        this.name = name;
        this.invited = invited;
        this.v = v;
        this.length_unit = length_unit;
        this.sail_number = sail_number;
        this.type = type;
        this.publicAccess = publicAccess;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this boat's state.
     */
    public ArrayList<String> getSails() {
        return sails;
    }

    public String getAdmins() {
        return admins;
    }

    public ArrayList<String> getReaders() {
        return readers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getInvited() {
        return invited;
    }

    public int getV() {
        return v;
    }

    public String getLength_unit() {
        return length_unit;
    }

    public String getSail_number() {
        return sail_number;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the publicAccess field; the getter and setter use the public_access spelling, the same
     * key that toString prints.
     */
    public boolean isPublic_access() {
        return publicAccess;
    }

    public void setSails(ArrayList<String> sails) {
        this.sails = sails;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public void setReaders(ArrayList<String> readers) {
        this.readers = readers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInvited(ArrayList<String> invited) {
        this.invited = invited;
    }

    public void setV(int v) {
        this.v = v;
    }

    public void setLength_unit(String length_unit) {
        this.length_unit = length_unit;
    }

    public void setSail_number(String sail_number) {
        this.sail_number = sail_number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPublic_access(boolean publicAccess) {
        this.publicAccess = publicAccess;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while lists, v and the flag are not, and a
        // null field prints as the word null, for instance name='null'.
        return "AnemomindBoat{" +
                "sails=" + sails +
                ", admins='" + admins + '\'' +
                ", readers=" + readers +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", invited=" + invited +
                ", v=" + v +
                ", length_unit='" + length_unit + '\'' +
                ", sail_number='" + sail_number + '\'' +
                ", type='" + type + '\'' +
                ", public_access=" + publicAccess +
                '}';
    }
}
