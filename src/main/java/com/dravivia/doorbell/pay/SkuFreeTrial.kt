/*
 * Parcelable model for a trial plan, so it can be carried in a Parcel between components. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. Equality and hashing use subscriptionId only.
 */
package com.dravivia.doorbell.pay

import android.os.Parcel
import android.os.Parcelable

class SkuFreeTrial() : Parcelable {
    var sku = ""
    var name = ""
    var trialDays = 0
    var cycleDays = 0
    var subscriptionId = ""
    var period: String = ""
    var leftDays = 0
    var daysUsed = 0
    var maxCount = 1
    var quantity = 0
    var position = 0
    var orderId: String = ""
    var sortOrder = 0

    /**
     * Reads follow writeToParcel's order rather than the declaration order: sortOrder is read
     * before position. A null string read from the parcel becomes the text "null" through
     * toString.
     */
    constructor(parcel: Parcel) : this() {
        sku = parcel.readString().toString()
        name = parcel.readString().toString()
        trialDays = parcel.readInt()
        cycleDays = parcel.readInt()
        subscriptionId = parcel.readString().toString()
        period = parcel.readString().toString()
        leftDays = parcel.readInt()
        daysUsed = parcel.readInt()
        maxCount = parcel.readInt()
        quantity = parcel.readInt()
        orderId = parcel.readString().toString()
        sortOrder = parcel.readInt()
        position = parcel.readInt()
    }

    /**
     * Equal when the class matches exactly and subscriptionId is the same; all other fields are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val that = other as SkuFreeTrial
        if (subscriptionId != that.subscriptionId) return false
        return true
    }

    override fun hashCode(): Int {
        return subscriptionId.hashCode()
    }

    /**
     * Any field added here must also be read at the same position in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sku)
        parcel.writeString(name)
        parcel.writeInt(trialDays)
        parcel.writeInt(cycleDays)
        parcel.writeString(subscriptionId)
        parcel.writeString(period)
        parcel.writeInt(leftDays)
        parcel.writeInt(daysUsed)
        parcel.writeInt(maxCount)
        parcel.writeInt(quantity)
        parcel.writeString(orderId)
        parcel.writeInt(sortOrder)
        parcel.writeInt(position)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SkuFreeTrial> {
        override fun createFromParcel(parcel: Parcel): SkuFreeTrial {
            return SkuFreeTrial(parcel)
        }

        /**
         * Returns an array of nulls that the Parcel code fills in.
         */
        override fun newArray(size: Int): Array<SkuFreeTrial?> {
            return arrayOfNulls(size)
        }
    }
}

/** The same trial plan under the name other callers use. */
typealias EkenSkuFreeTrial = SkuFreeTrial
