package com.dravivia.doorbell.model;

/**
 * What a redeem card gives, as the server describes it: the product's name, whether the card was
 * redeemed, and its picture before and after.
 */
public class CardInfo {
    private String name;
    private boolean redeemed;
    private String imageUrl;
    private String redeemedImageUrl;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isRedeemed() { return redeemed; }
    public void setRedeemed(boolean redeemed) { this.redeemed = redeemed; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getRedeemedImageUrl() { return redeemedImageUrl; }
    public void setRedeemedImageUrl(String redeemedImageUrl) { this.redeemedImageUrl = redeemedImageUrl; }
}
