/*
 * Covers a device's settings page and its subpages. Each test first prepares the device handle
 * (state, SD sizes, cloud plan days, rejoin timing) and only then calls openSettings, so the app
 * loads those values at login. openSettings logs in, waits for a card and the command socket, and
 * taps the first card's settings button. Checks read both the screen and the device handle's
 * fields, confirming that a change reached the device, and toastIs compares the latest toast with
 * a string resource. The network-change tests share changeNetworkTo and use phone.advance to move
 * time past the reconnect waits.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import com.dravivia.doorbell.activity.ChangeDeviceNetwork;
import com.dravivia.doorbell.activity.ChangeDeviceNetworkByRemote;
import com.dravivia.doorbell.activity.DeleteDeviceActivity;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.RenameDevice;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.util.DeviceSettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DeviceStandIn;

/** A device's settings, opened from its card on the home list, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    private DeviceStandIn frontDoor;

    /**
     * No login here, so tests can change frontDoor before openSettings reads it.
     */
    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
    }

    private int cards() {
        // Gives -1 before the adapter exists, so a waitFor on cards() keeps polling instead of
        // throwing.
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private boolean toastIs(int res) {
        // False when no toast has been shown yet, because the resource string never equals null.
        return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in and opens the settings of the first card. */
    private void openSettings() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() >= 1 && CommandSocket.connected));
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        // Position 0 is laid out once the wait above has seen at least one card.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        phone.settle();
    }

    @Test
    public void settingsOpenOnTheDevicesInfoPage() throws Exception {
        openSettings();

        assertEquals("Device info", text("tv_title"));
        assertEquals("Front door", text("doorbell_name"));
        assertEquals("SN0001", text("uuid_number"));
        // A freshly added device opens with ringing on.
        assertTrue(((Switch) phone.find("switch_ring")).isChecked());
    }

    @Test
    public void theCloudLineShowsThePlansEndOrItsLastDays() throws Exception {
        frontDoor.cloudCycleDays = 7;
        frontDoor.cloudServiceDays = 45;
        openSettings();
        // With 45 days left the line is expected to show the end date: today in UTC plus 45 days,
        // in ISO form.
        String ends = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(45).toString();
        assertTrue(phone.find("cloud_storage_service_value").isShown());
        assertEquals(ends, text("cloud_storage_service_value"));

        phone.back();
        frontDoor.cloudServiceDays = 5;
        // Leaving and returning makes the app refresh its devices. The wait on getCloudDays()
        // confirms the 5 days arrived before the settings are reopened.
        phone.toBackground();
        phone.toForeground();
        assertTrue(phone.waitFor(() -> DoorbellApplication.getDeviceBySn("SN0001").getCloudDays() == 5));
        ((RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // With only 5 days left the same line shows a count of days instead of a date.
        assertEquals("5 days", text("cloud_storage_service_value"));
    }

    @Test
    public void aRenamedDeviceShowsItsNewNameInSettingsAndOnTheList() throws Exception {
        openSettings();
        phone.tap("change_device_name");
        assertTrue(phone.top() instanceof RenameDevice);
        phone.type("device_name_et", "Porch");
        phone.tap("btn_save_name");

        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity && text("doorbell_name").equals("Porch")));
        // The device handle carries the new name, so the rename reached the cloud and did not stay
        // on screen only.
        assertEquals("Porch", frontDoor.name);
        phone.back();
        assertTrue(phone.waitFor(() -> {
            RecyclerView list = (RecyclerView) phone.find("recyclerView");
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
            return card != null && "Porch".equals(((TextView) card.itemView.findViewById(R.id.position)).getText().toString());
        }));
    }

    @Test
    public void anEmptyNameIsNotSent() throws Exception {
        openSettings();
        phone.tap("change_device_name");
        // Two spaces make the name blank once trimmed, which must be stopped before any
        // /device_edit request.
        phone.type("device_name_et", "  ");
        phone.tap("btn_save_name");

        assertTrue(toastIs(R.string.device_name_empty));
        assertEquals(0, cloud.requestCount("/device_edit"));
        assertTrue(phone.top() instanceof RenameDevice);
    }

    @Test
    public void theRingSwitchIsStoredAndRevertedWhenTheServerRefuses() throws Exception {
        openSettings();
        Switch ring = (Switch) phone.find("switch_ring");

        ring.performClick();
        // Switching ringing off is expected to leave noticeType at 2 on the device.
        assertTrue(phone.waitFor(() -> frontDoor.noticeType == 2));
        assertTrue(phone.waitFor(() -> toastIs(R.string.setting_push_ok)));
        assertFalse(ring.isChecked());

        // From here the cloud answers the notification endpoint with status 500.
        cloud.refuse("/set_notification_v2/", 500);
        ring.performClick();
        assertTrue(phone.waitFor(() -> toastIs(R.string.setting_push_failure)));
        // After the refusal the switch is back off and noticeType is still 2, so the failed change
        // is undone on screen and never recorded.
        assertFalse(ring.isChecked());
        assertEquals(2, frontDoor.noticeType);
    }

    @Test
    public void theOwnerDeletesTheDeviceAndItLeavesTheList() throws Exception {
        // A second device lets cards() == 1 show that exactly the deleted device left the list.
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Garden", "ARG1");
        openSettings();
        phone.tap("tv_right");
        assertTrue(phone.top() instanceof DeleteDeviceActivity);
        phone.tap("reason_1");
        phone.tap("btn_right");

        assertTrue(phone.waitFor(() -> toastIs(R.string.delete_device_succeed)));
        assertNull(cloud.device(EMAIL, "SN0001"));
        assertTrue(phone.waitFor(() -> phone.top() != null && phone.top().getClass().getSimpleName().equals("Devices")));
        assertTrue(phone.waitFor(() -> cards() == 1));
    }

    @Test
    public void formattingTheSdCardReportsSuccessFromTheDevice() throws Exception {
        frontDoor.state = 2;
        frontDoor.sdSize = 30436;
        frontDoor.sdFree = 1000;
        openSettings();
        // sdSize 30436 divided by 1024 is about 29.7227, so the total is expected as 29.723GB with
        // three decimals.
        assertEquals("/29.723GB", text("sd_card_total"));

        phone.tap("format_sd_card_views");
        // Confirms the format prompt through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(phone.waitFor(() -> toastIs(R.string.format_sdcard_succeed)));
        // After formatting, the free space equals the full 30436, and the remaining label shows
        // the same 29.723GB as the total.
        assertEquals(30436, frontDoor.sdFree);
        assertEquals("29.723GB", text("sd_card_remain"));
    }

    @Test
    public void aDeviceWithACloudPlanShowsTheDaysLeft() throws Exception {
        frontDoor.cloudCycleDays = 7;
        frontDoor.cloudServiceDays = 30;
        openSettings();

        // The days left are awaited because they may arrive after the page first draws.
        assertTrue(phone.waitFor(() -> "30 days".equals(text("cloud_storage_view_content"))));
        assertEquals("7", text("cloud_storage_days_cycle"));
        assertTrue(phone.find("icloud_service_layout").isShown());
    }

    @Test
    public void aChosenTimeZoneIsStoredAndShown() throws Exception {
        openSettings();
        phone.tap("timezone_views");
        // Searching "Berlin" must leave exactly one zone, which is then picked by tapping its row.
        phone.type("title_edittext", "Berlin");
        phone.tap("search_button");
        RecyclerView zones = (RecyclerView) phone.find("wifi_list_recycler_view");
        assertEquals(1, zones.getAdapter().getItemCount());
        zones.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.tap("btn_right");

        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // The zone is checked in three places: on the device, in the app's Device and on the
        // settings page.
        assertEquals("Europe/Berlin", frontDoor.timezone);
        assertEquals("Europe/Berlin", DoorbellApplication.getDeviceBySn("SN0001").getTimezone());
        assertEquals("Europe/Berlin", text("timezone_tv"));
    }

    @Test
    public void theRingVolumeGoesToTheDeviceAndItsAnswerIsShown() throws Exception {
        openSettings();
        phone.tap("ring_volume_views");
        SeekBar bar = (SeekBar) phone.find("sb_volume_value");
        bar.setProgress(60);
        // setProgress does not call onStopTrackingTouch, so the listener's callback is called by
        // hand, as the end of a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.tap("btn_right");

        assertTrue(phone.waitFor(() -> toastIs(R.string.set_success)));
        assertEquals("60", String.valueOf(frontDoor.properties.get("ring_volume")));
        assertEquals(60, DoorbellApplication.getDeviceBySn("SN0001").getRingVolume());
        phone.back();
        // The settings page shows the stored volume as a percentage.
        assertEquals("60%", text("ring_volume_value"));
    }

    @Test
    public void theFillLightLevelIsSentAndStored() throws Exception {
        openSettings();
        phone.tap("openFillLight");
        phone.tap("switch_fill_light");
        phone.tap("img_mode_level2");
        phone.tap("btn_right");

        assertTrue(phone.waitFor(() -> toastIs(R.string.set_success)));
        // The second level is expected to send 50, held by the device handle as a Long.
        assertEquals(50L, frontDoor.properties.get("fill_light"));
        assertEquals(50, DeviceSettingsStore.getStatus(phone.top(), "SN0001").getFillLightLevel());
    }

    /** Opens the remote network change of an awake device and sends it the given Wi-Fi. */
    private void changeNetworkTo(String ssid, String password) throws Exception {
        // The state is set before openSettings so the page loads it at login.
        frontDoor.state = 2;
        openSettings();
        phone.tap("se_network");
        assertTrue(phone.top() instanceof ChangeDeviceNetwork);
        phone.tap("mChangeByRemoteViews");
        assertTrue(phone.top() instanceof ChangeDeviceNetworkByRemote);
        phone.type("et_WiFi_name", ssid);
        phone.type("et_WiFi_psw", password);
        phone.tap("btnNext");
    }

    @Test
    public void theNetworkChangesRemotelyOnceTheDeviceRejoins() throws Exception {
        // With rejoinMillis 0 the device rejoins at once, so 11 seconds of advanced time is enough
        // for the page to see it.
        frontDoor.rejoinMillis = 0;
        changeNetworkTo("Office", "office-pass");
        // The countdown is showing while the page waits for the device.
        assertTrue(phone.find("tv_time").isShown());

        phone.advance(Duration.ofSeconds(11));
        assertTrue(phone.waitFor(() -> phone.top() instanceof ChangeDeviceNetwork));
        assertTrue(toastIs(R.string.connect_ok));
        assertEquals("Office", frontDoor.wifi);
        phone.back();
        // The new network name also reaches the settings page after going back.
        assertEquals("Office", text("wifi_name_value"));
    }

    @Test
    public void aDeviceThatDoesNotRejoinInTimeOffersARetry() throws Exception {
        // With rejoinMillis -1 the device is expected not to come back, so the page must give up
        // on its own.
        frontDoor.rejoinMillis = -1;
        changeNetworkTo("Home-WiFi", "home-pass");

        // After 181 seconds of advanced time the retry prompt is expected to be showing.
        phone.advance(Duration.ofSeconds(181));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_fail_retry),
                shadowOf(retry).getTitle().toString());
        // Declining the retry returns to the network-change choice page.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof ChangeDeviceNetwork));
    }

    @Test
    public void aWrongWifiPasswordIsReportedAndTheDeviceStaysOnItsNetwork() throws Exception {
        frontDoor.rejoinMillis = 0;
        changeNetworkTo("Home-WiFi", "wrong");

        phone.advance(Duration.ofSeconds(11));
        assertTrue(phone.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(phone.waitFor(() -> phone.top() instanceof ChangeDeviceNetwork));
        // A wrong password leaves the device on its old network and its state unchanged at 2.
        assertEquals("Home-WiFi", frontDoor.wifi);
        assertEquals(2, frontDoor.state);
    }
}
