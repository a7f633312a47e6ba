/*
 * Tests the human-detection settings pages reached from a device card's settings, for four devices
 * that each get their own page class. Each page must show the values the device holds. Slider
 * drags and switch changes are saved with the page's tv_right button into the device's properties.
 * A refused notification change is undone, and the oem value changes which keys are sent. setUp
 * seeds the cloud, openDetection logs in once and then walks from the device list to the page, and
 * the static helpers read views by their resource names.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionMonitorType6New;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionMonitorType7;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.dravivia.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.dravivia.doorbell.widget.EBubbleSeekBar;
import com.dravivia.doorbell.widget.ELightSensSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.DeviceStandIn;

/**
 * The human-detection pages of a device's settings (PIR types 4 to 7: the Boston doorbell, the
 * T8W doorbell, the monitor cameras 6 and 7), against the stand-in cloud and devices.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionPart2Test extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Created in setUp for every test; their properties maps hold what the app saves to them,
     * which the tests read back.
     */
    private DeviceStandIn boston, t8w, monitor6, monitor7;
    /**
     * The order must match the cards in the device list: openDetection uses a device's index here
     * as its adapter position, and the login wait compares the card count to this list's size.
     */
    private List<DeviceStandIn> devices;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        // Detection and motion notifications on (0x82), a sensitivity, night mode and labels on.
        boston = device("SN0001", "BS4", 0x82, 40);
        boston.properties.put("c_night_mode", 1);
        boston.properties.put("nn_label", 1);
        boston.features.add("c_night_mode");
        boston.features.add("nn_label");
        // noticeType 1 shows as the door notification on and the motion notification off, as the
        // first test checks.
        boston.noticeType = 1;
        // Human detection on at 5 m with notifications (0x80 + 0x20 + 0x02).
        t8w = device("SN0002", "T8W", 0xA2, 30);
        // A light-sensing monitor: the light comes on below 7 (70 on the device), it measures 4 now.
        monitor6 = device("SN0003", "M6", 0x82, 20);
        // The oem value "light" gives this monitor its light-sensing controls; the last test
        // empties it to hide them.
        monitor6.oem = "light";
        monitor6.properties.put("bulb_sensor", 70);
        monitor6.properties.put("light_leve", 40);
        monitor6.properties.put("reverse_video", 0);
        monitor6.features.add("reverse_video");
        // Detection off, the guard position kept.
        monitor7 = device("SN0004", "M7", 0, 45);
        monitor7.properties.put("guard_position", 1);
        monitor7.features.add("guard_position");
        devices = List.of(boston, t8w, monitor6, monitor7);
    }

    private DeviceStandIn device(String sn, String model, int pir, int sensitivity) {
        // The name is the model plus " cam"; PIR and nn_sens are the two values every detection
        // page here reads.
        DeviceStandIn d = cloud.addDeviceQuietly(EMAIL, sn, model + " cam", model);
        d.properties.put("PIR", pir);
        d.properties.put("nn_sens", sensitivity);
        return d;
    }

    /** Opens the settings of the device's card and its detection tab; the page shown. */
    private Fragment openDetection(DeviceStandIn d) throws Exception {
        // Only the first call logs in; later calls reuse the phone and start by backing out to the
        // device list.
        if (phone == null) {
            phone = Phone.loggedIn(cloud, EMAIL, "secret1");
            // Waits until every seeded device has a card and CommandSocket reports a connection
            // before any card is used.
            assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                    && MainDeviceListFrag.getDeviceAdapter().getItemCount() == devices.size() && CommandSocket.connected));
        }
        while (!phone.top().getClass().getSimpleName().equals("Devices")) phone.back();
        // A device's index in devices is its card's adapter position.
        int position = devices.indexOf(d);
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, and findViewHolderForAdapterPosition returns
        // null for a card not laid out, so one step runs the layout first.
        phone.step();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // Opens the detection tab; the step after it lets the page fragment attach before the
        // fragments are searched.
        phone.tap("rl_pir_setting");
        phone.step();
        // The fragment whose class name starts with SetPIR is the page for this device, and
        // finding none fails the test.
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().startsWith("SetPIR")) return f;
        }
        throw new AssertionError("no detection page");
    }

    private static View view(Fragment page, String idName) {
        // Looks the id up by name at runtime, so one helper serves the views of every page class.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return page.requireView().findViewById(id);
    }

    private static boolean checked(Fragment page, String idName) {
        return ((Switch) view(page, idName)).isChecked();
    }

    private static String text(Fragment page, String idName) {
        return ((TextView) view(page, idName)).getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static int sensitivity(Fragment page) {
        return ((EBubbleSeekBar) view(page, "arc_seek_bar")).getProgress();
    }

    private static int prop(DeviceStandIn d, String key) {
        Object v = d.properties.get(key);
        // An absent key gives -1, which no test expects, so a value that was never saved fails
        // rather than reading as 0.
        return v == null ? -1 : ((Number) v).intValue();
    }

    /** A finger put on the view at x, dragged to x2 and lifted there. */
    private static void drag(View view, float x, float x2) {
        // All three events share one down time; the move and the lift follow 50 and 100 ms later,
        // along the view's vertical middle.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
    }

    @Test
    public void eachPageShowsTheSettingsTheDeviceKeeps() throws Exception {
        Fragment page = openDetection(boston);
        assertTrue(page instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New);
        // Values arrive after the page opens, so the first check waits for the switch; the rest
        // are read once it is on.
        assertTrue(phone.waitFor(() -> checked(page, "detection_switch")));
        assertTrue(checked(page, "main_notify_switch"));
        // The slider shows nn_sens as stored: 40 here, 30 for the T8W, 20 and 45 for the monitors.
        assertEquals(40, sensitivity(page));
        assertTrue(checked(page, "c_night_mode"));
        assertTrue(checked(page, "nn_mode"));
        assertEquals(View.VISIBLE, view(page, "c_night_mode_switch_views").getVisibility());
        assertEquals(View.GONE, view(page, "bs_track_mode_views").getVisibility());
        assertTrue(checked(page, "main_notify_door2"));
        assertFalse(checked(page, "main_notify_motion"));

        Fragment t8wPage = openDetection(t8w);
        assertTrue(t8wPage instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag);
        assertTrue(phone.waitFor(() -> checked(t8wPage, "detection_switch")));
        assertTrue(checked(t8wPage, "main_notify_switch"));
        assertEquals(30, sensitivity(t8wPage));

        Fragment m6 = openDetection(monitor6);
        assertTrue(m6 instanceof SetPIRForHumanDetectionMonitorType6New);
        assertTrue(phone.waitFor(() -> checked(m6, "detection_switch")));
        assertEquals(20, sensitivity(m6));
        assertEquals(View.VISIBLE, view(m6, "light_sensing_view").getVisibility());
        ELightSensSeekBar light = (ELightSensSeekBar) view(m6, "light_sens_bar");
        // bulb_sensor 70 shows as 7 and light_leve 40 as a measured 4, each a tenth of the value
        // on the device.
        assertEquals(7, light.getProgress());
        assertTrue(phone.waitFor(() -> light.getCycleProgress() == 4f));
        assertFalse(checked(m6, "reverse_video_mode"));
        assertEquals(View.VISIBLE, view(m6, "reverse_video_switch_views").getVisibility());

        Fragment m7 = openDetection(monitor7);
        assertTrue(m7 instanceof SetPIRForHumanDetectionMonitorType7);
        // Detection is off on this device, so there is no switch change to wait for; one step lets
        // the values load before the checks.
        phone.step();
        assertFalse(checked(m7, "detection_switch"));
        assertEquals(45, sensitivity(m7));
        assertTrue(checked(m7, "guard_position_mode"));
    }

    @Test
    public void aChangeSavedIsSentAsThePageBuildsItAndTheDeviceKeepsIt() throws Exception {
        // The slider's drag shows the band, its lift sets the sensitivity; night mode off.
        Fragment page = openDetection(boston);
        assertTrue(phone.waitFor(() -> checked(page, "detection_switch")));
        View bar = view(page, "arc_seek_bar");
        // From the middle to the left edge: the lift sets 15, labelled high. The T8W's drag to the
        // right edge below gives 50, labelled low.
        drag(bar, bar.getWidth() / 2f, 1);
        phone.step();
        assertEquals(15, sensitivity(page));
        assertEquals(string(R.string.human_detection_sensitivity_high), text(page, "human_content"));
        // Turns night mode off before tv_right saves the page.
        view(page, "c_night_mode").performClick();
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(boston, "nn_sens") == 15));
        // Only the changed setting differs: night mode is 0, while nn_label, the PIR 0x82 and the
        // absence of motion_enable all stay as seeded.
        assertEquals(0, prop(boston, "c_night_mode"));
        assertEquals(1, prop(boston, "nn_label"));
        assertEquals(0x82, prop(boston, "PIR"));
        assertFalse(boston.properties.containsKey("motion_enable"));

        // The T8W sends its PIR and the sensitivity together.
        Fragment t8wPage = openDetection(t8w);
        assertTrue(phone.waitFor(() -> checked(t8wPage, "detection_switch")));
        bar = view(t8wPage, "arc_seek_bar");
        drag(bar, 1, bar.getWidth() - 1);
        phone.step();
        assertEquals(50, sensitivity(t8wPage));
        assertEquals(string(R.string.human_detection_sensitivity_low), text(t8wPage, "human_content"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(t8w, "nn_sens") == 50));
        // Bit 0x80 of PIR stays set, so detection is still on after the T8W saves its PIR with the
        // new sensitivity.
        assertNotEquals(0, prop(t8w, "PIR") & 0x80);

        // Monitor 6: the picture flipped and the slider at its top; the light threshold goes with them.
        Fragment m6 = openDetection(monitor6);
        assertTrue(phone.waitFor(() -> checked(m6, "detection_switch")));
        view(m6, "reverse_video_mode").performClick();
        bar = view(m6, "arc_seek_bar");
        drag(bar, 1, bar.getWidth() - 1);
        phone.step();
        assertEquals(string(R.string.human_detection_des_high), text(m6, "human_content"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(monitor6, "reverse_video") == 1));
        // bulb_sensor goes back unchanged at 70 with the flipped picture and the new sensitivity
        // of 50.
        assertEquals(70, prop(monitor6, "bulb_sensor"));
        assertEquals(50, prop(monitor6, "nn_sens"));

        // Monitor 7: moving the slider turns detection on; the guard position stays as it was.
        Fragment m7 = openDetection(monitor7);
        phone.step();
        // The switch is off before the drag, and the drag alone turns it on.
        assertFalse(checked(m7, "detection_switch"));
        bar = view(m7, "arc_seek_bar");
        drag(bar, bar.getWidth() / 2f, 1);
        phone.step();
        assertEquals(string(R.string.human_detection_sensitivity_high), text(m7, "human_content"));
        assertTrue(checked(m7, "detection_switch"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(monitor7, "nn_sens") == 15));
        // Saving sets bit 0x80 of PIR, which was seeded as 0, and keeps guard_position at 1.
        assertNotEquals(0, prop(monitor7, "PIR") & 0x80);
        assertEquals(1, prop(monitor7, "guard_position"));
    }

    @Test
    public void aMotionAlertTheServerRefusesIsUndoneAndTheNextToggleIsStillSent() throws Exception {
        Fragment m6 = openDetection(monitor6);
        assertTrue(phone.waitFor(() -> checked(m6, "detection_switch")));
        boolean before = checked(m6, "main_notify_motion");
        // The cloud answers the notification endpoint with status 500, so this toggle fails.
        cloud.refuse("/set_notification_v2/", 500);
        view(m6, "main_notify_motion").performClick();
        assertTrue(phone.waitFor(() -> string(R.string.auto_save_settings_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The page puts the switch back to its state before the refused change.
        assertEquals(before, checked(m6, "main_notify_motion"));

        // Counts the requests so far, so a new one can be seen after the failure.
        int sent = cloud.requestCount("/set_notification_v2/");
        view(m6, "main_notify_motion").performClick();
        assertTrue(phone.waitFor(() -> cloud.requestCount("/set_notification_v2/") > sent));
    }

    @Test
    public void theBrandsFeatureFlagsChangeWhatIsSent() throws Exception {
        // A brand whose devices always get motion_enable = 1; a monitor without a light sensor.
        boston.oem = "motion";
        // An empty oem hides monitor 6's light-sensing controls, as checked below.
        monitor6.oem = "";
        Fragment page = openDetection(boston);
        assertTrue(phone.waitFor(() -> checked(page, "detection_switch")));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(boston, "motion_enable") == 1));

        Fragment m6 = openDetection(monitor6);
        assertTrue(phone.waitFor(() -> checked(m6, "detection_switch")));
        assertEquals(View.GONE, view(m6, "light_sensing_view").getVisibility());
        // The key is removed first, so its absence after the save shows the page did not send it.
        monitor6.properties.remove("bulb_sensor");
        view(m6, "reverse_video_mode").performClick();
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> prop(monitor6, "reverse_video") == 1));
        assertFalse(monitor6.properties.containsKey("bulb_sensor"));
    }
}
