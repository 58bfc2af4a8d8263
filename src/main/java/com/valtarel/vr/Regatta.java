/*
 * Mutable holder for a regatta's name, address and polar name. The constructor sets nothing, so
 * each field stays null until its setter is called.
 */
package com.valtarel.vr;

public class Regatta {
    private String tag = Regatta.class.getSimpleName();

    public Regatta() {

    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPolar_name() {
        return polar_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPolar_name(String polar_name) {
        this.polar_name = polar_name;
    }

    private String name;
    private String address;
    private String polar_name;
}
