package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Live view of a two-way intercom device, opened from its card, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends StandInTest {

    @Test
    public void theCardOpensLiveViewTheDevicesPicturesShowAndASnapshotIsSaved() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "JS2").jpegStream = true;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.tap("iv_headerImage");
        assertTrue(phone.top() instanceof LiveViewForTwoWayIntercom);
        ImageView picture = (ImageView) phone.find("jpegImg");
        assertTrue(phone.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        phone.tap("screenshot");
        java.io.File folder = new java.io.File(com.dravivia.doorbell.util.ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY);
        assertTrue(phone.waitFor(() -> folder.list() != null && java.util.Arrays.stream(folder.list()).anyMatch(n -> n.endsWith(".jpg"))));
    }
}
