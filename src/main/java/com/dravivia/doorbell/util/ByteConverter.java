package com.dravivia.doorbell.util;

/**
 * Byte conversions for the device commands.
 */
public class ByteConverter {

    /**
     * The lowest {@code length} bytes of {@code value}, big-endian (the most significant of them
     * first).
     */
    public static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int shift = 8 * (length - 1 - i);
            bytes[i] = shift < 32 ? (byte) (value >>> shift) : 0;
        }
        return bytes;
    }
}
