/*
 * Starts three screens that the app's own navigation never opens by pushing them on top of a
 * logged-in phone, then checks what they show and what the cloud's device records after a user
 * action. setUp gives every test the same start: one account holding two devices, logged in, with
 * the app's device list already filled, and open adds the chosen screen with SN0001 under
 * DEVICE_EXTRA. Each test first reads texts off the screen, then taps, drags or clicks, and reads
 * the result back from the DeviceStandIn fields, polling with waitFor because the change reaches
 * the cloud asynchronously.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingNewActivity;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.activity.Main;
import com.dravivia.doorbell.fragment.MainHistoryFrag;
import com.dravivia.doorbell.model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;

import standin.cloud.DeviceStandIn;

/**
 * The older screens nothing in the app starts (Main, DeviceSettingNewActivity, MainHistoryFrag),
 * started by the host with the extras they read, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends StandInTest {

    /**
     * The same address and password "secret1" are used by addVerifiedAccount and Phone.loggedIn,
     * so they must stay in step.
     */
    private static final String EMAIL = "owner@example.com";
    /**
     * Kept so the tests can read back what the app writes to this device, such as noticeType and
     * the PIR property.
     */
    private DeviceStandIn frontDoor;

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "V55");
        // PIR starts at 2, so a save of the highest level shows as a change to 3.
        frontDoor.properties.put("PIR", 2);
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Garden", "ARG1");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Both devices must be in the app's list before any screen opens, since open looks SN0001
        // up with getDeviceBySn and the history page expects two rows.
        assertTrue(phone.waitFor(() -> DoorbellApplication.deviceList.size() == 2));
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** Starts the screen as the host does, with the device under DEVICE_EXTRA. */
    private void open(Class<?> screen) throws Exception {
        // The extra is the app's own Device for SN0001, so the screen gets the same object the
        // device list holds.
        phone.top().startActivity(new Intent(phone.top(), screen)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001")));
        // waitFor polls until the new screen is on top; settle then lets its first loads run
        // before any view is read.
        assertTrue(phone.waitFor(() -> screen.isInstance(phone.top())));
        phone.settle();
    }

    @Test
    public void mainShowsTheDeviceAndSendsItsRingNotification() throws Exception {
        open(Main.class);

        assertEquals("Front door", text("title"));
        assertEquals("SN0001", text("uuid_show"));
        // The battery comes from the device's properties on the server.
        assertTrue(phone.waitFor(() -> text("device_battery_level_tv").equals("87%")));

        // Ring and motion (3); the ring switch off leaves motion (2).
        phone.tap("switch_ring");
        // The new mode is only visible on the device record, so it is polled rather than checked
        // at once.
        assertTrue(phone.waitFor(() -> frontDoor.noticeType == 2));
        assertTrue(phone.waitFor(() -> RuntimeEnvironment.getApplication()
                .getString(R.string.notification_set_successful).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void deviceSettingNewShowsTheDeviceAndSavesItsDetectionLevel() throws Exception {
        open(DeviceSettingNewActivity.class);

        assertEquals("Device info", text("title"));
        assertEquals("Front door", text("doorbell_name"));
        assertEquals("SN0001", text("uuid_number"));

        // A V55 (PIR type 1) gets the three-level page; the highest level is sent as 3.
        phone.tap("PIR_Setting_Views");
        SeekBar bar = (SeekBar) phone.find("sb");
        bar.setProgress(90);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand as a
        // finger lift would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.tap("right_btn");
        // The properties map holds plain objects, so the value is read as a Number before
        // comparing.
        assertTrue(phone.waitFor(() -> ((Number) frontDoor.properties.get("PIR")).intValue() == 3));
    }

    @Test
    public void mainHistoryFragListsTheDevicesAndOpensADevicesClips() throws Exception {
        // Hour 0, minute 5 of today keeps the clip on today's date whatever time the test runs.
        cloud.recordClip("SN0001", "ring", LocalDateTime.now().withHour(0).withMinute(5));
        MainHistoryFrag page = new MainHistoryFrag();
        ((FragmentActivity) phone.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        phone.settle();

        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        // One row for each of the two devices added in setUp.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Front door", ((TextView) row.itemView.findViewById(R.id.device_name)).getText().toString());

        row.itemView.performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnline));
        // The clicked device is handed on in a parcelable list under devicesExtra, with SN0001
        // first.
        ArrayList<Device> handed = phone.top().getIntent().getParcelableArrayListExtra(DoorbellApplication.devicesExtra);
        assertEquals("SN0001", handed.get(0).getSn());
        RecyclerView clips = (RecyclerView) phone.find("recycle_view");
        // Exactly one clip, the one recorded at the start of this test.
        assertTrue(phone.waitFor(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() == 1));
    }
}
