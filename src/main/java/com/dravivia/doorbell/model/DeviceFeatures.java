package com.dravivia.doorbell.model;

/**
 * What a kind of device can do, from the app's own table (keyed by product type and model): its
 * capability flags in the order of the table's columns. Flag J is the motion (PIR) sensor.
 */
public class DeviceFeatures {
    private final boolean[] flags = new boolean[12];

    public DeviceFeatures(boolean... columns) {
        System.arraycopy(columns, 0, flags, 0, Math.min(columns.length, flags.length));
    }

    public boolean getFeatureA() { return flags[0]; }
    public boolean getFeatureB() { return flags[1]; }
    public boolean getFeatureC() { return flags[2]; }
    public boolean getFeatureD() { return flags[3]; }
    public boolean getFeatureE() { return flags[4]; }
    public boolean getFeatureF() { return flags[5]; }
    public boolean getFeatureH() { return flags[7]; }
    public boolean getFeatureI() { return flags[8]; }
    public boolean getFeatureJ() { return flags[9]; }
    public boolean getFeatureK() { return flags[10]; }
    public boolean getFeatureL() { return flags[11]; }
}
