package com.dravivia.onlinehelp.bean;

/**
 * A cloud-storage plan the chat offers (cloud_storage_txt): its cycle and service days, the trial,
 * the store product and its price ("original|sale", or the first month's price).
 */
public class CloudStorage {
    private int cycleDays;
    private int serviceDay;
    private int trialDays;
    private int trial;
    private String productID;
    private String price;
    private String firstPrice;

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
