/*
 * Encodes one 160-sample frame of a 1 kHz sine with AudioCodec and decodes it back, requiring each
 * sample within a magnitude-scaled error bound.
 */
package com.dravivia.doorbell.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Round trip of one 20 ms frame through the mu-law codec.
 */
public class AudioCodecTest {

    @Test
    public void sineToneSurvivesEncodeAndDecodeWithinQuantisationError() {
        short[] samples = new short[160];
        byte[] pcm = new byte[320];
        for (int i = 0; i < samples.length; i++) {
            // At 8000 Hz, sample 2 is sin(pi/2), so 10000.
            samples[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0));
            pcm[2 * i] = (byte) samples[i];
            // 16-bit PCM, low byte first.
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }

        AudioCodec.audio_codec_init(20);
        byte[] encoded = new byte[160];
        // One encoded byte per 16-bit sample: 320 bytes in, 160 out.
        assertEquals(160, AudioCodec.audio_encode(pcm, 0, pcm.length, encoded, 0));
        byte[] decoded = new byte[320];
        assertEquals(320, AudioCodec.audio_decode(encoded, 0, encoded.length, decoded, 0));

        for (int i = 0; i < samples.length; i++) {
            int sample = (short) ((decoded[2 * i] & 0xFF) | (decoded[2 * i + 1] << 8));
            // The bound is 3% of the input's magnitude plus 40: 340 at 10000, and 40 where the
            // input is 0.
            int bound = Math.abs(samples[i]) * 3 / 100 + 40;
            assertTrue("sample " + i + ": " + samples[i] + " became " + sample,
                    Math.abs(sample - samples[i]) <= bound);
        }
    }
}
