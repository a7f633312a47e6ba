package com.dravivia.doorbell.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted command connection's frames: a 4-byte big-endian length, then that many bytes of
 * AES/CBC (PKCS#5) cipher text of the JSON message. The server frames its messages the same way.
 */
public class MessageCodec {

    static final int HEADER = 4;

    /** The message, encrypted and framed, ready to write. */
    public static byte[] encrypt(String message, String key, String iv) {
        byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, message.getBytes(StandardCharsets.UTF_8), key, iv);
        return ByteBuffer.allocate(HEADER + cipherText.length).putInt(cipherText.length).put(cipherText).array();
    }

    /** The frame's cipher text, without its header. */
    public static byte[] unpack(byte[] frame) {
        return Arrays.copyOfRange(frame, HEADER, frame.length);
    }

    /** The message in the cipher text, or null when it does not decrypt. */
    public static String decrypt(byte[] cipherText, String key, String iv) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, cipherText, key, iv), StandardCharsets.UTF_8);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Splits received bytes into the whole frames they hold, followed by the bytes left over (an
     * incomplete frame, or an empty array) as the last element.
     */
    public static List<byte[]> splitFrames(byte[] data) {
        List<byte[]> frames = new ArrayList<>();
        int pos = 0;
        while (data.length - pos >= HEADER) {
            int length = ByteBuffer.wrap(data, pos, HEADER).getInt();
            if (length < 0 || data.length - pos - HEADER < length) {
                break;
            }
            frames.add(Arrays.copyOfRange(data, pos, pos + HEADER + length));
            pos += HEADER + length;
        }
        frames.add(Arrays.copyOfRange(data, pos, data.length));
        return frames;
    }

    private static byte[] crypt(int mode, byte[] input, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
