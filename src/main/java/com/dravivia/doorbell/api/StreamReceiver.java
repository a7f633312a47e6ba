package com.dravivia.doorbell.api;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * The reliable-UDP layer of a media channel, used when the server config turns KCP on. Each
 * datagram is a segment: its kind (1 data, 2 acknowledgement), its number (4 bytes) and, for data,
 * the media packet. Every data segment is acknowledged through onOutput; the media packets are
 * handed on in segment order, a late one waiting for those before it.
 */
public class StreamReceiver {

    public interface StreamCallback {
        /** One media packet, in order; tag is the device's serial. */
        void onReceive(String tag, byte[] data, int type);

        /** A segment to send back to the device. */
        void onOutput(byte[] data, int len);
    }

    static final int DATA = 1;
    static final int ACK = 2;
    private static final int WINDOW = 256;

    private final String tag;
    private final StreamCallback callback;
    private long next = 0;
    private final TreeMap<Long, byte[]> waiting = new TreeMap<>();

    public StreamReceiver(String tag, StreamCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /** Takes one datagram as it came from the socket. */
    public synchronized void input(byte[] raw, int len) {
        if (raw == null || len < 5 || raw[0] != DATA) return;
        long number = ((raw[1] & 0xFFL) << 24) | ((raw[2] & 0xFFL) << 16) | ((raw[3] & 0xFFL) << 8) | (raw[4] & 0xFFL);
        byte[] ack = {ACK, raw[1], raw[2], raw[3], raw[4]};
        callback.onOutput(ack, ack.length);
        if (number < next || number >= next + WINDOW) return;
        waiting.put(number, Arrays.copyOfRange(raw, 5, len));
        while (!waiting.isEmpty() && waiting.firstKey() == next) {
            callback.onReceive(tag, waiting.remove(next), DATA);
            next++;
        }
    }
}
