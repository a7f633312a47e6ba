package com.dravivia.doorbell.media;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Turns a device's media packets back into frames and hands them on. Video: payload type 96 is
 * H.264 and 100 H.265 (single NAL units, aggregation packets that carry the parameter sets, and
 * fragmentation units; the marker bit ends an access unit, which comes out in Annex-B form), 105
 * is a picture cut into packets (a frame that starts FF D8 is a JPEG). Audio: 97 AAC, 101 G.711
 * for AudioCodec, 103 AMR-NB, 98 raw PCM; audio frames are also queued for pollFrame. Lost
 * packets are counted from the sequence numbers of each kind.
 */
public class AudioPlayer {

    /** What the frames are handed to; called on the thread that feeds the packets. */
    public interface StreamListener {
        /** An AAC audio frame. */
        void onAudioFrame(EncodedFrame audio);

        /** An audio frame for AudioCodec to decode. */
        void onKeyFrame(EncodedFrame frame);

        /** One H.264/H.265 access unit, start codes included. */
        void onVideoFrame(EncodedFrame frame);

        /** A JPEG picture. */
        void onFrameDropped(EncodedFrame frame);

        /** New parameter sets: H.264 gives SPS and PPS; H.265 gives all of them in sps and a null pps. */
        void onCodecConfig(byte[] sps, byte[] pps);

        /** An AMR-NB audio frame. */
        void onStreamInfo(EncodedFrame frame);

        /** Raw PCM audio. */
        void onDataFrame(EncodedFrame frame);
    }

    public static final int TYPE_H264 = 96;
    public static final int TYPE_AAC = 97;
    public static final int TYPE_PCM = 98;
    public static final int TYPE_H265 = 100;
    public static final int TYPE_G711 = 101;
    public static final int TYPE_AMR = 103;
    public static final int TYPE_PICTURE = 105;
    /** MediaCodec.BUFFER_FLAG_KEY_FRAME. */
    static final int FLAG_KEY_FRAME = 1;
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final int MAX_QUEUED_AUDIO = 100;

    private StreamListener listener;
    private final ByteArrayOutputStream accessUnit = new ByteArrayOutputStream();
    private ByteArrayOutputStream fragment;
    private boolean keyFrame;
    private byte[][] paramSets = new byte[3][];
    private byte[] lastConfig;
    private final ArrayDeque<EncodedFrame> audioQueue = new ArrayDeque<>();
    private EncodedFrame latestFrame;
    private final int[] nextSeq = {-1, -1};
    private int lost;
    private int total;
    private boolean stopped;

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    /** Takes one packet (a container's packets one by one). */
    public synchronized void feed(ByteUtils packet) {
        if (packet == null || stopped) return;
        if (packet.getType() == ByteUtils.TYPE_CONTAINER) {
            if (packet.getFrames() != null) {
                for (ByteUtils part : packet.getFrames()) feed(part);
            }
            return;
        }
        int type = packet.getType();
        boolean video = type == TYPE_H264 || type == TYPE_H265 || type == TYPE_PICTURE;
        count(video ? 0 : 1, packet.getSeq());
        byte[] p = packet.getPayload();
        if (type == TYPE_H264) {
            h264(p);
        } else if (type == TYPE_H265) {
            h265(p);
        } else if (type == TYPE_PICTURE) {
            accessUnit.write(p, 0, p.length);
        } else {
            audio(type, new EncodedFrame(p, packet.getTimestamp() * 125, 0));
            return;
        }
        if (packet.isMarker()) endOfFrame(type, packet.getTimestamp() * 1000 / 90);
    }

    private void count(int kind, int seq) {
        if (nextSeq[kind] >= 0) {
            int gap = (seq - nextSeq[kind]) & 0xFFFF;
            if (gap < 1000) {
                lost += gap;
                total += gap;
            }
        }
        total++;
        nextSeq[kind] = (seq + 1) & 0xFFFF;
    }

    private void h264(byte[] p) {
        if (p.length < 1) return;
        int nal = p[0] & 0x1F;
        if (nal == 24) {
            aggregated(p, 1, false);
        } else if (nal == 28 && p.length >= 2) {
            byte header = (byte) ((p[0] & 0xE0) | (p[1] & 0x1F));
            fragment(p, 2, (p[1] & 0x80) != 0, (p[1] & 0x40) != 0, new byte[]{header}, false);
        } else {
            nalUnit(p, false);
        }
    }

    private void h265(byte[] p) {
        if (p.length < 2) return;
        int nal = (p[0] >> 1) & 0x3F;
        if (nal == 48) {
            aggregated(p, 2, true);
        } else if (nal == 49 && p.length >= 3) {
            int type = p[2] & 0x3F;
            byte[] header = {(byte) ((p[0] & 0x81) | (type << 1)), p[1]};
            fragment(p, 3, (p[2] & 0x80) != 0, (p[2] & 0x40) != 0, header, true);
        } else {
            nalUnit(p, true);
        }
    }

    /** NAL units each behind a 2-byte size. */
    private void aggregated(byte[] p, int at, boolean hevc) {
        while (at + 2 <= p.length) {
            int size = ((p[at] & 0xFF) << 8) | (p[at + 1] & 0xFF);
            at += 2;
            if (at + size > p.length) return;
            nalUnit(Arrays.copyOfRange(p, at, at + size), hevc);
            at += size;
        }
    }

    private void fragment(byte[] p, int at, boolean start, boolean end, byte[] header, boolean hevc) {
        if (start) {
            fragment = new ByteArrayOutputStream();
            fragment.write(header, 0, header.length);
        }
        if (fragment == null) return;
        fragment.write(p, at, p.length - at);
        if (end) {
            nalUnit(fragment.toByteArray(), hevc);
            fragment = null;
        }
    }

    private void nalUnit(byte[] nal, boolean hevc) {
        int type = hevc ? (nal[0] >> 1) & 0x3F : nal[0] & 0x1F;
        int set = hevc ? type - 32 : type == 7 ? 1 : type == 8 ? 2 : -1;
        if (set >= 0 && set <= 2) {
            paramSets[set] = withStartCode(nal);
            return;
        }
        if (hevc ? type >= 16 && type <= 21 : type == 5) keyFrame = true;
        accessUnit.write(START_CODE, 0, 4);
        accessUnit.write(nal, 0, nal.length);
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] b = new byte[nal.length + 4];
        System.arraycopy(START_CODE, 0, b, 0, 4);
        System.arraycopy(nal, 0, b, 4, nal.length);
        return b;
    }

    private void endOfFrame(int type, long ptsUs) {
        checkConfig(type == TYPE_H265);
        if (accessUnit.size() == 0) return;
        byte[] data = accessUnit.toByteArray();
        accessUnit.reset();
        EncodedFrame frame = new EncodedFrame(data, ptsUs, keyFrame ? FLAG_KEY_FRAME : 0);
        keyFrame = false;
        latestFrame = frame;
        if (listener == null) return;
        if (type == TYPE_PICTURE && data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            listener.onFrameDropped(frame);
        } else {
            listener.onVideoFrame(frame);
        }
    }

    /** Tells the listener of parameter sets that changed. */
    private void checkConfig(boolean hevc) {
        byte[] sps = paramSets[1], pps = paramSets[2];
        if (sps == null || pps == null || (hevc && paramSets[0] == null)) return;
        byte[] config = hevc ? concat(paramSets[0], sps, pps) : concat(sps, pps);
        if (Arrays.equals(config, lastConfig)) return;
        lastConfig = config;
        if (listener == null) return;
        if (hevc) {
            listener.onCodecConfig(config, null);
        } else {
            listener.onCodecConfig(sps, pps);
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private void audio(int type, EncodedFrame frame) {
        if (audioQueue.size() >= MAX_QUEUED_AUDIO) audioQueue.poll();
        audioQueue.add(frame);
        if (listener == null) return;
        if (type == TYPE_AAC) {
            listener.onAudioFrame(frame);
        } else if (type == TYPE_G711) {
            listener.onKeyFrame(frame);
        } else if (type == TYPE_AMR) {
            listener.onStreamInfo(frame);
        } else if (type == TYPE_PCM) {
            listener.onDataFrame(frame);
        }
    }

    /** The oldest queued audio frame, or null. */
    public synchronized EncodedFrame pollFrame() {
        return audioQueue.poll();
    }

    /** The last whole video frame, for a snapshot. */
    public synchronized EncodedFrame getLatestFrame() {
        return latestFrame;
    }

    /** {lost, total} packets since the last reset. */
    public synchronized int[] getLossStats() {
        return new int[]{lost, total};
    }

    public synchronized void resetLossStats() {
        lost = 0;
        total = 0;
    }

    /** Drops what is half reassembled or queued. */
    public synchronized void clear() {
        accessUnit.reset();
        fragment = null;
        audioQueue.clear();
        paramSets = new byte[3][];
        lastConfig = null;
        nextSeq[0] = nextSeq[1] = -1;
    }

    /** Takes no more packets. */
    public synchronized void stop() {
        stopped = true;
        clear();
    }

    /** The first len bytes as hex, for the log. */
    public static String toHex(byte[] b, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Math.min(len, b.length); i++) s.append(String.format("%02X", b[i] & 0xFF));
        return s.toString();
    }
}
