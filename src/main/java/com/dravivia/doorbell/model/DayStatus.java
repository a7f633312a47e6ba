package com.dravivia.doorbell.model;

/**
 * One day of the history's day strip: the day ("yyyyMMdd"), how many recordings it has, and
 * whether it is highlighted (it has events the server flags).
 */
public class DayStatus {
    private String date;
    private int count;
    private boolean highlighted;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isAlert() {
        return highlighted;
    }

    public void setAlert(boolean alert) {
        this.highlighted = alert;
    }
}
