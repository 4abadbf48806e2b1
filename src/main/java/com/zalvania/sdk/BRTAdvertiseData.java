/*
 * Holds the uuid, major and minor to advertise, in final fields set once by the constructor and
 * read through getters.
 */
package com.zalvania.sdk;

/**
 * The iBeacon identity to advertise.
 */
public class BRTAdvertiseData {

    private final String uuid;
    private final int major;
    private final int minor;

    public BRTAdvertiseData(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
