package com.dravivia.doorbell.model;

import java.io.Serializable;

/**
 * A message the server attaches to the device list (a notice or an offer), shown as a banner on
 * the first device's card.
 */
public class Advertisement implements Serializable {
    private String title;
    private String text;
    private String image;
    private String jumpUrl;
    private String sn;
    private String extraText;
    private int type;
    private int clientCode;
    private int expiryDay;
    private int badge;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The banner's text. */
    public String getContent() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /** Where the message leads; a customer-service message (type 4) names its tab after '#'. */
    public String getJumpUrl() {
        return jumpUrl;
    }

    /** The device the message is about. */
    public String getDeviceId() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /** A second line under the banner; a banner with one is taller. */
    public String getExtraText() {
        return extraText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public void setExpiryDay(int expiryDay) {
        this.expiryDay = expiryDay;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
