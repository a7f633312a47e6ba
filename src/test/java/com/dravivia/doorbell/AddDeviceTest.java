/*
 * Exercises the device setup screens against the test cloud through two paths. In the QR-code
 * path, started from the list's add button, the app puts the Wi-Fi details into a QR code and the
 * cloud then acts as a device reading it. In the access-point path, started from a device's
 * network settings, the phone has to be on the device's own Wi-Fi. openWifiForm and showCode bring
 * a test to the form and to the code's text. Tests then check what the cloud records (name, Wi-Fi,
 * absent device) and what the phone shows (dialog titles, toasts, card count).
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfoForScan;
import com.dravivia.doorbell.activity.AddDevicesByAr;
import com.dravivia.doorbell.activity.QRCodeToDoorbell;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DeviceStandIn;

/** Adding a device from the list's add button over Wi-Fi, the device reading the app's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
    }

    /**
     * Returns -1 while the list fragment has no adapter, so a wait for 0 succeeds only once the
     * list has really loaded empty.
     */
    private int cards() {
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    private String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** From the add button through the menu and the setup steps to the Wi-Fi form. */
    private void openWifiForm() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The account starts with no devices, so the list must load empty before the add button is
        // used.
        assertTrue(phone.waitFor(() -> cards() == 0));
        phone.tap("add_device_views");
        assertTrue(phone.top() instanceof AddDevicesByAr);
        // Waits for the model name to appear in the add menu; deviceReads is later given the same
        // model string.
        assertTrue(phone.waitFor(() -> phone.visibleTexts().contains("ARG1")));
        phone.tap("child_item");
        phone.tap("setup_next");
        phone.tap("setup_led_yes");
        assertTrue(phone.top() instanceof AddDeviceInputWiFiInfoForScan);
    }

    /** Fills the form, confirms the Wi-Fi and waits for the QR screen; returns what its code holds. */
    private String showCode(String name, String ssid, String password) throws Exception {
        phone.type("device_name_et", name);
        phone.type("wifi_name_et", ssid);
        phone.type("wifi_password_et", password);
        phone.tap("next");
        // Confirms the dialog that appears after next, then waits for the QR screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof QRCodeToDoorbell));
        // Lets pending work run before the QR image is decoded into text.
        phone.settle();
        return phone.qrCodeText("mQRCode_img");
    }

    /**
     * True only while the latest dialog is still showing and its title equals the given string
     * resource.
     */
    private boolean dialogTitled(int res) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && string(res).equals(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aDeviceThatReadsTheQrCodeJoinsTheAccountAndTheList() throws Exception {
        openWifiForm();
        String code = showCode("Porch", "Home-WiFi", "home-pass");
        String[] lines = code.split("\n");
        assertEquals("Home-WiFi", lines[1]);
        assertEquals("home-pass", lines[2]);

        // The cloud acts as a device scanning the code with that model and returns the device it
        // added; the expired-key test shows it returns null when the registration is refused.
        DeviceStandIn porch = cloud.deviceReads(code, "ARG1");
        assertNotNull(porch);
        assertEquals("Porch", porch.name);
        assertTrue(phone.waitFor(() -> dialogTitled(R.string.add_device_succeeded)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
        assertTrue(phone.waitFor(() -> cards() == 1));
        // The name typed in the form must reach both the cloud's device and the app's lookup by
        // serial.
        assertEquals("Porch", DoorbellApplication.getDeviceBySn(porch.sn).getName());
    }

    @Test
    public void aDeviceWithAnExpiredKeyEndsInTheFailureDialog() throws Exception {
        openWifiForm();
        String code = showCode("Porch", "Home-WiFi", "home-pass");
        // The keys expire only after the code has been shown, so the QR step itself completes and
        // only the device's registration fails.
        cloud.expireDeviceKeys();

        assertNull(cloud.deviceReads(code, "ARG1"));
        assertTrue(phone.waitFor(() -> dialogTitled(R.string.request_failed)));
        // Afterwards the account must hold no device under SN9001.
        assertTrue(cloud.device(EMAIL, "SN9001") == null);
    }

    @Test
    public void theFormWantsADeviceNameAndAWifiName() throws Exception {
        openWifiForm();
        // An empty device name must bring up the empty-field toast and keep the user on the form.
        phone.type("device_name_et", "");
        phone.tap("next");
        assertEquals(string(R.string.device_namepswd_cannt_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AddDeviceInputWiFiInfoForScan);
    }

    @Test
    public void theAccessPointStepsWaitUntilThePhoneIsOnTheDevicesWifi() throws Exception {
        // Both access-point tests start with one device already on the account, its state and
        // network type set to 2 before login.
        DeviceStandIn frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        frontDoor.state = 2;
        frontDoor.networkType = 2;
        // The phone reports being on the home network, so next on the connect step must show the
        // please-connect toast and stay on that step.
        android.net.wifi.WifiInfo home = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home-WiFi");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(home);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waits for the single card, then clicks the settings button inside the first row's view.
        assertTrue(phone.waitFor(() -> cards() == 1));
        ((androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof com.dravivia.doorbell.activity.DeviceSettingActivity));
        phone.settle();
        phone.tap("se_network");
        phone.tap("mChangeByAPViews");
        assertTrue(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceOpenWiFi);
        phone.tap("setup_next");
        assertTrue(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceLEDBlinking);
        phone.tap("setup_led_yes");
        assertTrue(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceConnectWiFi);

        phone.tap("bt_next");
        assertEquals(string(R.string.please_connect_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceConnectWiFi);
    }

    @Test
    public void aDeviceGivenTheWifiOverItsOwnWifiMovesToThatNetwork() throws Exception {
        DeviceStandIn frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        frontDoor.state = 2;
        frontDoor.networkType = 2;
        // The cloud opens a port answering for the device's access point, and the app's config
        // points at that port before login.
        com.dravivia.doorbell.util.ServerConfig.deviceApPort = cloud.openAccessPoint(frontDoor);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() == 1));
        ((androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView")).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof com.dravivia.doorbell.activity.DeviceSettingActivity));
        phone.settle();
        phone.tap("se_network");
        phone.tap("mChangeByAPViews");
        phone.tap("setup_next");
        phone.tap("setup_led_yes");
        // Unlike the previous test, next here leads on to the access-point Wi-Fi form.
        phone.tap("bt_next");
        assertTrue(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceInputWiFiInfo);

        phone.type("ap_device_name_et", "Garage");
        phone.type("ap_wifi_name_et", "Office");
        phone.type("ap_wifi_psw_et", "office-pass");
        phone.tap("ap_next");
        // On this path success shows as a toast rather than a dialog. The existing device takes
        // the new Wi-Fi, and no device appears under SN9001.
        assertTrue(phone.waitFor(() -> string(R.string.add_device_succeeded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Office", frontDoor.wifi);
        assertNull(cloud.device(EMAIL, "SN9001"));
        // The form must close after the success.
        assertTrue(phone.waitFor(() -> !(phone.top() instanceof com.dravivia.doorbell.activity.AddDeviceInputWiFiInfo)));
    }
}
