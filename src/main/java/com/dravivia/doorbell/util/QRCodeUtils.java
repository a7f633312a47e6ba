/*
 * Turns a string into a square bitmap: zxing's QRCodeWriter encodes it into a bit matrix, and each
 * module is then copied row by row into an ARGB pixel array. The two other entry points only
 * forward to createQRCodeBitmap.
 */
package com.dravivia.doorbell.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes (zxing's encoder).
 */
public class QRCodeUtils {

    /** Same as createQRCodeBitmap. */
    public static Bitmap encodeQRCode(String content, int size) {
        return createQRCodeBitmap(content, size);
    }

    /** Same as createQRCodeBitmap. */
    public static Bitmap createQRCode(String content, int size) {
        return createQRCodeBitmap(content, size);
    }

    /** The text as a black-on-white QR code of size by size pixels, or null when it cannot be encoded. */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone one module
        // wide, so the code fills more of the bitmap.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The index is row-major while matrix.get takes x first: at size 200, the module
                // at x 5, y 2 lands at 2 * 200 + 5 = 405.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals size because each run of size entries in the array is exactly one
        // bitmap row.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
