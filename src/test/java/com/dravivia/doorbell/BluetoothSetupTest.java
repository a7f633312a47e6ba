/*
 * Drives the add-device flow over Bluetooth on a logged-in phone against the cloud object from
 * StandInTest and a Bluetooth doorbell it creates. The test then checks what the doorbell received
 * and what the cloud and device list end up holding. configure starts from the scan screen's next
 * button, so it must follow scanAndConnect. The doorbell's packets list records each write in
 * order, and the tests read it for packet sizes, retries and the setup text.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravivia.doorbell.activity.AddDeviceBLEForScan;
import com.dravivia.doorbell.activity.AddDeviceConfigBlutooth;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfoForScan;
import com.dravivia.doorbell.activity.BluetoothToDoorbell;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.ChildNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.cloud.BluetoothDoorbell;

/** Adding a device over Bluetooth: the scan, the setup written in packets, the device joining. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothSetupTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Set by scanAndConnect or by the code-screen test; its packets list grows with each write the
     * app makes to the doorbell.
     */
    private BluetoothDoorbell bell;

    @Before
    public void setUp() {
        // Phone.loggedIn uses this account, so it must exist before any test logs in.
        cloud.addVerifiedAccount(EMAIL, "secret1");
    }

    private int cards() {
        // Returns -1 while the device list has no adapter, so a wait for 0 cards cannot pass
        // before the list has loaded.
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    private String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private boolean dialogTitled(int res) {
        // Only a dialog that is still showing counts; a dismissed dialog with the same title makes
        // this false.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && string(res).equals(Shadows.shadowOf(dialog).getTitle().toString());
    }

    /** From the add button, the Bluetooth kind of doorbell, to the scan screen connected to the doorbell. */
    private void scanAndConnect() throws Exception {
        bell = cloud.bluetoothDoorbell("ARG1-BT");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waiting for an empty list makes sure the list has loaded before the add button is
        // tapped.
        assertTrue(phone.waitFor(() -> cards() == 0));
        phone.tap("add_device_views");
        // The kind list must show the doorbell's name before an entry is picked.
        assertTrue(phone.waitFor(() -> phone.visibleTexts().contains("ARG1-BT")));
        phone.tap("child_item#2");
        phone.tap("setup_next");
        assertTrue(phone.top() instanceof AddDeviceBLEForScan);
        // The tips text changes to the connected message only after the connection is made, so
        // this wait marks a finished connection.
        assertTrue(phone.waitFor(() -> string(R.string.ble_connected_tips).equals(((TextView) phone.find("ble_tips")).getText().toString())));
    }

    /** Fills the setup form, confirms the Wi-Fi, and lets the packets go out. */
    private void configure() throws Exception {
        phone.tap("open_wifi_next");
        assertTrue(phone.top() instanceof AddDeviceConfigBlutooth);
        phone.type("et_device_name", "Porch");
        phone.type("et_wifi_name", "Home-WiFi");
        phone.type("et_wifi_psw", "home-pass");
        phone.tap("tv_next");
        // The positive button of the Wi-Fi confirmation starts the writes, and settle follows so
        // the caller sees the result of that confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    @Test
    public void scanningFindsTheDoorbellAndConnectsToIt() throws Exception {
        scanAndConnect();
        assertEquals(bell.name(), DoorbellApplication.connectedBleDevice.getName());
        assertEquals(View.VISIBLE, phone.find("open_wifi_next").getVisibility());
        assertEquals(View.INVISIBLE, phone.find("open_wifi_scane").getVisibility());
    }

    @Test
    public void theSetupGoesOutIn62BytePacketsAndTheDoorbellJoinsTheList() throws Exception {
        scanAndConnect();
        configure();
        assertTrue(phone.waitFor(() -> dialogTitled(R.string.dialog_message_input_done)));

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < bell.packets.size(); i++) {
            byte[] packet = bell.packets.get(i);
            // Each packet except the last must be exactly 62 bytes; the last one carries the
            // remainder and may be shorter.
            if (i < bell.packets.size() - 1) assertEquals(62, packet.length);
            all.write(packet);
        }
        // More than one packet shows the setup was split rather than sent in a single write.
        assertTrue(bell.packets.size() > 1);
        // Joined back together, the packets form UTF-8 text split by newlines: the Wi-Fi name at
        // index 1 and its password at index 2; index 0 is not checked.
        String[] lines = all.toString("UTF-8").split("\n");
        assertEquals("Home-WiFi", lines[1]);
        assertEquals("home-pass", lines[2]);
        assertEquals("Porch", bell.device.name);

        // OK on the done dialog leads to the screen whose class is named Devices, where the list
        // must gain one card with the typed name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
        assertTrue(phone.waitFor(() -> cards() == 1));
        assertEquals("Porch", DoorbellApplication.getDeviceBySn(bell.device.sn).getName());
    }

    @Test
    public void aWriteTheDoorbellNeverTakesIsRetriedElevenTimesThenTheWaitTimesOut() throws Exception {
        scanAndConnect();
        // With answers off, the doorbell never acknowledges a write, so the app keeps repeating
        // it.
        bell.answers = false;
        configure();
        // 12 packets are the first write plus eleven retries, and each must be identical to the
        // first.
        assertEquals(12, bell.packets.size());
        for (byte[] packet : bell.packets) assertArrayEquals(bell.packets.get(0), packet);

        // Moving the clock 62 seconds ends the wait and shows the config-failed dialog. The count
        // stays at 12, so no retry follows, and the cloud has no device for the account.
        phone.advance(Duration.ofSeconds(62));
        assertTrue(dialogTitled(R.string.configfailed));
        assertEquals(12, bell.packets.size());
        assertTrue(cloud.device(EMAIL, bell.device.sn) == null);
    }

    @Test
    public void theBluetoothCodeScreenSendsItsCodeToTheDoorbellWhichJoins() throws Exception {
        bell = cloud.bluetoothDoorbell("ARG1-BT");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // This test skips the scan and opens the code screen directly, with a kind marked as
        // Bluetooth and the scan config id as extras.
        ChildNote kind = new ChildNote();
        kind.setName("ARG1-BT");
        kind.setBluetooth(1);
        Intent form = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScan.class)
                .putExtra(DoorbellApplication.EXTRA_DEVICE_ID, DoorbellApplication.SCAN_CONFIG_UID)
                .putExtra("CHILDNOTE_EXTRA", kind);
        phone.top().startActivity(form);
        phone.settle();
        phone.type("device_name_et", "Garden");
        phone.type("wifi_name_et", "Office");
        phone.type("wifi_password_et", "office-pass");
        phone.tap("next");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof BluetoothToDoorbell));

        assertTrue(phone.waitFor(() -> dialogTitled(R.string.configured_ok)));
        assertEquals(1, bell.packets.size());
        // The single packet must equal, byte for byte in UTF-8, the code string the
        // BluetoothToDoorbell screen got in its intent.
        assertEquals(phone.top().getIntent().getStringExtra(DoorbellApplication.EXTRA_QR_CODE), new String(bell.packets.get(0), "UTF-8"));
        assertNotNull(cloud.device(EMAIL, bell.device.sn));
        assertEquals("Garden", bell.device.name);
    }
}
