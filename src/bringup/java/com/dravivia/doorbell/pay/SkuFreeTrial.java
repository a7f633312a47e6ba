// Bring-up placeholder: SkuFreeTrial comes into the build with its own issue.
package com.dravivia.doorbell.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class SkuFreeTrial implements Parcelable {
    public void setSku(String sku) {
    }

    public void setName(String name) {
    }

    public void setTrialDays(int trialDays) {
    }

    public void setQuantity(int quantity) {
    }

    public void setCycleDays(int cycleDays) {
    }

    public void setSubscriptionId(String subscriptionId) {
    }

    public void setPeriod(String period) {
    }

    public void setLeftDays(int leftDays) {
    }

    public void setDaysUsed(int daysUsed) {
    }

    public void setMaxCount(int maxCount) {
    }

    public void setOrderId(String orderId) {
    }

    public void setSortOrder(int sortOrder) {
    }

    public void setPosition(int position) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
