/*
 * Checks the receive path end to end: a MediaClip cuts sample H.264 access units, a JPEG and audio
 * payloads into packets, ByteUtils.parse reads each back with the shared key, and AudioPlayer.feed
 * reassembles them for a Frames listener. Each test builds its own clip, player and listener, so
 * no state carries between them.
 */
package com.dravivia.doorbell.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravivia.doorbell.video.H264SizeParser;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.MediaClip;

/** Datagrams cut and encrypted as the stand-in device sends them come back out as its frames. */
public class MediaPipelineTest {

    /**
     * Given both to the clip that builds the packets and to parse that reads them; the round trip
     * relies on the two matching.
     */
    private static final String PK = "0f1e2d3c4b5a6978";

    /** Records what the player hands on. */
    public static class Frames implements AudioPlayer.StreamListener {
        /**
         * Filled in callback order, so index 0 is the first frame of that kind; the tests expect
         * pictures to be filled through onFrameDropped and audio through onKeyFrame.
         */
        public final List<byte[]> video = new ArrayList<>(), pictures = new ArrayList<>(), g711 = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        byte[] sps, pps;

        public void onAudioFrame(EncodedFrame audio) {
        }

        public void onKeyFrame(EncodedFrame frame) {
            g711.add(frame.getData().array());
        }

        public void onVideoFrame(EncodedFrame frame) {
            video.add(frame.getData().array());
            flags.add(frame.flags);
        }

        public void onFrameDropped(EncodedFrame frame) {
            pictures.add(frame.getData().array());
        }

        public void onCodecConfig(byte[] sps, byte[] pps) {
            this.sps = sps;
            this.pps = pps;
        }

        public void onStreamInfo(EncodedFrame frame) {
        }

        public void onDataFrame(EncodedFrame frame) {
        }
    }

    /**
     * Prefixes the four-byte Annex B start code 00 00 00 01, so the clip's raw NAL units can be
     * compared with what the player emits.
     */
    private static byte[] annexB(byte[] nal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(nal, 0, nal.length);
        return out.toByteArray();
    }

    @Test
    public void h264AccessUnitsSplitOverPacketsComeBackWholeWithTheirParameterSets() {
        MediaClip clip = new MediaClip(PK);
        AudioPlayer player = new AudioPlayer();
        Frames got = new Frames();
        player.setListener(got);
        List<List<byte[]>> frames = MediaClip.h264Frames();
        for (int i = 0; i < frames.size(); i++) {
            // Access unit i goes out with timestamp i*6000, and its packets are parsed and fed in
            // order, so the parameter sets of unit 0 reach the player before any picture.
            for (byte[] pkt : clip.accessUnit(frames.get(i), i * 6000L)) player.feed(ByteUtils.parse(pkt, PK));
        }
        assertArrayEquals(annexB(frames.get(0).get(0)), got.sps);
        assertArrayEquals(annexB(frames.get(0).get(1)), got.pps);
        assertArrayEquals(new int[]{640, 360}, H264SizeParser.parseSize(got.sps));
        assertEquals(3, got.video.size());
        // SPS and PPS are split off and reported through onCodecConfig, so video frame 0 carries
        // only the third NAL unit of access unit 0.
        assertArrayEquals(annexB(frames.get(0).get(2)), got.video.get(0));
        assertArrayEquals(annexB(frames.get(2).get(0)), got.video.get(2));
        assertEquals(Integer.valueOf(AudioPlayer.FLAG_KEY_FRAME), got.flags.get(0));
        assertEquals(Integer.valueOf(0), got.flags.get(1));
        assertArrayEquals(got.video.get(2), player.getLatestFrame().getData().array());
        // Read as {lost, expected}, as the second test's {1, 5} shows: nothing is lost, and the
        // expected count is unit 0's packets plus two, so units 1 and 2 must each fit in one
        // packet.
        assertArrayEquals(new int[]{0, clip.accessUnit(frames.get(0), 0).size() + 2}, player.getLossStats());
    }

    @Test
    public void picturesAndAudioComeBackAndALostPacketIsCounted() {
        MediaClip clip = new MediaClip(PK);
        AudioPlayer player = new AudioPlayer();
        Frames got = new Frames();
        player.setListener(got);
        byte[] jpeg = MediaClip.jpegFrames().get(0);
        for (byte[] pkt : clip.picture(jpeg, 0)) player.feed(ByteUtils.parse(pkt, PK));
        assertEquals(1, got.pictures.size());
        assertArrayEquals(jpeg, got.pictures.get(0));

        // Zeroes the counters so the {1, 5} below counts only the five audio packets, not the
        // picture's.
        player.resetLossStats();
        for (int i = 0; i < 5; i++) {
            byte[] pkt = clip.packet(MediaClip.G711, true, i * 160L, MediaClip.tone(i));
            if (i != 2) player.feed(ByteUtils.parse(pkt, PK));
        }
        assertEquals(4, got.g711.size());
        // With packet 2 skipped, the listener holds tones 0, 1, 3 and 4, so position 2 is tone 3.
        assertArrayEquals(MediaClip.tone(3), got.g711.get(2));
        assertArrayEquals(new int[]{1, 5}, player.getLossStats());
        // The player also queues what it reports; the first frame polled is the first audio
        // packet's payload.
        assertArrayEquals(MediaClip.tone(0), player.pollFrame().getData().array());

        // Parse must give null for this 13-byte datagram rather than a packet or an exception.
        assertNull(ByteUtils.parse(new byte[]{0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, PK));
    }
}
