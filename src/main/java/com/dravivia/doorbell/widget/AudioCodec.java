package com.dravivia.doorbell.widget;

/**
 * G.711 mu-law codec for 16-bit little-endian mono PCM, under the JNI-style names its callers
 * use.
 */
public class AudioCodec {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private static int frameMs = 20;

    /** Remembers the frame length in milliseconds; the codec itself keeps no other state. */
    public static void audio_codec_init(int frameMs) {
        AudioCodec.frameMs = frameMs;
    }

    /**
     * Encodes {@code len} bytes of PCM (len / 2 samples) from {@code pcm[off]} into mu-law bytes
     * at {@code out[outOff]}, and returns the number of bytes written.
     */
    public static int audio_encode(byte[] pcm, int off, int len, byte[] out, int outOff) {
        int samples = len / 2;
        for (int i = 0; i < samples; i++) {
            int lo = pcm[off + 2 * i] & 0xFF;
            int hi = pcm[off + 2 * i + 1];
            out[outOff + i] = linearToUlaw((hi << 8) | lo);
        }
        return samples;
    }

    /**
     * Decodes {@code len} mu-law bytes from {@code in[off]} into little-endian PCM at
     * {@code out[outOff]}, and returns the number of bytes written (2 * len).
     */
    public static int audio_decode(byte[] in, int off, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            int sample = ulawToLinear(in[off + i]);
            out[outOff + 2 * i] = (byte) sample;
            out[outOff + 2 * i + 1] = (byte) (sample >> 8);
        }
        return 2 * len;
    }

    /** One signed 16-bit sample to its mu-law byte. */
    static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /** One mu-law byte to its signed 16-bit sample. */
    static int ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return sign != 0 ? -sample : sample;
    }
}
