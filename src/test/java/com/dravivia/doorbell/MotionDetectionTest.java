/*
 * Tests the motion-detection settings page, which comes as one of four page classes, each reached
 * here through a device seeded to get it. setUp seeds four devices in card order. openDetection
 * logs in once, walks from the device list through the card's settings to the detection tab and
 * returns the page, and the helpers read views by resource name. The tests cover the stored values
 * shown, the PIR each page saves, a shared user's refused edit, a reload after a broadcast,
 * notification toggles, and the VerticalScaleView on its own.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.dravivia.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.dravivia.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.dravivia.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.dravivia.doorbell.widget.VerticalScaleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.DeviceStandIn;

/**
 * The motion-detection page of a device's settings, chosen by the kind of its sensor, against the
 * stand-in cloud and devices.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /** A three-level sensor (PIR type 1), sensors of three and of four distances (type 3), a level on the semicircle (any other). */
    private DeviceStandIn levels, threeDistances, fourDistances, semicircle;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        // The last argument is noticeType; the first test shows 1 as ring only, 2 as motion only,
        // 3 as both and 0 as neither. The shifts give 5 << 8 = 1280, 10 << 8 = 2560 and 12 << 8 =
        // 3072.
        levels = device("SN0001", "V55", 2, 1);
        threeDistances = device("SN0002", "D3", 5 << 8, 2);
        fourDistances = device("SN0003", "D4", 10 << 8, 3);
        semicircle = device("SN0004", "ARG1", 12 << 8, 0);
    }

    private DeviceStandIn device(String sn, String model, int pir, int noticeType) {
        DeviceStandIn d = cloud.addDeviceQuietly(EMAIL, sn, model + " door", model);
        d.properties.put("PIR", pir);
        d.noticeType = noticeType;
        return d;
    }

    /** Opens the settings of the device's card and its detection tab; the page shown. */
    private Fragment openDetection(DeviceStandIn d) throws Exception {
        // Only the first call logs in; the shared-user test sets phone itself, so the friend stays
        // logged in.
        if (phone == null) {
            phone = Phone.loggedIn(cloud, EMAIL, "secret1");
            assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                    && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 4 && CommandSocket.connected));
        }
        while (!phone.top().getClass().getSimpleName().equals("Devices")) phone.back();
        // The position comes from the seeding order. The shared-user test relies on levels being
        // first, since the friend's list holds only that card.
        int position = List.of(levels, threeDistances, fourDistances, semicircle).indexOf(d);
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        list.scrollToPosition(position);
        // One step runs the layout that scrollToPosition requested, so the view holder at that
        // position exists.
        phone.step();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        phone.tap("rl_pir_setting");
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().startsWith("SetPIR")) return f;
        }
        throw new AssertionError("no detection page");
    }

    private static View view(Fragment page, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return page.requireView().findViewById(id);
    }

    private static String text(Fragment page, String idName) {
        return ((TextView) view(page, idName)).getText().toString();
    }

    private static boolean checked(Fragment page, String idName) {
        return ((Switch) view(page, idName)).isChecked();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Read through Number so any boxed integer stored for PIR compares as an int.
     */
    private static int pir(DeviceStandIn d) {
        return ((Number) d.properties.get("PIR")).intValue();
    }

    /** A finger put on the view at height y and lifted there. */
    private static void touch(View view, float y) {
        // Down, move and up all land on the same point across the view's horizontal middle, 50 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachKindOfSensorGetsItsPageWithTheDevicesStoredValues() throws Exception {
        Fragment page = openDetection(levels);
        assertTrue(page instanceof SetPIRForHumenDetectionTriangleV55Frag);
        // PIR 2 shows as the middle level at progress 50.
        assertTrue(checked(page, "switch_detection"));
        assertEquals(string(R.string.push_set_level_mid), text(page, "tv_detection_value"));
        assertEquals(50, ((SeekBar) view(page, "sb")).getProgress());
        assertTrue(checked(page, "switch_ring"));
        assertFalse(checked(page, "switch_motion"));

        page = openDetection(threeDistances);
        assertTrue(page instanceof SetPIRForDistanceLevel3Frag);
        assertTrue(checked(page, "switch_detection"));
        // Distance 5 reads as the 50 cm trigger.
        assertEquals(string(R.string.str_trigger_50_cm), text(page, "tv_des_1"));
        assertFalse(checked(page, "switch_ring"));
        assertTrue(checked(page, "switch_motion"));

        page = openDetection(fourDistances);
        assertTrue(page instanceof SetPIRForDistanceLevel4Frag);
        assertTrue(checked(page, "detection_switch"));
        assertEquals(string(R.string.detection_level_description_3), text(page, "tv_des_1"));
        assertTrue(checked(page, "notity_switch_ring"));
        assertTrue(checked(page, "notity_switch_motion"));

        page = openDetection(semicircle);
        assertTrue(page instanceof SetPIRForSemicircleAndScaleFrag);
        // The title adds " - " after the range name, and the end tip names the last level, 26.
        assertEquals(string(R.string.medium_range) + " - ", text(page, "detect_level_title"));
        assertEquals(string(R.string.medium_range_explain), text(page, "tv_des1"));
        assertEquals("Level 26", text(page, "scale_view_end_tips"));
        assertFalse(checked(page, "sw_ring"));
        assertFalse(checked(page, "sw_motion"));
    }

    @Test
    public void aNewLevelOrDistanceIsSentAsThePageEncodesItAndTheDeviceKeepsIt() throws Exception {
        // Three levels: the level itself, 1 to 3.
        Fragment page = openDetection(levels);
        SeekBar bar = (SeekBar) view(page, "sb");
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // as a lifted finger would call it; progress 90 becomes level 3.
        bar.setProgress(90);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> pir(levels) == 3));
        assertEquals(string(R.string.push_set_level_high), text(page, "tv_detection_value"));

        // A distance goes in the second byte: the fourth stop is 15 m, 15 << 8.
        page = openDetection(fourDistances);
        View scale = view(page, "detection_slider_scroll_view");
        // The scroll view's lowest pixel row picks the fourth stop, saved as 15 << 8 = 3840.
        touch(scale, scale.getHeight() - 1);
        assertEquals(string(R.string.detection_level_description_2), text(page, "tv_des_1"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> pir(fourDistances) == 15 << 8));

        // Switching detection off sends distance 0.
        page = openDetection(threeDistances);
        ((Switch) view(page, "switch_detection")).setChecked(false);
        // Turning the switch off shows the off text at once, and saving then sends PIR 0.
        assertEquals(string(R.string.str_trigger_off), text(page, "tv_des_1"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> pir(threeDistances) == 0));

        // The semicircle's last tick is off, which the page sends as level 0.
        page = openDetection(semicircle);
        scale = view(page, "scale_view");
        // The scale's bottom pixel row is its last tick, shown with the sensor range text.
        touch(scale, scale.getHeight() - 1);
        assertEquals(string(R.string.range_of_the_sensor_motion_detection), text(page, "tv_des1"));
        phone.tap("tv_right");
        assertTrue(phone.waitFor(() -> pir(semicircle) == 0));
    }

    @Test
    public void aSharedUsersLevelBarGoesBackToTheLevelTheDeviceKeeps() throws Exception {
        cloud.addVerifiedAccount("friend@example.com", "secret2");
        // The friend is given only levels, so one card is shown; openDetection then finds phone
        // already set and skips its own login.
        cloud.share(levels, "friend@example.com");
        phone = Phone.loggedIn(cloud, "friend@example.com", "secret2");
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1));
        Fragment page = openDetection(levels);
        phone.advance(Duration.ofSeconds(1));
        SeekBar bar = (SeekBar) view(page, "sb");
        bar.setProgress(90);
        // A shared user may not change the level: the page shows the cannot-edit toast and moves
        // the bar from 90 back to the stored 50.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(string(R.string.push_cannot_edit_content), ShadowToast.getTextOfLatestToast());
        assertEquals(50, bar.getProgress());
        assertEquals(string(R.string.push_set_level_mid), text(page, "tv_detection_value"));
    }

    @Test
    public void aDistanceReloadedWhileDetectionIsOffIsShownAsStored() throws Exception {
        // PIR 0 shows as detection off on this page.
        threeDistances.properties.put("PIR", 0);
        Fragment page = openDetection(threeDistances);
        phone.settle();
        assertFalse(checked(page, "switch_detection"));
        // The device-info tab stores the device's distance 5 and announces it.
        com.dravivia.doorbell.util.PrefsUtils.putInt(phone.top(), "DEVICE_PIR_SN0002", 5 << 8);
        // The broadcast with this serial makes the open page reread the stored value; settle runs
        // that before the checks.
        phone.top().sendBroadcast(new android.content.Intent(com.dravivia.doorbell.DoorbellApplication.ACTION_DEVICE_PROPERTIES_LOADED)
                .putExtra("sn", "SN0002"));
        phone.settle();
        assertTrue(checked(page, "switch_detection"));
        assertEquals(string(R.string.str_trigger_50_cm), text(page, "tv_des_1"));
    }

    @Test
    public void aNotificationChangeIsStoredAndARefusedOneIsUndone() throws Exception {
        Fragment page = openDetection(threeDistances);
        ((Switch) view(page, "switch_ring")).performClick();
        // Ring was off with noticeType 2; turning it on gives 3, both on.
        assertTrue(phone.waitFor(() -> threeDistances.noticeType == 3));
        assertTrue(phone.waitFor(() -> string(R.string.str_set_success).equals(ShadowToast.getTextOfLatestToast())));

        cloud.refuse("/set_notification_v2/", 500);
        ((Switch) view(page, "switch_motion")).performClick();
        assertTrue(phone.waitFor(() -> string(R.string.str_set_fail).equals(ShadowToast.getTextOfLatestToast())));
        // After the failure both switches are as they were before the refused click, and
        // noticeType stays 3.
        assertTrue(checked(page, "switch_motion"));
        assertTrue(checked(page, "switch_ring"));
        assertEquals(3, threeDistances.noticeType);
    }

    @Test
    public void theRulerGivesTheLevelOfTheTickTouchedFromOneToItsLast() throws Exception {
        // Built directly with no attributes, then measured and laid out at 200 by 540 px so that
        // its ticks have positions.
        VerticalScaleView ruler = new VerticalScaleView(RuntimeEnvironment.getApplication(), null);
        List<Integer> levels = new ArrayList<>();
        ruler.setSetValueCallBack(levels::add);
        ruler.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 200, 540);
        // 26 levels over the height less a text's height: 20 px a tick.
        float tick = 20;

        // 12 * 20 + 5 = 245 falls inside tick 12. A touch at -30, above the ruler, gives 1, and 26
        // * 20 + 5 = 525 gives the last level, 26.
        touch(ruler, 12 * tick + 5);
        touch(ruler, -30);
        touch(ruler, 26 * tick + 5);

        // Each touch reports its level twice, so three touches give six entries.
        assertEquals(List.of(12, 12, 1, 1, 26, 26), levels);
    }
}
