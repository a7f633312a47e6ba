package com.dravivia.doorbell.util;

import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class FileUtils {

    /**
     * The language code the server and the help pages use: "cn" for Chinese, otherwise the
     * system's two-letter code ("en" when there is none).
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        if (language.isEmpty()) {
            return "en";
        }
        return language.equals("zh") ? "cn" : language;
    }

    /**
     * The value's four bytes, lowest first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
