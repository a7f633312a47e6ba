// Bring-up placeholder: Device comes into the build with its own issue.
package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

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

    public String getSn() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getModel() {
        return null;
    }

    public int getPanTilt() {
        return 0;
    }

    public int getTwoWayIntercom() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
