package com.dravivia.doorbell.model;

import java.io.Serializable;

/**
 * One kind of device in the add-device menu, as the server's catalogue gives it: its name (which
 * is also its model), its pictures (the menu icon, the device, the setup animation), how it is set
 * up (bluetooth 1: over Bluetooth, else by Wi-Fi) and the hints the setup screens show.
 */
public class ChildNote implements Serializable {
    private String name;
    private String menuImg;
    private String staticImg;
    private String gifImg;
    private int bluetooth;
    private int isReset;
    private int isRedledDisplay = 1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The model is the kind's name. */
    public String getModel() {
        return name;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public void setMenuImg(String menuImg) {
        this.menuImg = menuImg;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

    /** The picture of the device. */
    public String getImageUrl() {
        return staticImg;
    }

    /** Same as getImageUrl. */
    public String getImagePath() {
        return staticImg;
    }

    public void setGifImg(String gifImg) {
        this.gifImg = gifImg;
    }

    /** The animation that shows how to put the device into setup. */
    public String getPairingImageUrl() {
        return gifImg;
    }

    public int getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(int bluetooth) {
        this.bluetooth = bluetooth;
    }

    /** Same as getBluetooth: 1 sets the device up over Bluetooth. */
    public int getPairingType() {
        return bluetooth;
    }

    public int getPairMode() {
        return bluetooth;
    }

    /** Same as getModel. */
    public String getDeviceModel() {
        return name;
    }

    public int getConfigType() {
        return bluetooth;
    }

    public void setConfigMode(int mode) {
        this.bluetooth = mode;
    }

    public int getIsReset() {
        return isReset;
    }

    public void setIsReset(int isReset) {
        this.isReset = isReset;
    }

    public int getIsRedledDisplay() {
        return isRedledDisplay;
    }

    public void setIsRedledDisplay(int isRedledDisplay) {
        this.isRedledDisplay = isRedledDisplay;
    }
}
