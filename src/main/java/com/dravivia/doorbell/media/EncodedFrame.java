package com.dravivia.doorbell.media;

import java.nio.ByteBuffer;

/**
 * One whole encoded frame as the decoders take it: its bytes (the buffer's array is exactly the
 * frame), its presentation time and its MediaCodec buffer flags.
 */
public class EncodedFrame {
    private final ByteBuffer data;
    public final long presentationTimeUs;
    public final int flags;

    public EncodedFrame(byte[] data, long presentationTimeUs, int flags) {
        this.data = ByteBuffer.wrap(data);
        this.presentationTimeUs = presentationTimeUs;
        this.flags = flags;
    }

    public ByteBuffer getData() {
        return data;
    }
}
