package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivia.doorbell.activity.DeviceProperties;
import com.dravivia.doorbell.activity.ExchangeCDKEY;
import com.dravivia.doorbell.activity.SettingMotionDetectionByDistance;
import com.dravivia.doorbell.activity.SettingMotionDetectionForHumanDetection;
import com.dravivia.doorbell.activity.SettingMotionDetectionForHumanDetectionTriangleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.DeviceStandIn;

/**
 * The screens nothing in the app starts, started by intent as their callers would: the device
 * properties screen and the motion page its device's sensor chooses, the notification-mode page,
 * and the redeem-code screen, against the stand-in cloud and device.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    private DeviceStandIn door;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        door = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "D4");
        door.properties.put("PIR", 5 << 8);
    }

    /** Logs in and starts the screen for the device with the intent its callers send. */
    private void open(Class<?> screen) throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001") != null));
        phone.top().startActivity(new Intent(phone.top(), screen)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001")));
        assertTrue(phone.waitFor(() -> screen.isInstance(phone.top())));
        phone.settle();
    }

    private String text(String idName) {
        return ((TextView) phone.find(idName)).getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private int pir() {
        return ((Number) door.properties.get("PIR")).intValue();
    }

    @Test
    public void thePropertiesShowTheDeviceAndItsMotionPageSavesTheDistanceOnTheDevice() throws Exception {
        open(DeviceProperties.class);
        assertEquals("Front door", text("device_name"));
        assertEquals("SN0001", text("mUUIDNum"));
        // The battery comes with the properties the server keeps for the device.
        assertTrue(phone.waitFor(() -> "87%".equals(text("mBatteryLevel"))));

        // A four-distance sensor (D4) gets the distance page, at the distance the device keeps.
        phone.tap("mPIRSettingViews");
        assertTrue(phone.waitFor(() -> phone.top() instanceof SettingMotionDetectionByDistance));
        phone.settle();
        assertEquals(string(R.string.warn_use_object_detection_des_4), text("tvDes_1"));

        // The last stop of the scale is 15 m, sent as 15 << 8; the device keeps it.
        View scale = phone.find("scaleView");
        long t = SystemClock.uptimeMillis();
        float x = scale.getWidth() / 2f, y = scale.getHeight() - 1;
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(string(R.string.warn_use_object_detection_des_3), text("tvDes_1"));
        phone.tap("btnRight");
        assertTrue(phone.waitFor(() -> pir() == 15 << 8));
        assertTrue(phone.waitFor(() -> string(R.string.result_setting_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void tappingThePictureModeKeepsItsPeopleOnlyVariant() throws Exception {
        door.properties.put("PIR", 2);
        open(SettingMotionDetectionForHumanDetection.class);
        // Picture (2) becomes picture, people only (130); a tap on "picture" leaves it so.
        phone.tap("notification_img_human_check");
        phone.tap("notification_img_check");
        phone.tap("btn_right");
        assertTrue(phone.waitFor(() -> pir() == 130));
        phone.tap("notification_video_check");
        phone.tap("btn_right");
        assertTrue(phone.waitFor(() -> pir() == 3));
    }

    @Test
    public void theTriangleTypePageSavesTheCircleTheDeviceKeeps() throws Exception {
        door.properties.put("PIR", 3);
        open(SettingMotionDetectionForHumanDetectionTriangleType.class);
        // Circle C (3) shows selected; saving it unchanged leaves it on the device.
        phone.tap("btn_right");
        assertFalse(phone.waitFor(() -> pir() != 3, Duration.ofSeconds(3)));
    }

    @Test
    public void aRedeemCodeGivesTheDeviceItsPlanOnce() throws Exception {
        String code = cloud.issueRedeemCode("sub_month_7");
        open(ExchangeCDKEY.class);
        ((EditText) phone.find("cdkey_et")).setText(code.substring(0, 6) + " " + code.substring(6).toLowerCase());
        phone.tap("btn_exchange");
        assertTrue(phone.waitFor(() -> string(R.string.talk_prompt_redeem_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(30, door.cloudServiceDays);

        phone.top().startActivity(new Intent(phone.top(), ExchangeCDKEY.class)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001")));
        assertTrue(phone.waitFor(() -> phone.top() instanceof ExchangeCDKEY));
        ((EditText) phone.find("cdkey_et")).setText(code);
        phone.tap("btn_exchange");
        assertTrue(phone.waitFor(() -> string(R.string.string_prompt_code_already_redeemed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(30, door.cloudServiceDays);
    }
}
