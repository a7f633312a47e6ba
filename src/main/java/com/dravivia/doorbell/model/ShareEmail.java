package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account a device is shared with: its email, since when (the server's "day"), and whether the
 * row is picked in the list.
 */
public class ShareEmail implements Parcelable {
    private String email;
    private String day;
    private boolean selected;

    public ShareEmail() {
    }

    protected ShareEmail(Parcel in) {
        email = in.readString();
        day = in.readString();
        selected = in.readByte() != 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /** The list's first line: the email. */
    public String getTitle() {
        return email;
    }

    /** The list's second line: since when it is shared. */
    public String getSubtitle() {
        return day;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Same as isSelected. */
    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(day);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareEmail> CREATOR = new Creator<ShareEmail>() {
        @Override
        public ShareEmail createFromParcel(Parcel in) {
            return new ShareEmail(in);
        }

        @Override
        public ShareEmail[] newArray(int size) {
            return new ShareEmail[size];
        }
    };
}
