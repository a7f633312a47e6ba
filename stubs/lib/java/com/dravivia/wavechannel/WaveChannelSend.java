// Stand-in for the sound-wave channel library (its native encoder is not served by any registry):
// it writes the payload as a plain sound file of tones, one tone for each half byte, that the app
// then plays to the device.
package com.dravivia.wavechannel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class WaveChannelSend {

    private static final int RATE = 16000;
    private static final int TONE_SAMPLES = RATE * 40 / 1000;
    /** A start tone, then for each half byte of the payload (high first) a tone of BASE + value * STEP. */
    private static final int START_HZ = 800;
    private static final int BASE_HZ = 1000;
    private static final int STEP_HZ = 100;

    /** Writes the payload as test.wav in the folder (16-bit mono PCM, 16 kHz). */
    public static void sendWaveFunc(String payload, String dir) {
        byte[] data = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        int tones = 1 + data.length * 2;
        short[] samples = new short[tones * TONE_SAMPLES];
        int at = tone(samples, 0, START_HZ);
        for (byte b : data) {
            at = tone(samples, at, BASE_HZ + ((b >> 4) & 0x0f) * STEP_HZ);
            at = tone(samples, at, BASE_HZ + (b & 0x0f) * STEP_HZ);
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "test.wav")))) {
            int bytes = samples.length * 2;
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            for (short s : samples) out.writeShort(Short.reverseBytes(s));
        } catch (IOException ignored) {
        }
    }

    private static int tone(short[] samples, int at, int hz) {
        for (int i = 0; i < TONE_SAMPLES; i++) {
            samples[at + i] = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 12000);
        }
        return at + TONE_SAMPLES;
    }
}
