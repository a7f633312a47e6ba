// Stand-in for the echo-cancelling audio engine (com.dravivia.androidaec, whose native engine no
// registry serves). Echo cancelling is not rebuilt: the mic audio is passed through as recorded.
// It records the mic with an AudioRecord and plays the far-end audio with an AudioTrack, both mono
// 16-bit PCM at the engine's sample rate. Without a mic (or without leave to use it) it still works
// and hands back silence.
package com.dravivia.androidaec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class EZAECSpeaker {

    private static final int MIN_BUFFER_BYTES = 4096;

    private final int channels;
    private final int sampleRate;
    private final int flags;

    private volatile boolean playerDisabled;
    private volatile boolean recorderDisabled;
    private volatile boolean audioGainDisabled;
    private volatile boolean playAudioGainDisabled;
    private volatile boolean bluetoothHeadset;
    private volatile EZAECCallback callback;

    private final Object recordLock = new Object();
    private final Object trackLock = new Object();
    private volatile AudioRecord record;
    private volatile AudioTrack track;
    private long nextBlockNanos;

    /** channels is 1; sampleRate 8000, 16000 or 48000; flags (the engine's mode, 0 or 31) are ignored. */
    public EZAECSpeaker(int channels, int sampleRate, int flags) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.flags = flags;
    }

    /** Turns off the engine's OpenSL player; the plain AudioTrack here serves either way. */
    public void disableSLPlayer(boolean disable) {
        playerDisabled = disable;
    }

    /** Turns off the engine's OpenSL recorder; the plain AudioRecord here serves either way. */
    public void disableSLRecorder(boolean disable) {
        recorderDisabled = disable;
    }

    /** Kept only: no gain is applied to the mic audio. */
    public void disableAudioGaln(boolean disable) {
        audioGainDisabled = disable;
    }

    /** Kept only: no gain is applied to the far-end audio. */
    public void disablePlayAudioGaln(boolean disable) {
        playAudioGainDisabled = disable;
    }

    /** Kept only: the audio goes wherever the system routes voice calls. */
    public void setBluetoothHeadset(boolean headset) {
        bluetoothHeadset = headset;
    }

    public void setEZAECCallback(EZAECCallback cb) {
        callback = cb;
    }

    public EZAECCallback getEZAECCallback() {
        return callback;
    }

    /** Opens and starts the recorder and the player (those not already open). */
    public void start() {
        synchronized (recordLock) {
            if (record == null) record = openRecord();
        }
        synchronized (trackLock) {
            if (track == null) track = openTrack();
        }
    }

    /** Stops and releases the recorder and the player; start() opens them anew. */
    public void stop() {
        AudioRecord r = record;
        if (r != null) {
            // Stopping first lets a read blocked in dequeueAECData return, so the lock comes free.
            try {
                r.stop();
            } catch (RuntimeException ignored) {
            }
        }
        synchronized (recordLock) {
            if (record != null) {
                try {
                    record.release();
                } catch (RuntimeException ignored) {
                }
                record = null;
            }
        }
        AudioTrack t = track;
        if (t != null) {
            // Likewise, stopping lets a write blocked in enqueueFarendData return.
            try {
                t.stop();
            } catch (RuntimeException ignored) {
            }
        }
        synchronized (trackLock) {
            if (track != null) {
                try {
                    track.release();
                } catch (RuntimeException ignored) {
                }
                track = null;
            }
        }
    }

    public void release() {
        stop();
    }

    /** Plays len bytes of far-end PCM (mono 16-bit, the engine's rate); dropped when there is no player. */
    public void enqueueFarendData(byte[] pcm, int len) {
        if (pcm == null) return;
        int n = Math.min(Math.max(len, 0), pcm.length);
        n -= n % 2;
        if (n == 0) return;
        synchronized (trackLock) {
            AudioTrack t = track;
            if (t == null) return;
            try {
                t.write(pcm, 0, n);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * size bytes of mic PCM (mono 16-bit), read from the recorder; silence when there is no recorder
     * or the read fails. The callback, when set, gets the level of the block.
     */
    public byte[] dequeueAECData(int size) {
        byte[] data = new byte[Math.max(size, 0)];
        synchronized (recordLock) {
            AudioRecord r = record;
            if (r != null && data.length > 0) {
                int got = 0;
                try {
                    while (got < data.length) {
                        int n = r.read(data, got, data.length - got);
                        if (n <= 0) break;
                        got += n;
                    }
                } catch (RuntimeException e) {
                    got = -1;
                }
                if (got != data.length) data = new byte[data.length];
            }
            pace(data.length);
        }
        EZAECCallback cb = callback;
        if (cb != null) cb.soundPowerDBCallback(caculateBmDb(data, data.length));
        return data;
    }

    /** Hands the blocks out in real time, as the engine does, even when the recorder does not block. */
    private void pace(int bytes) {
        long now = System.nanoTime();
        if (nextBlockNanos < now - 100_000_000L) nextBlockNanos = now;
        nextBlockNanos += bytes / 2 * 1_000_000_000L / sampleRate;
        long wait = nextBlockNanos - now;
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The sound level of len bytes of 16-bit little-endian PCM: 10 * log10 of the mean of the squared
     * samples (so a full-scale signal is about 90 dB); 0 for silence.
     */
    public double caculateBmDb(byte[] pcm, int len) {
        if (pcm == null) return 0;
        int samples = Math.min(Math.max(len, 0), pcm.length) / 2;
        if (samples == 0) return 0;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double mean = sum / samples;
        if (mean <= 0) return 0;
        return 10 * Math.log10(mean);
    }

    private AudioRecord openRecord() {
        AudioRecord r = null;
        try {
            int buffer = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), MIN_BUFFER_BYTES);
            r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer);
            if (r.getState() != AudioRecord.STATE_INITIALIZED) {
                r.release();
                return null;
            }
            r.startRecording();
            return r;
        } catch (RuntimeException e) {
            // No mic, or no leave to record: dequeueAECData hands back silence.
            if (r != null) {
                try {
                    r.release();
                } catch (RuntimeException ignored) {
                }
            }
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private AudioTrack openTrack() {
        AudioTrack t = null;
        try {
            int buffer = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), MIN_BUFFER_BYTES);
            // The stream-type constructor, as the app still runs on API 21.
            t = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer, AudioTrack.MODE_STREAM);
            if (t.getState() != AudioTrack.STATE_INITIALIZED) {
                t.release();
                return null;
            }
            t.play();
            return t;
        } catch (RuntimeException e) {
            if (t != null) {
                try {
                    t.release();
                } catch (RuntimeException ignored) {
                }
            }
            return null;
        }
    }
}
