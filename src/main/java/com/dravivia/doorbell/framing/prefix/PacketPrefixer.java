package com.dravivia.doorbell.framing.prefix;

import com.dravivia.doorbell.util.FileUtils;

/**
 * Builds an outgoing packet from a payload, with or without a prefix.
 */
public class PacketPrefixer {

    /**
     * Held by reference, not copied, so later writes to the caller's array show up in packets
     * built afterwards.
     */
    private byte[] payload = null;

    public enum PrefixMode {
        JSON, // 12-byte prefix followed by the payload
        NO_PRE, // no prefix
        KCP // first len bytes of the payload
    }

    public PacketPrefixer(byte[] payload) {
        this.payload = payload;
    }

    /**
     * apply prefix
     * @param mode how the payload is framed
     * @param len number of payload bytes to copy in KCP mode
     * @return the framed packet
     */
    public byte[] applyPrefix(PrefixMode mode, int len) {
        // A null mode throws NullPointerException at the switch.
        byte[] packet = new byte[0];
        switch (mode) {
            case JSON:
                // Two token bytes, then ten fill bytes: 12 in all.
                byte[] prefix = new byte[2 + 10];

                // Start segment
                byte[] actualStartToken = FileUtils.intToBytes(128);
                byte[] actualEndToken = FileUtils.intToBytes(98);
                // Only index 0 of each token array is used here.
                prefix[0] = actualStartToken[0];
                prefix[1] = actualEndToken[0];

                // Remaining ten bytes repeat the third byte of the start token
                for (int i = 0; i < 10; i++) {
                    // Needs intToBytes to return at least three bytes, or this index throws.
                    prefix[i + 2] = actualStartToken[2];
                }

                // Wrap up prefix and payload
                packet = new byte[payload.length + prefix.length];
                System.arraycopy(prefix, 0, packet, 0, prefix.length);
                System.arraycopy(payload, 0, packet, prefix.length, payload.length);
                break;
            case KCP:
                // len must be between 0 and payload.length. A negative len fails here, and a
                // larger one fails in arraycopy. Other modes ignore len.
                packet = new byte[len];
                System.arraycopy(payload, 0, packet, 0, len);
                break;
            case NO_PRE:
                // The same array is returned, so writes to the packet change the payload too.
                packet = payload;
                break;
        }
        return packet;
    }
}
