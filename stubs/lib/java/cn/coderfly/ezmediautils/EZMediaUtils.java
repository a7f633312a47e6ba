// Stand-in for the media utilities SDK (cn.coderfly.ezmediautils, whose native codecs no registry
// serves): it turns a JPEG frame into a picture and decrypts the AES-encrypted head of a frame.
// H.264/H.265 frames are not decoded.
package cn.coderfly.ezmediautils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EZMediaUtils {

    /** A still picture of one encoded frame; null unless the frame is a JPEG. */
    public static Bitmap decodeFrameWithData(byte[] frame) {
        return decodeJpeg(frame);
    }

    /** A still picture of one encoded frame; null unless the frame is a JPEG. */
    public static Bitmap decodeH265FrameWithData(byte[] frame) {
        return decodeJpeg(frame);
    }

    /**
     * A copy of data whose first len bytes (a multiple of 16) are decrypted with AES/ECB/NoPadding,
     * the key being pk's UTF-8 bytes zero padded or cut to 16; the rest is copied as it is.
     */
    public static byte[] decryptAESData(byte[] data, String pk, int len) {
        if (data == null) return null;
        byte[] out = data.clone();
        int n = Math.min(Math.max(len, 0), data.length);
        n -= n % 16;
        if (n == 0) return out;
        byte[] key = new byte[16];
        if (pk != null) {
            byte[] pkBytes = pk.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(pkBytes, 0, key, 0, Math.min(pkBytes.length, key.length));
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            cipher.doFinal(data, 0, n, out, 0);
        } catch (GeneralSecurityException e) {
            return data.clone();
        }
        return out;
    }

    private static Bitmap decodeJpeg(byte[] frame) {
        if (frame == null || frame.length < 2) return null;
        if ((frame[0] & 0xff) == 0xff && (frame[1] & 0xff) == 0xd8) {
            return BitmapFactory.decodeByteArray(frame, 0, frame.length);
        }
        // An H.264/H.265 frame needs the SDK's native decoder, which is not rebuilt: no picture.
        return null;
    }
}
