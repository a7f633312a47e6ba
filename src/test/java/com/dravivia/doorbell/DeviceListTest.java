/*
 * Checks the main device list a phone shows after logging in, with devices added to the cloud from
 * StandInTest before or after login. It covers one card per device with its name, online badge and
 * battery text, the empty view, the app-update prompt, a promotion banner and badge, the LED
 * switch and its countdown, cards added on refresh or by push, and a removed card. Each test sets
 * up the account's devices first, then logs in, and waits on the list adapter's count before
 * touching any card.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";


    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
    }

    /**
     * Returns -1 while the list fragment has no adapter, so a wait for 0 cards is not met before
     * the list exists.
     */
    private int cards() {
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * is only called after cards() reaches the expected count.
     */
    private View card(int position) {
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void twoDevicesShowTwoCardsWithTheirNamesAndOnlineState() throws Exception {
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        // State 0 makes this device's card show the offline background.
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Garden", "ARG2").state = 0;
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");

        assertTrue(phone.waitFor(() -> cards() == 2));
        assertEquals("Front door", ((TextView) card(0).findViewById(R.id.position)).getText().toString());
        assertEquals("Garden", ((TextView) card(1).findViewById(R.id.position)).getText().toString());
        // Each status badge is checked by the drawable resource its background was created from.
        assertEquals(R.drawable.shape_background_txt_online,
                shadowOf(card(0).findViewById(R.id.txt_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_background_txt_offline,
                shadowOf(card(1).findViewById(R.id.txt_status).getBackground()).getCreatedFromResId());
        // The list's battery_level is each card's power text.
        assertEquals("87%", ((TextView) card(0).findViewById(R.id.middle_status_txt)).getText().toString());
        assertEquals("87%", ((TextView) card(1).findViewById(R.id.middle_status_txt)).getText().toString());
        // The server offers no newer app: no update prompt.
        assertFalse(updatePrompted());
    }

    /**
     * True only when the latest dialog is still showing and its message is the app_update_message
     * text; false when no dialog was ever shown.
     */
    private boolean updatePrompted() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_update_message)
                .equals(shadowOf(d).getMessage().toString());
    }

    @Test
    public void aNewerAppTheServerOffersIsPromptedForAfterLogin() throws Exception {
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        // Offering version 2 from the cloud is expected to raise the update prompt after login.
        cloud.latestApkVersion = 2;
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(this::updatePrompted));
    }

    @Test
    public void anUnreadPromotionShowsAsTheFirstCardsBannerAndBadgeAndOpensTheCentre() throws Exception {
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        // The cloud holds one agent message for the device; its text becomes the banner and the
        // card's badge counts 1.
        cloud.agentReply("SN0001", 2, "Spring offer");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() == 1));

        TextView badge = card(0).findViewById(R.id.txt_ad);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        assertEquals("Spring offer", ((TextView) phone.find("sub_title")).getText().toString());
        phone.tap("sub_title");
        assertTrue(phone.waitFor(() -> phone.top() instanceof com.dravivia.onlinehelp.views.CustomerServiceCenter));
        // The centre must know, through this extra, that it was opened from the banner.
        assertTrue(phone.top().getIntent().getBooleanExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", false));
        phone.back();
    }

    @Test
    public void theLedSwitchOfAnLedDeviceTurnsItsLedOnForFiveMinutesAndOff() throws Exception {
        // State 2, the led OEM and the led flag are set before login so that the card shows an LED
        // switch.
        standin.cloud.DeviceStandIn device = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        device.state = 2;
        device.oem = "led";
        device.led = true;
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The switch is clicked only once the command socket is connected.
        assertTrue(phone.waitFor(() -> cards() == 1 && com.dravivia.doorbell.api.CommandSocket.connected));
        View ledSwitch = card(0).findViewById(R.id.led_switch);
        assertTrue(ledSwitch.isShown());

        ledSwitch.performClick();
        // Turning the LED on must set the device's ir_led to 1 and its LED time to 300 seconds,
        // that is five minutes; the countdown pattern that follows accepts 05:xx and 04:xx, so a
        // clock that has already ticked still passes.
        assertTrue(phone.waitFor(() -> "1".equals(String.valueOf(device.properties.get("ir_led"))) && device.ledSeconds == 300));
        // The card counts down from 05:00.
        assertTrue(phone.waitFor(() -> ((TextView) card(0).findViewById(R.id.led_text)).getText().toString().matches("0[45]:[0-5][0-9]")));

        // The switch is looked up again from the current card rather than reusing the earlier
        // view.
        card(0).findViewById(R.id.led_switch).performClick();
        assertTrue(phone.waitFor(() -> "0".equals(String.valueOf(device.properties.get("ir_led"))) && device.ledSeconds == 0));
    }

    @Test
    public void anAccountWithoutDevicesShowsTheEmptyView() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");

        // Requiring a finished /list_v5/ request keeps an adapter that simply has not loaded yet
        // from passing as empty.
        assertTrue(phone.waitFor(() -> cards() == 0 && cloud.requestCount("/list_v5/") > 0));
        // With no devices the list container is gone and the add-device view is shown.
        assertEquals(View.GONE, phone.find("recyclerViews").getVisibility());
        assertTrue(phone.find("add_device_views").isShown());
    }

    @Test
    public void addedDevicesAppearOnRefreshAndOnThePushAndARemovedOneGoes() throws Exception {
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() == 1));

        cloud.addDeviceQuietly(EMAIL, "SN0002", "Garden", "ARG1");
        // Going to the background and back makes the app fetch the list again, which picks up the
        // quietly added device.
        phone.toBackground();
        phone.toForeground();
        assertTrue(phone.waitFor(() -> cards() == 2));

        // The push can only arrive after the app has logged in to the command channel and its
        // socket is up.
        assertTrue(phone.waitFor(() -> cloud.commandLogins(EMAIL) > 0 && com.dravivia.doorbell.api.CommandSocket.connected));
        // Unlike addDeviceQuietly, addDevice is expected to reach the phone without a refresh.
        cloud.addDevice(EMAIL, "SN0003", "Back door", "ARG1");
        assertTrue(phone.waitFor(() -> cards() == 3));

        cloud.removeDevice(EMAIL, "SN0001");
        // Removing a device shows a dialog whose title ends with its name, and after its positive
        // button is pressed the list drops to two cards.
        assertTrue(phone.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getTitle().toString().endsWith("Front door");
        }));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> cards() == 2));
    }

    @Test
    public void theSettingsButtonOpensSettingsWithTheCardsDevice() throws Exception {
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() == 1));

        card(0).findViewById(R.id.btn_setting).performClick();
        phone.settle();
        // The last intent the phone recorded as started is the one the settings button sent.
        Intent intent = phone.started.get(phone.started.size() - 1);
        assertEquals(DeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The card's device arrives as a parcelable under DEVICE_EXTRA with its serial and name
        // intact.
        Device device = intent.getParcelableExtra("DEVICE_EXTRA");
        assertEquals("SN0001", device.getSn());
        assertEquals("Front door", device.getName());
    }
}
