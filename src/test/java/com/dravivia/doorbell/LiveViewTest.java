package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Live view of a two-way intercom device against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends StandInTest {

    @Test
    public void aTwoWayDeviceWakesAndItsPicturesShow() throws Exception {
        cloud.addVerifiedAccount("owner@example.com", "secret1");
        cloud.addDeviceQuietly("owner@example.com", "SN0001", "Front door", "JS2").jpegStream = true;
        phone = Phone.loggedIn(cloud, "owner@example.com", "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        // As the device card opens it.
        phone.top().startActivity(new Intent(RuntimeEnvironment.getApplication(), LiveViewForTwoWayIntercom.class)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001")));
        phone.settle();
        assertTrue(phone.top() instanceof LiveViewForTwoWayIntercom);
        ImageView picture = (ImageView) phone.find("jpegImg");
        assertTrue(phone.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
