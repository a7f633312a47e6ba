package com.dravivia.doorbell.media;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One media datagram from a device: a 12-byte RTP header (version 2, marker bit and payload type,
 * sequence number, timestamp, source) and the payload. The device encrypts the payload's leading
 * whole 16-byte blocks with AES (ECB) under the session key pk from the wakeup reply; the rest is
 * plain. Payload type 95 is a container of several packets: each as its type (1 byte), its length
 * (2 bytes) and its payload.
 */
public class ByteUtils {
    public static final int HEADER_SIZE = 12;
    public static final int TYPE_CONTAINER = 95;

    private final int type;
    private final boolean marker;
    private final int seq;
    private final long timestamp;
    private final byte[] payload;
    private List<ByteUtils> frames;

    ByteUtils(int type, boolean marker, int seq, long timestamp, byte[] payload) {
        this.type = type;
        this.marker = marker;
        this.seq = seq;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    /** The datagram's packet with its payload decrypted, or null when it is no media packet. */
    public static ByteUtils parse(byte[] datagram, String pk) {
        if (datagram == null || datagram.length < HEADER_SIZE || (datagram[0] & 0xC0) != 0x80 || pk == null) {
            return null;
        }
        byte[] payload = new byte[datagram.length - HEADER_SIZE];
        System.arraycopy(datagram, HEADER_SIZE, payload, 0, payload.length);
        int blocks = payload.length / 16 * 16;
        if (blocks > 0) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(pk), "AES"));
                cipher.doFinal(payload, 0, blocks, payload, 0);
            } catch (Exception e) {
                return null;
            }
        }
        ByteUtils packet = new ByteUtils(datagram[1] & 0x7F, (datagram[1] & 0x80) != 0,
                ((datagram[2] & 0xFF) << 8) | (datagram[3] & 0xFF), readInt(datagram, 4) & 0xFFFFFFFFL, payload);
        if (packet.type == TYPE_CONTAINER) {
            packet.frames = new ArrayList<>();
            int at = 0;
            while (at + 3 <= payload.length) {
                int len = ((payload[at + 1] & 0xFF) << 8) | (payload[at + 2] & 0xFF);
                if (at + 3 + len > payload.length) return null;
                byte[] part = new byte[len];
                System.arraycopy(payload, at + 3, part, 0, len);
                packet.frames.add(new ByteUtils(payload[at] & 0x7F, true, packet.seq, packet.timestamp, part));
                at += 3 + len;
            }
        }
        return packet;
    }

    /** The session key as AES takes it: pk's bytes in 16, zero padded or cut. */
    static byte[] key(String pk) {
        byte[] key = new byte[16];
        byte[] b = pk.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, key, 0, Math.min(16, b.length));
        return key;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    public int getType() {
        return type;
    }

    public boolean isMarker() {
        return marker;
    }

    public int getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** The packets a container holds; null for other types. */
    public List<ByteUtils> getFrames() {
        return frames;
    }

    /** Two bytes as an unsigned number, the low byte first. */
    public static int bytesToInt(byte[] twoBytes) {
        return (twoBytes[0] & 0xFF) | ((twoBytes[1] & 0xFF) << 8);
    }

    /**
     * Writes the RTP header into the first 12 bytes of buf, whose payload follows them: version 2,
     * the payload type, the sequence number and the timestamp. Returns buf.
     */
    public static byte[] buildRtpPacket(byte[] buf, int timestamp, short seq, int payloadType) {
        buf[0] = (byte) 0x80;
        buf[1] = (byte) (payloadType & 0x7F);
        buf[2] = (byte) (seq >> 8);
        buf[3] = (byte) seq;
        buf[4] = (byte) (timestamp >> 24);
        buf[5] = (byte) (timestamp >> 16);
        buf[6] = (byte) (timestamp >> 8);
        buf[7] = (byte) timestamp;
        buf[8] = buf[9] = buf[10] = buf[11] = 0;
        return buf;
    }
}
