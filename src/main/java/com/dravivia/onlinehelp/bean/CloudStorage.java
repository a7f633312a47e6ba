/*
 * Holds one cloud-storage plan in four int fields and three string fields, and flattens it to a
 * Parcel so it can pass between Android components. writeToParcel writes the fields, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order: cycleDays,
 * serviceDay, trialDays, trial, productID, price, firstPrice.
 */
package com.dravivia.onlinehelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-storage plan offered in the support chat or the web page: its cycle and service days,
 * trial, store product id and price ("new|old" when discounted, firstPrice for the first month).
 * Handed to the purchase screen as the "cloudStorage" extra.
 */
public class CloudStorage implements Parcelable {
    private int cycleDays;
    private int serviceDay;
    private int trialDays;
    private int trial;
    /**
     * The strings start empty on a new object, but a setter or the parcel can still put null in
     * them.
     */
    private String productID = "";
    private String price = "";
    private String firstPrice = "";

    public CloudStorage() {
    }

    /**
     * The reads must match writeToParcel one for one: four ints, then three strings. A swapped or
     * added field shifts every value after it.
     */
    protected CloudStorage(Parcel in) {
        cycleDays = in.readInt();
        serviceDay = in.readInt();
        trialDays = in.readInt();
        trial = in.readInt();
        productID = in.readString();
        price = in.readString();
        firstPrice = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild the plan from a Parcel, for example when the purchase
     * screen reads its extra.
     */
    public static final Creator<CloudStorage> CREATOR = new Creator<CloudStorage>() {
        @Override
        public CloudStorage createFromParcel(Parcel in) {
            return new CloudStorage(in);
        }

        @Override
        public CloudStorage[] newArray(int size) {
            return new CloudStorage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. A new field must go into both
        // methods at the same position.
        dest.writeInt(cycleDays);
        dest.writeInt(serviceDay);
        dest.writeInt(trialDays);
        dest.writeInt(trial);
        dest.writeString(productID);
        dest.writeString(price);
        dest.writeString(firstPrice);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public int getCycleDays() { return cycleDays; }
    public void setCycleDays(int cycleDays) { this.cycleDays = cycleDays; }
    public int getServiceDay() { return serviceDay; }
    public void setServiceDay(int serviceDay) { this.serviceDay = serviceDay; }
    public int getTrialDays() { return trialDays; }
    public void setTrialDays(int trialDays) { this.trialDays = trialDays; }
    public int getTrial() { return trial; }
    public void setTrial(int trial) { this.trial = trial; }
    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getFirstPrice() { return firstPrice; }
    public void setFirstPrice(String firstPrice) { this.firstPrice = firstPrice; }
}
