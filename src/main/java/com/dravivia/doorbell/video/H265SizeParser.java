package com.dravivia.doorbell.video;

/**
 * Reads the picture size of an H.265 stream from the sequence parameter set (NAL type 33) in an
 * Annex-B byte stream.
 */
public class H265SizeParser {

    private static final int NAL_SPS = 33;

    /** Same as {@link #parseSize(byte[])}. */
    public static int[] parse(byte[] annexB) {
        return parseSize(annexB);
    }

    /**
     * {@code {width, height}} in pixels after the conformance window of the first SPS in
     * {@code annexB} that can be parsed, or null when there is none.
     */
    public static int[] parseSize(byte[] annexB) {
        if (annexB == null) {
            return null;
        }
        int i = 0;
        while (i + 3 <= annexB.length) {
            if (annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1) {
                int start = i + 3;
                int end = nalEnd(annexB, start);
                if (start + 1 < end && ((annexB[start] >> 1) & 0x3F) == NAL_SPS) {
                    int[] size = parseSps(unescape(annexB, start + 2, end));
                    if (size != null) {
                        return size;
                    }
                }
                i = end;
            } else {
                i++;
            }
        }
        return null;
    }

    /** Where the NAL unit starting at {@code from} ends: at the next 00 00 00 or 00 00 01. */
    private static int nalEnd(byte[] b, int from) {
        for (int i = from; i + 2 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && (b[i + 2] == 0 || b[i + 2] == 1)) {
                return i;
            }
        }
        return b.length;
    }

    /** The bytes {@code [from, to)} with the emulation-prevention bytes (00 00 03) removed. */
    private static byte[] unescape(byte[] b, int from, int to) {
        byte[] out = new byte[to - from];
        int n = 0;
        int zeros = 0;
        for (int i = from; i < to; i++) {
            if (zeros >= 2 && b[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = b[i] == 0 ? zeros + 1 : 0;
            out[n++] = b[i];
        }
        byte[] rbsp = new byte[n];
        System.arraycopy(out, 0, rbsp, 0, n);
        return rbsp;
    }

    /** Parses an SPS payload (after the two NAL header bytes); null when it is cut short or odd. */
    private static int[] parseSps(byte[] rbsp) {
        try {
            BitReader r = new BitReader(rbsp);
            r.skipBits(4); // sps_video_parameter_set_id
            int maxSubLayersMinus1 = r.readBits(3);
            r.skipBits(1); // sps_temporal_id_nesting_flag
            skipProfileTierLevel(r, maxSubLayersMinus1);
            r.readUe(); // sps_seq_parameter_set_id
            int chromaFormatIdc = r.readUe();
            boolean separateColourPlane = false;
            if (chromaFormatIdc == 3) {
                separateColourPlane = r.readBit() == 1;
            }
            int width = r.readUe(); // pic_width_in_luma_samples
            int height = r.readUe(); // pic_height_in_luma_samples
            if (r.readBit() == 1) { // conformance_window_flag
                int left = r.readUe();
                int right = r.readUe();
                int top = r.readUe();
                int bottom = r.readUe();
                int subWidthC = 1;
                int subHeightC = 1;
                if (!separateColourPlane && (chromaFormatIdc == 1 || chromaFormatIdc == 2)) {
                    subWidthC = 2;
                    subHeightC = chromaFormatIdc == 1 ? 2 : 1;
                }
                width -= subWidthC * (left + right);
                height -= subHeightC * (top + bottom);
            }
            if (width <= 0 || height <= 0) {
                return null;
            }
            return new int[]{width, height};
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** Reads past profile_tier_level(1, maxSubLayersMinus1). */
    private static void skipProfileTierLevel(BitReader r, int maxSubLayersMinus1) {
        // general_profile_space .. general_inbld_flag: 88 bits, then general_level_idc
        r.skipBits(88);
        r.skipBits(8);
        boolean[] profilePresent = new boolean[maxSubLayersMinus1];
        boolean[] levelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            profilePresent[i] = r.readBit() == 1;
            levelPresent[i] = r.readBit() == 1;
        }
        if (maxSubLayersMinus1 > 0) {
            for (int i = maxSubLayersMinus1; i < 8; i++) {
                r.skipBits(2); // reserved_zero_2bits
            }
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (profilePresent[i]) {
                r.skipBits(88);
            }
            if (levelPresent[i]) {
                r.skipBits(8);
            }
        }
    }

    /** Reads bits most significant first; throws IllegalStateException past the end. */
    private static class BitReader {
        private final byte[] data;
        private int pos;

        BitReader(byte[] data) {
            this.data = data;
        }

        int readBit() {
            if (pos >= data.length * 8) {
                throw new IllegalStateException("end of data");
            }
            int bit = (data[pos >> 3] >> (7 - (pos & 7))) & 1;
            pos++;
            return bit;
        }

        int readBits(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                value = (value << 1) | readBit();
            }
            return value;
        }

        void skipBits(int n) {
            if (pos + n > data.length * 8) {
                throw new IllegalStateException("end of data");
            }
            pos += n;
        }

        /** Unsigned Exp-Golomb code. */
        int readUe() {
            int zeros = 0;
            while (readBit() == 0) {
                zeros++;
                if (zeros > 30) {
                    throw new IllegalStateException("bad Exp-Golomb code");
                }
            }
            return (1 << zeros) - 1 + readBits(zeros);
        }
    }
}
