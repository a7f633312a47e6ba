/*
 * Drives the app's P2P session against a device through the cloud relay in both directions. After
 * login, the session from getInstance connects to SN0001 and the cloud wakes the device; every
 * video and audio packet the device sends must arrive at the listener, and the connect callback
 * must report success once. The collected packets are then parsed with the device's key and fed to
 * an AudioPlayer, which must yield three video frames, and a talk-back RTP packet sent the other
 * way must reach the device byte for byte.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivia.doorbell.media.AudioPlayer;
import com.dravivia.doorbell.media.ByteUtils;
import com.dravivia.doorbell.media.MediaPipelineTest;
import com.dravivia.doorbell.p2p.P2PSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.cloud.DeviceStream;

/** The app's P2P session, logged in by the device list, gets a device's clip through the stand-in relay. */
@RunWith(RobolectricTestRunner.class)
public class P2PRelayTest extends StandInTest {

    @Test
    public void theRelayHandsOnTheDevicesPacketsAndTakesTalkBack() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "ARG1");
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        // The callbacks may run off the test thread, so both lists are synchronized.
        List<String> connected = Collections.synchronizedList(new ArrayList<>());
        List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
        P2PSession.P2PClientCall call = new P2PSession.P2PClientCall() {
            @Override
            public void p2pReceiveDataCall(String peer, byte[] pkt, int len) {
                // Only the first len bytes are the packet, so they are copied out of pkt.
                packets.add(java.util.Arrays.copyOf(pkt, len));
            }

            @Override
            public void p2pConnected(String peer, boolean ok) {
                connected.add(peer + "=" + ok);
            }
        };
        P2PSession session = P2PSession.getInstance(RuntimeEnvironment.getApplication());
        session.addListener(call);
        try {
            session.connectToPeer("SN0001");
            DeviceStream device = cloud.wake("SN0001");
            // The listener must see every packet of both kinds, so the wait ends only at their
            // sum.
            int expected = device.videoPackets().size() + device.audioPackets().size();
            assertTrue(phone.waitFor(() -> packets.size() == expected));
            assertEquals(Collections.singletonList("SN0001=true"), connected);

            AudioPlayer player = new AudioPlayer();
            MediaPipelineTest.Frames got = new MediaPipelineTest.Frames();
            player.setListener(got);
            // A copy of the list is iterated, so a late callback adding to packets cannot disturb
            // the loop.
            for (byte[] pkt : new ArrayList<>(packets)) player.feed(ByteUtils.parse(pkt, device.pk));
            assertEquals(3, got.video.size());
            assertArrayEquals(new int[]{0, expected}, player.getLossStats());

            // The buffer is 12 + 160 bytes long.
            byte[] talk = ByteUtils.buildRtpPacket(new byte[12 + 160], 320, (short) 1, 98);
            session.sendSpeakerData(talk, talk.length);
            assertTrue(phone.waitFor(() -> device.talk.size() == 1));
            assertArrayEquals(talk, device.talk.get(0));
        } finally {
            // Removed in finally so the listener leaves the shared session even when an assertion
            // fails.
            session.removeListener(call);
        }
    }
}
