package com.dravivia.doorbell.model;

/**
 * What a recording was made for: a ring of the doorbell, motion (PIR), a look from the phone; All
 * stands for every kind in the lists' filter.
 */
public enum VideoType {
    All, Doorbell, PIR, Phone
}
