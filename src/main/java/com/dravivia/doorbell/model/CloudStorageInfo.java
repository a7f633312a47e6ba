/*
 * Holds one cloud-storage plan as an immutable value: the constructor sets all five fields once
 * and the getters only return them, so CloudSaleInfo reuses it unchanged.
 */
package com.dravivia.doorbell.model;

/**
 * A cloud-storage plan as the app's plan table describes it.
 */
public class CloudStorageInfo {
    private final String name;
    private final String price;
    private final int cycleDays;
    private final int serviceDays;
    private final int discount;

    /**
     * No value is checked, and the price stays the string it was given.
     */
    public CloudStorageInfo(String name, String price, int cycleDays, int serviceDays, int discount) {
        this.name = name;
        this.price = price;
        this.cycleDays = cycleDays;
        this.serviceDays = serviceDays;
        this.discount = discount;
    }

    public String getName() { return name; }
    public String getPrice() { return price; }
    public int getCycleDays() { return cycleDays; }
    public int getServiceDays() { return serviceDays; }
    public int getDiscount() { return discount; }
}
