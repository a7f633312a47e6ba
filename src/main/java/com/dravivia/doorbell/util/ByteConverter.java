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

    /** Four bytes from {@code offset} as an int, big-endian (the most significant first). */
    public static int toInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
