/*
 * Holds one cloud or uploaded recording as a bag of fields, many of which can be reached under
 * several getter and setter names that read and write one shared field, so setting any alias
 * changes what every other alias returns. Identity rests on the device serial and the file name
 * alone; the rest is what the lists show and what the screens toggle. The object crosses screens
 * as a Parcelable: writeToParcel and the Parcel constructor walk the same fields in the same
 * order, and they write markers for a null date or enum so that these read back as null.
 */
package com.dravivia.doorbell.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * A recording kept in the cloud's object storage (a clip of the history lists, or a file an
 * SD-card device uploaded): where it is (endpoint, bucket, object), under which role its storage
 * credentials are issued, when it was recorded and what the lists show of it. Two are the same
 * clip when device and file name match. It travels in intents (the clip picked for customer
 * service comes back under "msg").
 */
public class VideoFile implements Parcelable {
    private String deviceSn;
    private String deviceName;
    /**
     * With deviceSn, this is all that equals and hashCode look at, so changing either one while
     * the object is held in a hash set or is a map key leaves it filed under its old hash.
     */
    private String fileName;
    private String objectKey;
    /**
     * The region and endpoint accessors share this field, so setEndpoint overwrites the region.
     */
    private String region;
    private String bucket;
    /** The storage role its credentials are issued under (ossFromId, channel). */
    private int role;
    private String kind;
    private String pk;
    private String sessionToken;
    private long size;
    /** Milliseconds. */
    private long duration;
    /**
     * The parsed form of the time. Only setDate(String) keeps it in step with dateTime;
     * setDateTime and setDateStr change only the text.
     */
    private Date date;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String dateTime;
    /** "HH:mm". */
    private String timeText;
    private VideoType videoType;
    private boolean expired;
    /**
     * isDownloadable also answers from this flag.
     */
    private boolean vip;
    /** 1 when the ring or motion was answered. */
    private int accept;
    /**
     * setOwner and setCloudEnabled both write it, and isPlayable and isDeletable both read it.
     */
    private boolean owner;
    /**
     * Kept apart from checked, so selecting a row does not tick it; each flag has its own slot in
     * the parcel.
     */
    private boolean selected;
    private boolean checked;
    private boolean editMode;
    private boolean playing;
    private boolean downloaded;
    private boolean locked;
    private DownloadState downloadState;
    /** Percent of the clip downloaded. */
    private int progress;
    /** Where its cover is kept ("LiveHome" and the JPEG). */
    private String thumbPath;

    public VideoFile() {
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    /** A device's transfer is cancelled by its serial. */
    public String getDownloadId() {
        // Every clip of one device returns the same id here.
        return deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** A row's title is its device's name. */
    public String getTitle() {
        return deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getFileKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** The object store's address; the region's endpoint. */
    public String getEndpoint() {
        return region;
    }

    public void setEndpoint(String endpoint) {
        this.region = endpoint;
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

    /**
     * fileId, ossFromId, channel and source are all the role field: setting any one changes what
     * all of their getters return.
     */
    public int getFileId() {
        return role;
    }

    public void setFileId(int fileId) {
        this.role = fileId;
    }

    public int getOssFromId() {
        return role;
    }

    public void setOssFromId(int ossFromId) {
        this.role = ossFromId;
    }

    public int getChannel() {
        return role;
    }

    public void setSource(int source) {
        this.role = source;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /** The key the clip's frames are encrypted with. */
    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPKey() {
        return pk;
    }

    public void setPKey(String pk) {
        this.pk = pk;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Length is the byte size under another name, not the duration, which is in milliseconds.
     */
    public long getLength() {
        return size;
    }

    public void setLength(long length) {
        this.size = length;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** A time written "yyyy-MM-dd HH:mm:ss", as an SD-card recording gives it. */
    public void setDate(String dateTime) {
        // The text is kept as given even when it fails to parse, so getDateTime still returns it
        // while getDate is null.
        this.dateTime = dateTime;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as minute 61
            // rolls over into the next hour instead of failing.
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            // A null string makes parse throw NullPointerException, and text that does not fit the
            // pattern throws ParseException; in both cases the date is left null.
            this.date = null;
        }
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Changes only the text; date keeps whatever value it had.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDateStr(String dateStr) {
        this.dateTime = dateStr;
    }

    public String getFileTime() {
        return dateTime;
    }

    public String getTimeText() {
        return timeText;
    }

    /**
     * setTimeStr and setTime both fill timeText, which is separate from dateTime.
     */
    public void setTimeStr(String timeStr) {
        this.timeText = timeStr;
    }

    public void setTime(String time) {
        this.timeText = time;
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

    public void setType(VideoType type) {
        this.videoType = type;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /** The device's cloud plan lets the user keep the clip. */
    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Reads the same flag as isVip.
     */
    public boolean isDownloadable() {
        return vip;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    /** 1 when the event was answered, as the server's "accept" gives it. */
    public int getState() {
        return accept;
    }

    /** The account owns the device, so it may play its clips to the end and delete them. */
    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Writes the same flag as setOwner.
     */
    public void setCloudEnabled(boolean owner) {
        this.owner = owner;
    }

    public boolean isPlayable() {
        return owner;
    }

    public boolean isDeletable() {
        return owner;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * setEditable and setEditMode write one field, which isEditMode reads.
     */
    public void setEditable(boolean editable) {
        this.editMode = editable;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** A copy was saved to the phone's gallery. */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Writes the same flag as setDownloaded.
     */
    public void setSaved(boolean saved) {
        this.downloaded = saved;
    }

    public boolean isLocked() {
        return locked;
    }

    /** Downloaded once its cover is on the phone; null before. */
    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The same percent as getProgress.
     */
    public int getDownloadProgress() {
        return progress;
    }

    public void setDownloadProgress(int progress) {
        this.progress = progress;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getCoverPath() {
        return thumbPath;
    }

    public void setCoverPath(String coverPath) {
        this.thumbPath = coverPath;
    }

    /**
     * getThumbPath, getCoverPath, getThumbnailPath and getLocalPath all return thumbPath.
     */
    public String getThumbnailPath() {
        return thumbPath;
    }

    public String getLocalPath() {
        return thumbPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFile)) return false;
        VideoFile other = (VideoFile) o;
        // Two clips whose serial and file name are both null compare equal, because
        // Objects.equals(null, null) is true.
        return Objects.equals(deviceSn, other.deviceSn) && Objects.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so clips that are equal land in the
        // same bucket.
        return Objects.hash(deviceSn, fileName);
    }

    /**
     * Reads must follow writeToParcel field for field; one skipped value or wrong type shifts
     * every later read.
     */
    protected VideoFile(Parcel in) {
        deviceSn = in.readString();
        deviceName = in.readString();
        fileName = in.readString();
        objectKey = in.readString();
        region = in.readString();
        bucket = in.readString();
        role = in.readInt();
        kind = in.readString();
        pk = in.readString();
        sessionToken = in.readString();
        size = in.readLong();
        duration = in.readLong();
        long time = in.readLong();
        // Long.MIN_VALUE is the marker for a missing date.
        date = time == Long.MIN_VALUE ? null : new Date(time);
        dateTime = in.readString();
        timeText = in.readString();
        int type = in.readInt();
        // -1 marks no type; any other value indexes values(), so the writer and the reader must
        // share the enum's declaration order.
        videoType = type < 0 ? null : VideoType.values()[type];
        expired = in.readInt() != 0;
        vip = in.readInt() != 0;
        accept = in.readInt();
        owner = in.readInt() != 0;
        selected = in.readInt() != 0;
        checked = in.readInt() != 0;
        editMode = in.readInt() != 0;
        playing = in.readInt() != 0;
        downloaded = in.readInt() != 0;
        locked = in.readInt() != 0;
        int state = in.readInt();
        // -1 means the cover has not reached the phone yet.
        downloadState = state < 0 ? null : DownloadState.values()[state];
        progress = in.readInt();
        thumbPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSn);
        dest.writeString(deviceName);
        dest.writeString(fileName);
        dest.writeString(objectKey);
        dest.writeString(region);
        dest.writeString(bucket);
        dest.writeInt(role);
        dest.writeString(kind);
        dest.writeString(pk);
        dest.writeString(sessionToken);
        dest.writeLong(size);
        dest.writeLong(duration);
        // The same Long.MIN_VALUE marker that the constructor checks for.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        dest.writeString(dateTime);
        dest.writeString(timeText);
        dest.writeInt(videoType == null ? -1 : videoType.ordinal());
        dest.writeInt(expired ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(accept);
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(editMode ? 1 : 0);
        dest.writeInt(playing ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(downloadState == null ? -1 : downloadState.ordinal());
        dest.writeInt(progress);
        dest.writeString(thumbPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel unpacking looks up this static CREATOR to rebuild the object and its
     * arrays.
     */
    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
