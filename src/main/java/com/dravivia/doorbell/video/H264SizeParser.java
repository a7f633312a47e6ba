package com.dravivia.doorbell.video;

/**
 * Reads the picture size of an H.264 stream from the sequence parameter set (NAL type 7) in an
 * Annex-B byte stream.
 */
public class H264SizeParser {

    private static final int NAL_SPS = 7;

    /** Same as {@link #parseSize(byte[])}. */
    public static int[] parse(byte[] annexB) {
        return parseSize(annexB);
    }

    /**
     * {@code {width, height}} in pixels after the frame cropping of the first SPS in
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
                if (start < end && (annexB[start] & 0x1F) == NAL_SPS) {
                    int[] size = parseSps(unescape(annexB, start + 1, end));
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

    /** Parses an SPS payload (after the NAL header byte); null when it is cut short or odd. */
    private static int[] parseSps(byte[] rbsp) {
        try {
            BitReader r = new BitReader(rbsp);
            int profileIdc = r.readBits(8);
            r.skipBits(8); // constraint_set flags and reserved bits
            r.skipBits(8); // level_idc
            r.readUe(); // seq_parameter_set_id

            int chromaFormatIdc = 1;
            boolean separateColourPlane = false;
            if (hasChromaInfo(profileIdc)) {
                chromaFormatIdc = r.readUe();
                if (chromaFormatIdc == 3) {
                    separateColourPlane = r.readBit() == 1;
                }
                r.readUe(); // bit_depth_luma_minus8
                r.readUe(); // bit_depth_chroma_minus8
                r.readBit(); // qpprime_y_zero_transform_bypass_flag
                if (r.readBit() == 1) { // seq_scaling_matrix_present_flag
                    int lists = chromaFormatIdc != 3 ? 8 : 12;
                    for (int i = 0; i < lists; i++) {
                        if (r.readBit() == 1) {
                            skipScalingList(r, i < 6 ? 16 : 64);
                        }
                    }
                }
            }

            r.readUe(); // log2_max_frame_num_minus4
            int picOrderCntType = r.readUe();
            if (picOrderCntType == 0) {
                r.readUe(); // log2_max_pic_order_cnt_lsb_minus4
            } else if (picOrderCntType == 1) {
                r.readBit(); // delta_pic_order_always_zero_flag
                r.readSe(); // offset_for_non_ref_pic
                r.readSe(); // offset_for_top_to_bottom_field
                int cycle = r.readUe();
                for (int i = 0; i < cycle; i++) {
                    r.readSe(); // offset_for_ref_frame
                }
            }
            r.readUe(); // max_num_ref_frames
            r.readBit(); // gaps_in_frame_num_value_allowed_flag
            int widthInMbs = r.readUe() + 1;
            int heightInMapUnits = r.readUe() + 1;
            int frameMbsOnly = r.readBit();
            if (frameMbsOnly == 0) {
                r.readBit(); // mb_adaptive_frame_field_flag
            }
            r.readBit(); // direct_8x8_inference_flag

            int cropLeft = 0;
            int cropRight = 0;
            int cropTop = 0;
            int cropBottom = 0;
            if (r.readBit() == 1) { // frame_cropping_flag
                cropLeft = r.readUe();
                cropRight = r.readUe();
                cropTop = r.readUe();
                cropBottom = r.readUe();
            }

            int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
            int cropUnitX;
            int cropUnitY;
            if (chromaArrayType == 0) {
                cropUnitX = 1;
                cropUnitY = 2 - frameMbsOnly;
            } else {
                int subWidthC = chromaFormatIdc == 3 ? 1 : 2;
                int subHeightC = chromaFormatIdc == 1 ? 2 : 1;
                cropUnitX = subWidthC;
                cropUnitY = subHeightC * (2 - frameMbsOnly);
            }
            int width = widthInMbs * 16 - cropUnitX * (cropLeft + cropRight);
            int height = (2 - frameMbsOnly) * heightInMapUnits * 16
                    - cropUnitY * (cropTop + cropBottom);
            if (width <= 0 || height <= 0) {
                return null;
            }
            return new int[]{width, height};
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** Whether an SPS of this profile carries chroma_format_idc and the fields after it. */
    private static boolean hasChromaInfo(int profileIdc) {
        switch (profileIdc) {
            case 100: case 110: case 122: case 244: case 44: case 83: case 86:
            case 118: case 128: case 138: case 139: case 134: case 135:
                return true;
            default:
                return false;
        }
    }

    /** Reads past one scaling_list() of {@code size} entries. */
    private static void skipScalingList(BitReader r, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                int delta = r.readSe();
                nextScale = (lastScale + delta + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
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

        /** Signed Exp-Golomb code. */
        int readSe() {
            int k = readUe();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
