package com.dravivia.doorbell.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * A recording on a device's SD card, as the device lists it: its file
 * ("yyyyMMdd_HHmmss_x_A_T.mp4": the third part is 1 when the event was answered, A says whether
 * it has sound, T what it was made for), size, length in seconds and time, and what the list shows
 * of it (its cover on the phone, selection, playing). Two are the same recording when device and
 * file match.
 */
public class DoorbellEvent {
    private String deviceSn;
    private String fileName;
    private long size;
    /** Seconds. */
    private int duration;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String date;
    private VideoType videoType;
    private boolean audioEnabled;
    /** Where its cover is kept on the phone ("LiveHome" and the JPEG). */
    private String localPath;
    /** Its cover's name on the device ("yyyyMMdd_HHmmss.jpg"). */
    private String thumbName;
    private String bucket;
    private String endpoint;
    private DownloadState downloadState;
    private boolean selected;
    private boolean editable;
    private boolean current;
    private boolean thumbReady;

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The device names its recordings by their file. */
    public String getId() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Its length in seconds. */
    public int getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return date;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    public VideoType getType() {
        return videoType;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbPath() {
        return localPath;
    }

    public String getThumbnailPath() {
        return localPath;
    }

    public String getFilePath() {
        return localPath;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getObjectName() {
        return thumbName;
    }

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The recording on the player. */
    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isPlaying() {
        return current;
    }

    public void setThumbReady(boolean thumbReady) {
        this.thumbReady = thumbReady;
    }

    /** The third part of its name is 1 when the ring or motion was answered. */
    public boolean isAnswered() {
        String[] parts = fileName == null ? new String[0] : fileName.split("_");
        return parts.length > 2 && "1".equals(parts[2]);
    }

    /** Recorded today. */
    public boolean isNew() {
        return date != null && date.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    /** A recording with data can be played. */
    public boolean isPlayable() {
        return size > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoorbellEvent)) return false;
        DoorbellEvent other = (DoorbellEvent) o;
        return Objects.equals(deviceSn, other.deviceSn) && Objects.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceSn, fileName);
    }
}
