// Stand-in cloud (test side, never in the app): one recording a device keeps in the cloud.
package standin.cloud;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A device's recording in the cloud: when and why it was made, its file and cover in the object
 * store, how long it is, the key its frames are encrypted with, whether it was answered, and
 * whether it has passed the days the device's plan keeps.
 */
public class Clip {
    static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    public final String sn;
    public final LocalDateTime time;
    /** "ring", "pir" or "wifi" (looked at from the phone). */
    public final String type;
    /** The object of the clip: "<sn>/<yyyyMMdd>/<yyyyMMddHHmmss>.ts2" (.js2 for a JPEG device). */
    public final String fileName;
    public final long durationMillis;
    public final String pk;
    public int accept;
    public boolean expired;
    /** Listed to an app already (the device list counts the others as unread events). */
    boolean fetched;

    Clip(String sn, LocalDateTime time, String type, boolean jpeg, long durationMillis, String pk) {
        this.sn = sn;
        this.time = time;
        this.type = type;
        this.fileName = sn + "/" + DAY.format(time) + "/" + NAME.format(time) + (jpeg ? ".js2" : ".ts2");
        this.durationMillis = durationMillis;
        this.pk = pk;
    }

    /** The cover's object: the clip's name with ".jpg", as the app asks for it. */
    public String coverName() {
        return fileName.substring(0, fileName.lastIndexOf('.')) + ".jpg";
    }

    String day() {
        return DAY.format(time);
    }
}
