package com.dravivia.doorbell.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the failed server requests in the app's log file (files dir + ServerConfig.logDir), which
 * the Me tab uploads for support.
 */
public class LogHelper {

    static final String LOG_FILE = "log-xxx.log";

    /** Set while the log file is being uploaded: nothing is written then. */
    public static volatile boolean paused = false;

    public static String buildLog(String url, int code, String body) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return time + " " + url + " code=" + code + " " + body;
    }

    public static synchronized void save(Context context, String line) {
        if (paused) {
            return;
        }
        File dir = new File(context.getFilesDir().getPath() + ServerConfig.logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Logger.log("LogHelper", e.getMessage());
        }
    }
}
