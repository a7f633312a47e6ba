package com.dravivia.doorbell.model;

/**
 * How far a recording's cover has come to the phone. A recording whose cover is not on the phone
 * yet has no state (null).
 */
public enum DownloadState {
    Downloaded
}
