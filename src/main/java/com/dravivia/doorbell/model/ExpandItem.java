package com.dravivia.doorbell.model;

import java.io.Serializable;

/**
 * The offer a device card may carry under its picture: its kind (1 and 3 loop-recording plans,
 * 2 a trial, 4 a travel offer) and the plan's data.
 */
public class ExpandItem implements Serializable {
    private int event;
    private ExpandItemData data;

    public int getType() {
        return event;
    }

    /** Same as getType: the kind of offer, sent with the product query. */
    public int getItemType() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public ExpandItemData getData() {
        return data;
    }

    public void setData(ExpandItemData data) {
        this.data = data;
    }

    public static class ExpandItemData implements Serializable {
        private int discount;
        private String currency = "";
        private String cloudProductId;
        private String price = "";
        private int cycleDays;
        private int jumpType;
        private String content = "";
        private String jumpUrl;

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        /** The unit shown after the plan's name. */
        public String getPlanUnit() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCloudProductId() {
            return cloudProductId;
        }

        /** The kind of plan the offer opens (the offer's jump type), sent with the product query. */
        public int getCloudType() {
            return jumpType;
        }

        public void setCloudProductId(String cloudProductId) {
            this.cloudProductId = cloudProductId;
        }

        public String getTrialPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /** The plan's recording days. */
        public int getDays() {
            return cycleDays;
        }

        public void setCycleDays(int cycleDays) {
            this.cycleDays = cycleDays;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public String getPlanName() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }
}
