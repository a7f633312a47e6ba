/*
 * Drives the two-way intercom live view opened from a device card. JPEG pictures must reach the
 * image view and a snapshot must be saved as a .jpg. H.264 video must reach a counting decoder
 * while the battery label is filled in. Talk-back goes to the device as RTP packets and stops
 * again, and a device that never answers its wakeup brings up the timeout dialog. Each test adds
 * one account and device to the cloud, logs in, waits for the device to load and taps its card.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.DeviceStream;

/** Live view of a two-way intercom device, opened from its card, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends StandInTest {

    @Test
    public void theCardOpensLiveViewTheDevicesPicturesShowAndASnapshotIsSaved() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // Setting jpegStream makes this device send pictures instead of H.264, and the screen
        // draws them into jpegImg.
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "JS2").jpegStream = true;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.tap("iv_headerImage");
        assertTrue(phone.top() instanceof LiveViewForTwoWayIntercom);
        ImageView picture = (ImageView) phone.find("jpegImg");
        assertTrue(phone.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        // A bitmap 320 pixels wide shows that a picture from the device was decoded and set on the
        // view.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        phone.tap("screenshot");
        java.io.File folder = new java.io.File(com.dravivia.doorbell.util.ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY);
        // File.list returns null while the folder does not exist, so that is checked before
        // looking for a .jpg in it.
        assertTrue(phone.waitFor(() -> folder.list() != null && java.util.Arrays.stream(folder.list()).anyMatch(n -> n.endsWith(".jpg"))));
    }

    @Test
    public void anH264DevicesVideoGoesIntoTheDecoderAndItsBatteryShows() throws Exception {
        AtomicInteger decoded = new AtomicInteger();
        // Counts non-empty buffers given to the H.264 decoder and copies them through; it is
        // registered before the card is tapped so the screen's decoder is this one.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            if (in.remaining() > 0) decoded.incrementAndGet();
            out.put(in);
        }));
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // Model JS2P without jpegStream sends H.264 video to the same intercom screen.
        cloud.addDeviceQuietly("owner@example.com", "SN0002", "Back door", "JS2P");
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0002") != null));
        phone.tap("iv_headerImage");
        assertTrue(phone.top() instanceof LiveViewForTwoWayIntercom);
        assertTrue(phone.waitFor(() -> decoded.get() >= 3));
        TextView battery = (TextView) phone.find("battery_value");
        // The label is filled in after the video starts, so the test waits for the exact text
        // before checking that it is visible.
        assertTrue(phone.waitFor(() -> "87%".equals(battery.getText().toString())));
        assertEquals(View.VISIBLE, battery.getVisibility());
    }

    @Test
    public void talkBackReachesTheDeviceAndLeavingStopsTheSession() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "JS2").jpegStream = true;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.tap("iv_headerImage");
        // Talk-back cannot start until the answer control is enabled.
        assertTrue(phone.waitFor(() -> phone.find("answer").isEnabled()));
        // Gives the test the device's end of the stream; its talk list gathers each packet the
        // phone sends.
        DeviceStream device = cloud.wake("SN0001");

        phone.tap("answer");
        assertTrue(cloud.gotCommand("speak-start SN0001"));
        // The picture stream's 8000 Hz PCM, 20 ms a packet, as RTP type 98.
        assertTrue(phone.waitFor(() -> device.talk.size() >= 5));
        byte[] packet = device.talk.get(0);
        // In RTP the low seven bits of the second header byte are the payload type; the top bit is
        // the marker and is masked off.
        assertEquals(98, packet[1] & 0x7F);
        // A 12-byte RTP fixed header plus 320 bytes of audio: 8000 samples a second for 20 ms is
        // 160 samples, at two bytes each.
        assertEquals(12 + 320, packet.length);

        phone.tap("answer");
        assertTrue(cloud.gotCommand("speak-finish SN0001"));
        // The second tap has stopped talk-back; one packet already on its way may still arrive, so
        // at most one more is allowed once everything has settled.
        int talked = device.talk.size();
        phone.settle();
        assertTrue(device.talk.size() <= talked + 1);

        phone.back();
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0001")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForTwoWayIntercom)));
    }

    @Test
    public void aDeviceThatSleepsThroughTheWakeupShowsTheTimeoutDialog() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // With answersWakeup false the device stays asleep, so the live view never gets its
        // connection.
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "JS2").answersWakeup = false;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.tap("iv_headerImage");
        assertTrue(phone.waitFor(() -> phone.visibleTexts().contains(
                phone.top().getString(R.string.network_disconnect))));
        // Pressing the dialog's positive button must close the live view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForTwoWayIntercom)));
    }
}
