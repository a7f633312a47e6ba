/*
 * Opens the live view of four device families from each device's card and checks which screen
 * class appears. It also checks that at least three video frames reach the H.264 decoder, that a
 * control particular to the family is shown, and that going back sends preview-finish for the
 * device and leaves the screen. Each test registers a counting decoder first, then adds an account
 * and one device to the cloud, then logs in through openFromTheCard, which sets the inherited
 * phone.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForArgus2Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live views of the other device families, each opened from its device card against the
 * stand-in device: the screen the card picks shows the device's video, and leaving it stops the
 * session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewFamiliesTest extends StandInTest {

    /** Counts the video frames that reach the H.264 decoder. */
    private AtomicInteger countDecodedFrames() {
        // A mutable counter that the decoder lambda can capture, since a local int could not be
        // changed from inside it.
        AtomicInteger decoded = new AtomicInteger();
        // Registers a "video/avc" decoder with 65536-byte input and output buffers, so each test
        // calls this before the card opens the screen that asks for a decoder.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            // Only non-empty input buffers count as frames; each buffer is then copied unchanged
            // to the output.
            if (in.remaining() > 0) decoded.incrementAndGet();
            out.put(in);
        }));
        return decoded;
    }

    /** Logs in to an account with the one device and taps its card. */
    private void openFromTheCard(String sn) throws Exception {
        // Sets the inherited phone field, which the test methods use after this call returns.
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        // The card only exists once the app has loaded the device, so the test waits for its
        // serial to be known before tapping.
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn(sn) != null));
        // With one device on the account there is one card, and its header image opens the live
        // view the app picks for that device.
        phone.tap("iv_headerImage");
    }

    @Test
    public void anArgusCameraOpensTheArgusLiveViewItsVideoPlaysAndLeavingStopsTheSession() throws Exception {
        AtomicInteger decoded = countDecodedFrames();
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // Model ARG1 with no extra properties opens the Argus screen.
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Porch", "ARG1");
        openFromTheCard("SN0001");
        assertTrue(phone.top() instanceof LiveViewForArgus);
        // Three decoded frames show that video keeps arriving, not just that a decoder was
        // created.
        assertTrue(phone.waitFor(() -> decoded.get() >= 3));
        assertTrue(phone.find("title").isShown());

        phone.back();
        // Leaving must end the preview for this serial on the cloud; the screen may close only
        // after that, so both are waited for.
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0001")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForArgus)));
    }

    @Test
    public void aTwoChannelCameraOpensTheTwoChannelLiveViewItsVideoPlaysAndLeavingStopsTheSession() throws Exception {
        AtomicInteger decoded = countDecodedFrames();
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // The same ARG1 model with the oem property "dual" opens the two-channel screen instead of
        // the Argus one.
        cloud.addDeviceQuietly("owner@example.com", "SN0003", "Yard", "ARG1").properties.put("oem", "dual");
        openFromTheCard("SN0003");
        assertTrue(phone.top() instanceof LiveViewForArgus2Channel);
        assertTrue(phone.waitFor(() -> decoded.get() >= 3));
        phone.tap("liveview_ptz");
        assertEquals(View.VISIBLE, phone.find("pannel_view").getVisibility());
        assertEquals(View.VISIBLE, phone.find("rockerView").getVisibility());

        phone.back();
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0003")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForArgus2Channel)));
    }

    @Test
    public void anotherDeviceOpensTheButtonLiveViewItsVideoPlaysAndLeavingStopsTheSession() throws Exception {
        AtomicInteger decoded = countDecodedFrames();
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // The model "MODEL" opens the plain LiveView, whose answer control is checked to be a
        // Button.
        cloud.addDeviceQuietly("owner@example.com", "SN0004", "Gate", "MODEL");
        openFromTheCard("SN0004");
        assertTrue(phone.top() instanceof LiveView);
        assertTrue(phone.waitFor(() -> decoded.get() >= 3));
        assertTrue(phone.find("answer") instanceof android.widget.Button);
        assertTrue(phone.find("answer").isShown());

        phone.back();
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0004")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveView)));
    }

    @Test
    public void anAmbaDeviceOpensTheAmbaLiveViewItsVideoPlaysAndLeavingStopsTheSession() throws Exception {
        AtomicInteger decoded = countDecodedFrames();
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        // Model AMB1 opens the AMBA screen. Its battery text is filled in only after the device
        // reports, so it is waited for rather than read once.
        cloud.addDeviceQuietly("owner@example.com", "SN0005", "Garage", "AMB1");
        openFromTheCard("SN0005");
        assertTrue(phone.top() instanceof LiveViewForAMBADevice);
        assertTrue(phone.waitFor(() -> decoded.get() >= 3));
        assertTrue(phone.find("textVoice").isShown());
        assertTrue(phone.waitFor(() -> ((android.widget.TextView) phone.find("battery_percentage")).getText().length() > 0));

        phone.back();
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0005")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForAMBADevice)));
    }
}
