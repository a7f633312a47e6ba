// Bring-up placeholder: Device comes into the build with its own issue.
package com.dravivia.doorbell.model;

public class Device {

    public boolean isPending() {
        return false;
    }

    public boolean isBound() {
        return false;
    }

    public String getSerial() {
        return null;
    }

    public String getId() {
        return null;
    }
}
