/*
 * Maps GATT UUID strings to readable names for log output. A static HashMap is filled once in the
 * static initializer, and lookup returns the mapped name or the caller's default. SERVICE in the
 * settings activity is taken from WIND_SERVICE.
 */
package com.valtarel.nmea;

import java.util.HashMap;

/**
 * Names of the GATT services and characteristics of the ultrasonic wind sensor, for logs.
 */
public class UltrasonicGattAttributes {

    /**
     * Keys are compared as exact strings, so they must match the lowercase form that
     * UUID.toString() produces.
     */
    private static final HashMap<String, String> attributes = new HashMap<>();

    public static final String WIND_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String WIND_DATA = "00002a39-0000-1000-8000-00805f9b34fb";
    public static final String DATA_RATE = "0000a002-0000-1000-8000-00805f9b34fb";
    public static final String COMPASS = "0000a003-0000-1000-8000-00805f9b34fb";
    public static final String WIND_ANGLE_OFFSET = "0000a007-0000-1000-8000-00805f9b34fb";
    /**
     * Not put into the map, so lookup returns the caller's default for it.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    static {
        attributes.put(WIND_SERVICE, "Wind Service");
        // These two entries have literal keys and no public constant.
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        attributes.put(WIND_DATA, "Wind Data");
        attributes.put(DATA_RATE, "Data Rate");
        attributes.put(COMPASS, "Compass");
        attributes.put(WIND_ANGLE_OFFSET, "Wind Angle Offset");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }

    private UltrasonicGattAttributes() {
    }

    /**
     * For example, lookup(WIND_DATA, "x") gives "Wind Data" and an unmapped UUID gives "x"; a null
     * uuid also gives the default.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
