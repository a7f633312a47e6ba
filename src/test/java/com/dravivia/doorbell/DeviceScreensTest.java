/*
 * Drives device screens of the app under Robolectric, using the `cloud` and `phone` fields
 * inherited from StandInTest. setUp creates one verified account with two devices and logs in. It
 * then blocks until the home list shows both cards and CommandSocket reports connected, so every
 * test starts from that state. Tests reach screens either by tapping view ids or through start(),
 * which launches an activity with hand-built extras. They check results on screen and in the
 * cloud's recorded state, such as request counts and device properties.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.AddDeviceOpenWiFi;
import com.dravivia.doorbell.activity.DeviceManage;
import com.dravivia.doorbell.activity.DeviceNetInfo;
import com.dravivia.doorbell.activity.DeviceOffLine;
import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.MyDevicesActivity;
import com.dravivia.doorbell.activity.SettingNetwork;
import com.dravivia.doorbell.activity.SettingVolume;
import com.dravivia.doorbell.activity.Settings;
import com.dravivia.doorbell.activity.SortDevicesActivity;
import com.dravivia.doorbell.adapter.SwipeDeviceAdapter;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.DeviceSettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DeviceStandIn;

/** The device screens nothing on the home list starts by itself: My devices, sorting, the older pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Handle on the first device, kept so tests can read the properties the app wrote to it; the
     * second device is only needed as a card.
     */
    private DeviceStandIn frontDoor;

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Garden", "ARG1");
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Waiting for both cards and the socket together keeps taps from landing before the list
        // or the command channel is ready. waitFor returns false on timeout, which assertTrue
        // turns into a failure.
        assertTrue(phone.waitFor(() -> MainDeviceListFrag.getDeviceAdapter() != null
                && MainDeviceListFrag.getDeviceAdapter().getItemCount() == 2 && CommandSocket.connected));
    }

    private String text(String id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) phone.find(id)).getText().toString();
    }

    private String cardName(int position) {
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        // Returns null while the card at that position is not laid out, so callers polling through
        // waitFor simply retry.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(position);
        return card == null ? null : ((TextView) card.itemView.findViewById(R.id.position)).getText().toString();
    }

    /** Starts a screen as the host would, with the extras it reads. */
    private void start(Class<?> screen, Intent extras) throws Exception {
        // setClass turns the extras intent into an explicit one launched from the current top
        // activity, and settle runs the pending work so the new screen can be checked.
        phone.top().startActivity(extras.setClass(phone.top(), screen));
        phone.settle();
        assertTrue(screen.isInstance(phone.top()));
    }

    @Test
    public void myDevicesListsTheAccountsDevicesAndOpensTheirSettings() throws Exception {
        phone.tap("navigation_me_text");
        phone.tap("linear_my_device");

        assertTrue(phone.top() instanceof MyDevicesActivity);
        ListView list = (ListView) phone.find("device_list");
        // The list holds device names in account order, so index 1 is the second device added in
        // setUp.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Garden", list.getAdapter().getItem(1));
        // A null view with position 1 and id 1 fires the item listener as a tap on the second row
        // would.
        list.performItemClick(null, 1, 1);
        phone.settle();
        assertTrue(phone.top() instanceof DeviceSettingActivity);
        assertEquals("Garden", text("doorbell_name"));
    }

    @Test
    public void sortingTwoDevicesSavesTheOrderAndTheListShowsIt() throws Exception {
        phone.tap("device_sort");
        assertTrue(phone.top() instanceof SortDevicesActivity);
        RecyclerView rows = (RecyclerView) phone.find("recycle_view");
        ((SwipeDeviceAdapter) rows.getAdapter()).onMove(0, 1);
        phone.tap("btn_right");

        // The home screen class is compared by simple name because it is not imported here.
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
        assertEquals(1, cloud.requestCount("/device_set_order"));
        // After exactly one order request the home list must show Garden first, proving the saved
        // order is read back.
        assertTrue(phone.waitFor(() -> "Garden".equals(cardName(0)) && "Front door".equals(cardName(1))));
    }

    @Test
    public void theOlderDevicePagesWorkOnTheDeviceTheyAreGiven() throws Exception {
        // The app's own Device for the serial, passed as the parcelable DEVICE_EXTRA that the
        // older pages read.
        Device device = DoorbellApplication.getDeviceBySn("SN0001");

        // The management hub opens the volume page for its device; the volume goes to the device.
        start(DeviceManage.class, new Intent().putExtra("DEVICE_EXTRA", device));
        assertEquals("Device management", text("title"));
        phone.tap("openVolume");
        assertTrue(phone.top() instanceof SettingVolume);
        ((SeekBar) phone.find("vol_control")).setProgress(7);
        phone.tap("btn_right");
        // The expected toast text is compared exactly, so it depends on the string the page shows.
        assertTrue(phone.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("7", String.valueOf(frontDoor.properties.get("ring_volume")));
        phone.back();
        phone.tap("openVolume");
        // Reopening the page shows 7, so the value outlives the page that set it.
        assertEquals("7", text("vol_value"));
        phone.back();
        phone.back();

        // The network page sends its device to the Wi-Fi flow; the Wi-Fi page moves the device.
        start(DeviceNetInfo.class, new Intent().putExtra("DEVICE_EXTRA", device));
        phone.tap("change_network");
        // phone.started records every launched intent; this takes the first one aimed at
        // AddDeviceOpenWiFi, and get() fails the test if there is none.
        Intent wifi = phone.started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(AddDeviceOpenWiFi.class.getName())).findFirst().get();
        assertEquals("SN0001", wifi.getStringExtra("UUID_EXTRA"));
        while (!(phone.top() instanceof DeviceNetInfo)) phone.back();
        phone.back();
        start(SettingNetwork.class, new Intent().putExtra("UUID_EXTRA", "SN0001"));
        phone.type("ed_wifi_name", "Cabin");
        phone.type("ed_wifi_psw", "pw123456");
        phone.tap("btn_right");
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
        // The new SSID is read from DeviceSettingsStore under the serial, not from the screen.
        assertEquals("Cabin", DeviceSettingsStore.getStatus(RuntimeEnvironment.getApplication(), "SN0001").getSsid());

        start(DeviceOffLine.class, new Intent().putExtra("DEVICE_EXTRA", device));
        assertEquals("The device is offline. Check its power and Wi-Fi.", text("title"));
        phone.back();
        // Settings reads no extras, so an empty intent is enough.
        start(Settings.class, new Intent());
        assertEquals("设置", text("title"));
    }
}
