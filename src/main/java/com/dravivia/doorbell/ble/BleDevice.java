package com.dravivia.doorbell.ble;

/**
 * A Bluetooth device a scan found: the name it advertises and its address.
 */
public class BleDevice {
    private final String name;
    private final String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
