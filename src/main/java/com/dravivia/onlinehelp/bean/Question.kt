package com.dravivia.onlinehelp.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A question chat (EXTRA_QUESTION): its id on the server, the device it is about and what the
 * user asked. The feedback chat uses the account's own id as its question id.
 */
class Question() : Parcelable {
    var questionId: Int = 0
    var devFirmware: String? = null
    var oem: String? = null
    var devName: String? = null
    var deviceSN: String? = null
    var appVersion: String? = null
    var title: String? = null
    var content: String? = null
    var type: Int = 0

    constructor(parcel: Parcel) : this() {
        questionId = parcel.readInt()
        devFirmware = parcel.readString()
        oem = parcel.readString()
        devName = parcel.readString()
        deviceSN = parcel.readString()
        appVersion = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionId)
        parcel.writeString(devFirmware)
        parcel.writeString(oem)
        parcel.writeString(devName)
        parcel.writeString(deviceSN)
        parcel.writeString(appVersion)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question = Question(parcel)
        override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
    }
}
