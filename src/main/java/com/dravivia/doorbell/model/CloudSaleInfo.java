package com.dravivia.doorbell.model;

/**
 * A cloud-storage offer card (a plan sold at a discount) from the app's plan table.
 */
public class CloudSaleInfo extends CloudStorageInfo {
    public CloudSaleInfo(String name, String price, int cycleDays, int serviceDays, int discount) {
        super(name, price, cycleDays, serviceDays, discount);
    }
}
