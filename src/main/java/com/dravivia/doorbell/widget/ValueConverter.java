package com.dravivia.doorbell.widget;

/**
 * Turns a light reading of the device (its "bulb_sensor" and "light_leve" properties) into a
 * position on the light seek bars of the motion pages: the device counts in tenths of a step.
 */
public class ValueConverter {

    public static double convert(Float deviceValue) {
        return deviceValue / 10.0;
    }
}
