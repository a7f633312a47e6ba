// Bring-up placeholder: CommandSocket comes into the build with its own issue.
package com.dravivia.doorbell.api;

import android.content.Context;

public class CommandSocket {
    public static String host;
    public static int plainPort;
    public static int securePort;
    public static boolean connected;
    public long lastHeartbeatTime;

    public static CommandSocket getInstance() {
        return new CommandSocket();
    }

    public void setContext(Context context) {
    }

    public void startConnect(String from) {
    }

    public void stopHeartbeat() {
    }

    public void close() {
    }
}
