package com.dravivia.doorbell.model;

/**
 * A device's unread event counts by kind, as the server's badge list gives them. Equal by serial.
 */
public class BadgeInfo {
    private String sn;
    private int total;
    private int[] counts;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int[] getCounts() {
        return counts;
    }

    public void setCounts(int[] counts) {
        this.counts = counts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BadgeInfo && sn != null && sn.equals(((BadgeInfo) o).sn);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
