package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One of the account's devices, as the server lists it and the command socket updates it. Two
 * devices are the same device when their serials are equal; the serial is read under several
 * names (sn, serial, id).
 */
public class Device implements Parcelable {

    private String sn;
    private String name;
    private String model;
    /** Online state as the command socket reports it: 1 online, 0 offline. */
    private int state;
    private int mode;
    private int deviceType;
    private int category;
    /** Which events are pushed: 0 none, 1 ring only, 2 motion only, 3 both. */
    private int pushMode;
    private int forceUpgrade;
    private int panTilt;
    private int twoWayIntercom;
    /** The device has settings waiting to be synced to it. */
    private boolean pending;
    /** The device is bound to this account. */
    private boolean bound;

    public Device() {
    }

    private Device(Parcel in) {
        try {
            for (Field f : parcelFields()) {
                f.set(this, in.readValue(Device.class.getClassLoader()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSerial() {
        return sn;
    }

    public String getId() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPushMode() {
        return pushMode;
    }

    public void setPushMode(int pushMode) {
        this.pushMode = pushMode;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public int getPanTilt() {
        return panTilt;
    }

    public void setPanTilt(int panTilt) {
        this.panTilt = panTilt;
    }

    public int getTwoWayIntercom() {
        return twoWayIntercom;
    }

    public void setTwoWayIntercom(int twoWayIntercom) {
        this.twoWayIntercom = twoWayIntercom;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        String other = ((Device) o).sn;
        return sn == null ? other == null : sn.equals(other);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The device goes into a parcel whole: every field it holds, in the order of their names. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field f : parcelFields()) {
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> parcelFields() {
        List<Field> fields = new ArrayList<>();
        for (Field f : Device.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        fields.sort(Comparator.comparing(Field::getName));
        return fields;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
