// Bring-up placeholder: DeviceApi comes into the build with its own issue.
package com.dravivia.doorbell.api;

public class DeviceApi {

    public static void syncDevice(String sn) {
    }

    public static void unbind(String sn) {
    }

    public static void bindPushToken(String token) {
    }

    public static void removePushToken(String token) {
    }

    public static void logout(ResponseCallback callback) {
    }
}
