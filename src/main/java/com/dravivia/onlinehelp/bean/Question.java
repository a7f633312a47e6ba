/*
 * Holds one question chat's id, device details, title, content and type, and flattens them to a
 * Parcel so the question can travel as an Intent extra. writeToParcel and the Parcel constructor,
 * used through CREATOR, handle the fields in one fixed order: questionId, devFirmware, oem,
 * devName, deviceSN, appVersion, title, content, type.
 */
package com.dravivia.onlinehelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question chat (EXTRA_QUESTION): its id on the server, the device it is about and what the
 * user asked. The feedback chat uses the account's own id as its question id.
 */
public class Question implements Parcelable {
    /**
     * The chat presenters compare this id with the question_id of socket commands. They also use
     * it as a key in the phone's message store.
     */
    private int questionId;
    private String devFirmware;
    private String oem;
    private String devName;
    private String deviceSN;
    private String appVersion;
    private String title;
    private String content;
    private int type;

    /**
     * Leaves every string null and both ints 0 until the setters fill them in.
     */
    public Question() {
    }

    /**
     * Reads must follow writeToParcel exactly: one int, seven strings, then one int. Reordering
     * either side mixes up fields such as deviceSN and appVersion without any error.
     */
    protected Question(Parcel in) {
        questionId = in.readInt();
        devFirmware = in.readString();
        oem = in.readString();
        devName = in.readString();
        deviceSN = in.readString();
        appVersion = in.readString();
        title = in.readString();
        content = in.readString();
        type = in.readInt();
    }

    public int getQuestionId() { return questionId; }
    public void setQuestionId(int questionId) { this.questionId = questionId; }
    public String getDevFirmware() { return devFirmware; }
    public void setDevFirmware(String devFirmware) { this.devFirmware = devFirmware; }
    public String getOem() { return oem; }
    public void setOem(String oem) { this.oem = oem; }
    public String getDevName() { return devName; }
    public void setDevName(String devName) { this.devName = devName; }
    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /**
     * Null strings are written as null and read back as null, so a Question without a title comes
     * back with a null title.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeString(devFirmware);
        dest.writeString(oem);
        dest.writeString(devName);
        dest.writeString(deviceSN);
        dest.writeString(appVersion);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild the question when a screen reads it from its Intent.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
