/*
 * Runs firmware upgrades, the switch from SD card to cloud and the incoming-ring screen against
 * the in-process `cloud`. `setUp` creates one device owned by `EMAIL`. Tests set fields of the
 * cloud's device record (`newFirmware`, `otaFailState`, `state`, `mode`, `sdUpgradeFlag`,
 * `noticeType`) before `logIn`, so the app's first device list already reflects them. They then
 * assert both on the screens shown and on the fields the cloud updates, such as `firmware` and
 * `mode`. `startUpgrade` is the shared way into `OTAUpgrade`: it waits for the app to learn the
 * new version, opens the card's settings and confirms the upgrade dialog.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.IncomingTelegram;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.OTAUpgrade;
import com.dravivia.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.DeviceStandIn;

/** Firmware upgrades, the switch from SD card to cloud, and the ring screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndRingTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * The cloud's record of the device, changed before login to set up each case and read
     * afterwards to check what the app did.
     */
    private DeviceStandIn frontDoor;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
    }

    /**
     * Can be null until the list has laid out its first row, so waits check it before use.
     */
    private RecyclerView.ViewHolder card() {
        return ((RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private void logIn() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The wait covers the adapter, a count of exactly one and a laid-out row, so `card()` is
        // usable when this returns.
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 1 && card() != null));
    }

    /** Opens the settings of the outdated device and confirms its upgrade. */
    private void startUpgrade() throws Exception {
        // The new version is set before login, so the device list the app loads already reports
        // it.
        frontDoor.newFirmware = "1.0.3.0";
        logIn();
        // The app must hold the new version before the settings page is opened and `upgrade_btn`
        // is checked.
        assertTrue(phone.waitFor(() -> "1.0.3.0".equals(DoorbellApplication.getDeviceBySn("SN0001").getFirmwareVersion())));
        card().itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // `settle` lets the settings page finish its pending work before `isShown` is read.
        phone.settle();
        assertTrue(phone.find("upgrade_btn").isShown());
        phone.tap("upgrade_btn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof OTAUpgrade));
    }

    @Test
    public void anOutdatedDeviceTakesTheNewFirmwareStepByStep() throws Exception {
        startUpgrade();
        // This wait is allowed 20 seconds as the upgrade passes through its steps; by then the
        // cloud has set the device's firmware to the new version.
        assertTrue(phone.waitFor(() -> phone.find("ll_views").isShown(), Duration.ofSeconds(20)));
        assertEquals("1.0.3.0", frontDoor.firmware);

        // Back from its restart, the device reports itself awake: the page shows its button.
        assertTrue(phone.waitFor(() -> phone.find("btn").isShown()));
        // Both status texts read `completed` when the upgrade succeeds.
        assertEquals(string(R.string.completed), text("status_top"));
        assertEquals(string(R.string.completed), text("tv_update"));
        phone.tap("btn");
        assertTrue(phone.top() instanceof DeviceSettingActivity);
        // With the device up to date, the settings page hides its upgrade button.
        assertFalse(phone.find("upgrade_btn").isShown());
        phone.back();
        // Leaving and returning reloads the list, which must keep the new version and hide the
        // card's message icon.
        phone.toBackground();
        phone.toForeground();
        assertTrue(phone.waitFor(() -> "1.0.3.0".equals(DoorbellApplication.getDeviceBySn("SN0001").getFirmwareVersion())));
        assertFalse(card().itemView.findViewById(R.id.ab_toolbar_im_show_message).isShown());
    }

    @Test
    public void theCardShowsTheUpgradesProgressWhileTheDeviceUpgrades() throws Exception {
        startUpgrade();
        // Two backs leave the upgrade page and the settings page, which brings the device list
        // forward.
        phone.back();
        phone.back();
        // Back from the home screen, the list is loaded anew while the device is in work mode 6.
        phone.toBackground();
        phone.toForeground();
        // The text must read `Upgrading...N%` with N from 1 upward and no leading zero:
        // `Upgrading...45%` matches, but `Upgrading...0%` does not, so progress must have begun.
        assertTrue(phone.waitFor(() -> card() != null && card().itemView.findViewById(R.id.progress_tips).isShown()
                && ((TextView) card().itemView.findViewById(R.id.progress_tips)).getText().toString().matches("Upgrading\\.\\.\\.[1-9][0-9]*%")));
    }

    @Test
    public void anUpgradeTheDeviceRefusesEndsWithTheCodesDialog() throws Exception {
        // With this fail state set, the app ends the upgrade on a dialog showing
        // `auto_upgrade_version_limit`.
        frontDoor.otaFailState = 19;
        startUpgrade();
        assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && string(R.string.auto_upgrade_version_limit).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), Duration.ofSeconds(20)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        assertEquals("1.0.2.21", frontDoor.firmware);
    }

    @Test
    public void anSdCardDeviceSwitchesToTheCloud() throws Exception {
        // These three fields are set so that the card's online-state icon leads to the SD-to-cloud
        // screen.
        frontDoor.state = 2;
        frontDoor.mode = 3;
        frontDoor.sdUpgradeFlag = 1;
        logIn();
        card().itemView.findViewById(R.id.ab_toolbar_im_show_online_states).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof UpgradeSDCardToCloudStorage));

        // Tapping without ticking the tips box is refused with `tips_on_checking`, and nothing
        // reaches the device, whose mode is still 3.
        phone.tap("upgrade_now");
        assertEquals(string(R.string.tips_on_checking), ShadowToast.getTextOfLatestToast());
        assertEquals(3, frontDoor.mode);

        // After the box is ticked, the same tap goes through: the app returns to the list, and the
        // cloud moves the device to mode 0 with a `-cloud` firmware suffix.
        phone.tap("upgrade_ck_tips");
        phone.tap("upgrade_now");
        assertTrue(phone.waitFor(() -> phone.top() != null && phone.top().getClass().getSimpleName().equals("Devices")));
        assertTrue(phone.waitFor(() -> frontDoor.mode == 0, Duration.ofSeconds(20)));
        assertEquals("1.0.2.21-cloud", frontDoor.firmware);
        // Runs the remaining queued work before teardown closes the phone.
        phone.settle();
    }

    @Test
    public void aRingOpensTheRingScreenWhereHangingUpClosesItAndAnsweringShowsTheDevice() throws Exception {
        logIn();
        // The cloud sends a `ring` event for the device, which opens the ring screen.
        cloud.ring("SN0001", "ring");
        assertTrue(phone.waitFor(() -> phone.top() instanceof IncomingTelegram));
        // The title is `doorbell_pressed_alert_title`, a space, then the device's name.
        assertEquals(string(R.string.doorbell_pressed_alert_title) + " Front door", text("deviceName"));

        // Hanging up returns to the device list at once, so it is checked without waiting.
        phone.tap("hangup");
        assertTrue(phone.top().getClass().getSimpleName().equals("Devices"));

        // The device rang, so it is awake: answering the next ring opens its live view, which it streams to.
        cloud.ring("SN0001", "ring");
        assertTrue(phone.waitFor(() -> phone.top() instanceof IncomingTelegram));
        // Answering opens the live view, which shows the battery level the device reports, `87%`.
        phone.tap("hangOn");
        assertTrue(phone.waitFor(() -> phone.top() instanceof LiveViewForArgus));
        assertTrue(phone.waitFor(() -> "87%".equals(text("battery_value"))));
    }

    @Test
    public void theRingScreenClosesItselfAfterTenSeconds() throws Exception {
        logIn();
        cloud.ring("SN0001", "ring");
        assertTrue(phone.waitFor(() -> phone.top() instanceof IncomingTelegram));
        // Moving the clock 11 seconds passes the screen's own timeout, after which the device list
        // is back on top.
        phone.advance(Duration.ofSeconds(11));
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
    }

    @Test
    public void aDeviceThatNotifiesOnlyMotionDoesNotRing() throws Exception {
        // With this notice type, a ring must not open the ring screen.
        frontDoor.noticeType = 2;
        logIn();
        cloud.ring("SN0001", "ring");
        phone.settle();
        assertFalse(phone.top() instanceof IncomingTelegram);
        // Besides the top screen, every recorded intent is checked, so a ring screen that opened
        // and closed again would still fail the test.
        assertNull(phone.started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().endsWith("IncomingTelegram")).findFirst().orElse(null));
    }
}
