package com.dravivia.doorbell.model;

import java.io.Serializable;

/**
 * A recording kept in the cloud's object storage: where it is (region, bucket) and under which
 * role its storage credentials are issued.
 */
public class VideoFile implements Serializable {
    private String region;
    private String bucket;
    private int role;
    private String kind;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
