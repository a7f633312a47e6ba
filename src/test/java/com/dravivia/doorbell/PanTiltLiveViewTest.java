package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravivia.doorbell.activity.LiveViewForPanTiltDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.DeviceStream;

/** Live view of a pan-tilt device, opened from its card, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanTiltLiveViewTest extends StandInTest {

    /** Logs in to an account with one pan-tilt device with an LED that streams pictures, and opens it from its card. */
    private DeviceStream openLiveView() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Garden", "JS2").jpegStream = true;
        cloud.device("owner@example.com", "SN0001").properties.put("pantilt_device_enabled", 1);
        cloud.device("owner@example.com", "SN0001").led = true;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.tap("iv_headerImage");
        assertTrue(phone.top() instanceof LiveViewForPanTiltDevice);
        ImageView picture = (ImageView) phone.find("jpeg_img");
        assertTrue(phone.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        phone.settle();
        return cloud.wake("SN0001");
    }

    @Test
    public void theCardOpensThePanTiltLiveViewAndTheDevicesPicturesShow() throws Exception {
        openLiveView();
        ImageView picture = (ImageView) phone.find("jpeg_img");
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void draggingTheRockerUpSendsTheUpKeyToTheDevice() throws Exception {
        DeviceStream device = openLiveView();
        phone.tap("liveview_ptz");
        View rocker = phone.find("rockerView");
        assertEquals(View.VISIBLE, phone.find("rc_bg_lay").getVisibility());

        float x = rocker.getWidth() / 2f;
        float y = rocker.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 2, 0));
        assertTrue(phone.waitFor(() -> !device.panTilt.isEmpty()));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 2, 0));

        // The 12-byte RTP header (type 115) and the key as 4 bytes: 1 is up.
        byte[] packet = device.panTilt.get(0);
        assertEquals(115, packet[1] & 0x7F);
        assertEquals(12 + 4, packet.length);
        assertEquals(1, packet[15]);
    }

    @Test
    public void theDevicesLedAndMotorResultsShowOnTheScreen() throws Exception {
        DeviceStream device = openLiveView();
        View led = phone.find("liveview_setting_led");
        phone.tap("liveview_setting_led");
        assertTrue(phone.waitFor(() -> shadowOf(led.getBackground()).getCreatedFromResId() == R.drawable.cn_light));

        phone.tap("liveview_ptz");
        phone.tap("rc_middle");
        Dialog reset = ShadowDialog.getLatestDialog();
        ((AlertDialog) reset).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> device.panTilt.stream().anyMatch(p -> p[15] == 5)));
        phone.settle();
        // Back in the middle (motor_set 105), the device takes another reset.
        phone.tap("rc_middle");
        assertNotSame(reset, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingStopsTheDevicesPreview() throws Exception {
        openLiveView();
        phone.back();
        assertTrue(phone.waitFor(() -> cloud.gotCommand("preview-finish SN0001")));
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof LiveViewForPanTiltDevice)));
    }
}
