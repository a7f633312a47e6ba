/*
 * Checks the cloud history of a device set up to record JPEG pictures (jpegStream true, oem
 * "js2"). setUp creates the account and device; each test records a clip first, then
 * openHistoryAndTapClip logs in, taps the card's history area, waits for exactly one row and taps
 * it. One test checks that the ViewFlipper shows three 320-pixel-wide pictures in the cloud's
 * colour order and that download saves one .jpg of the shown picture. The other checks that an
 * expired clip leads to the purchase screen instead. Native graphics mode gives bitmaps real
 * pixels to decode and read.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.util.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import standin.cloud.Clip;
import standin.cloud.DeviceStandIn;

/** The cloud history of a device that records JPEG pictures, opened from its card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JpegClipHistoryTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        device = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "JS2");
        device.jpegStream = true;
        device.oem = "js2";
    }

    /** Logs in, taps the card's recordings link, and waits for the clip's row. */
    private void openHistoryAndTapClip() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        RecyclerView cards = (RecyclerView) phone.find("recyclerView");
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_history_background).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnlineJs2));
        RecyclerView list = (RecyclerView) phone.find("time_recycler_view");
        // Waits for exactly one row, the clip recorded before this call.
        assertTrue(phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        phone.settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcd_list_item_container).performClick();
        phone.settle();
    }

    /** The picture's colour away from its white square: 0 blue, 1 green, 2 orange (the stand-in's order). */
    private static int kind(Bitmap picture) {
        // Pixel (4, 4) lies outside the white square, so it carries the picture's main colour.
        int c = picture.getPixel(4, 4);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // The largest channel decides: a pure blue pixel (0, 0, 255) gives 0, green (0, 200, 0)
        // gives 1, and orange (255, 165, 0), where red leads, gives 2.
        return b > r && b > g ? 0 : g > r && g > b ? 1 : 2;
    }

    private static Bitmap shown(ViewFlipper flipper, int i) {
        // Assumes child i is an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) flipper.getChildAt(i)).getDrawable()).getBitmap();
    }

    @Test
    public void aClipShowsItsPicturesInOrderAndOneIsSavedAsASnapshot() throws Exception {
        // Thirty days of cloud service keep the clip inside the plan, so it plays rather than
        // asking for a purchase.
        device.cloudServiceDays = 30;
        cloud.recordClip("SN0001", "ring", LocalDateTime.of(LocalDate.now(), LocalTime.of(0, 5)));
        openHistoryAndTapClip();

        ViewFlipper flipper = (ViewFlipper) phone.find("vf_main_image");
        // Waits for all three pictures, because they may arrive one by one.
        assertTrue(phone.waitFor(() -> flipper.getChildCount() == 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(320, shown(flipper, i).getWidth());
            assertEquals(i, kind(shown(flipper, i)));
        }

        File dir = new File(ServerConfig.FILE_LIVE_HOME_SDCARD_DIRECTORY);
        // listFiles returns null while the folder does not exist yet, which is counted as zero
        // files below.
        File[] before = dir.listFiles();
        int shownKind = kind(shown(flipper, flipper.getDisplayedChild()));
        phone.tap("download");
        File[] after = dir.listFiles();
        assertNotNull(after);
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        File snapshot = after[0];
        // Takes the newest file; >= lets a later entry in the array win a tie in modification
        // time.
        for (File f : after) if (f.lastModified() >= snapshot.lastModified()) snapshot = f;
        assertTrue(snapshot.getName().endsWith(".jpg"));
        // The saved file must decode to the same colour as the picture shown when download was
        // tapped.
        assertEquals(shownKind, kind(BitmapFactory.decodeFile(snapshot.getPath())));
    }

    @Test
    public void anExpiredClipOpensThePurchaseScreenAndShowsNoPictures() throws Exception {
        Clip clip = cloud.recordClip("SN0001", "pir", LocalDateTime.of(LocalDate.now(), LocalTime.of(0, 7)));
        clip.expired = true;
        openHistoryAndTapClip();

        assertTrue(phone.waitFor(() -> phone.top() instanceof PurchaseOnlineActivity));
        // The purchase screen receives the device as DEVICE_EXTRA, checked through its serial.
        assertEquals("SN0001", ((com.dravivia.doorbell.model.Device) phone.top().getIntent()
                .getParcelableExtra("DEVICE_EXTRA")).getSn());
        phone.back();
        // The short wait returns false when no picture shows up within 3 seconds, which is what
        // the test expects.
        assertFalse(phone.waitFor(() -> ((ViewFlipper) phone.find("vf_main_image")).getChildCount() > 0,
                java.time.Duration.ofSeconds(3)));
    }
}
