/*
 * Drives the cloud-storage purchase screens through Robolectric with a phone helper logged into
 * the cloud fixture, and checks which plans the screens list and that nothing is bought. setUp
 * registers an account with one device and installs the store app on the phone. openSettings logs
 * in, waits for the device list and the command socket, and taps the first card's settings button.
 * openPurchase builds on it: it sets the device's cloudSubEntry, taps through to
 * PurchaseOnlineActivity and waits until the first price is filled in. Each test then reads view
 * texts by resource name or calls the PurchaseManager, and checks the cloud's device record: zero
 * service days and no subscribed product.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;
import com.dravivia.doorbell.pay.PurchaseOnlineActivity;
import com.dravivia.doorbell.pay.PurchaseServiceFragment;
import com.dravivia.doorbell.pay.billing.PurchaseManager;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DeviceStandIn;

/**
 * Buying cloud storage for a device against the stand-in cloud. No store runs on the test phone:
 * the billing library reports itself unavailable, so nothing is ever paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends StandInTest {

    /**
     * The account every test logs in with; setUp registers it as verified before any phone exists.
     */
    private static final String EMAIL = "owner@example.com";
    /**
     * The cloud's record of the account's only device, kept so tests can set cloudSubEntry and
     * then read cloudServiceDays and subscribedProduct directly rather than through the app.
     */
    private DeviceStandIn frontDoor;

    /**
     * Runs before each test, so every test starts with exactly one device on the account, and that
     * device is the first card, which openSettings taps.
     */
    @Before
    public void setUp() {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        frontDoor = cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
        Phone.installPlayStore();
    }

    /**
     * Returns -1 while MainDeviceListFrag has no adapter yet, so a wait on cards() >= 1 stays
     * false until the list exists and holds at least one device.
     */
    private int cards() {
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    /**
     * Finds the view by its resource id name on the top screen; the cast throws if that view is
     * not a TextView.
     */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * False when no toast has been shown, because getTextOfLatestToast then gives null and
     * equals(null) is false.
     */
    private boolean toastIs(int res) {
        return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in, opens the first card's settings and from there the purchase screen (its plan tab). */
    private PurchaseOnlineActivity openPurchase() throws Exception {
        // Set before openSettings logs in, so the device the app loads from the cloud already
        // carries this value when the settings row is tapped.
        frontDoor.cloudSubEntry = 1;
        openSettings();
        phone.tap("rl_cdkey");
        // The activity opens before the cloud's plan list has filled its prices, so texts read
        // straight after the first wait could still be empty; the second wait holds until the
        // 30-day price shows.
        assertTrue(phone.waitFor(() -> phone.top() instanceof PurchaseOnlineActivity));
        assertTrue(phone.waitFor(() -> "$2.99".equals(text("purchase_price"))));
        return (PurchaseOnlineActivity) phone.top();
    }

    private void openSettings() throws Exception {
        // Replaces the phone inherited from StandInTest; the wait below needs both a device card
        // and a connected command socket.
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cards() >= 1 && CommandSocket.connected));
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        // Clicks the settings button on the first row's holder; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, which would throw here.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // Lets the settings screen finish its pending work before callers read its views.
        phone.settle();
    }

    @Test
    public void thePurchaseScreenListsTheStandInsPlansWithTheirDaysAndPrices() throws Exception {
        openPurchase();

        // The three plans shown: 30 days at $2.99 (checked in openPurchase), 180 days at $19.99
        // and 365 days at $34.99, with a cycle of 7 days beside the first plan.
        assertEquals("30", text("service_day"));
        assertEquals("7", text("cycle_day"));
        assertEquals("180", text("service_day_2"));
        assertEquals("$19.99", text("purchase_price_2"));
        assertEquals("365", text("service_day_3"));
        assertEquals("$34.99", text("purchase_price_3"));
    }

    @Test
    public void aPlanTappedWithNoStoreIsNotSoldAndTheDeviceStaysUnpaid() throws Exception {
        openPurchase();

        // Taps the second plan, the 180-day one. The billing library reports no store, so the app
        // shows purchase_online_2 and stays on this screen.
        phone.tap("btn_purchase_2");

        assertTrue(toastIs(R.string.purchase_online_2));
        assertTrue(phone.top() instanceof PurchaseOnlineActivity);
        assertEquals(0, frontDoor.cloudServiceDays);
        assertNull(frontDoor.subscribedProduct);
        // purchaseStarted is a static flag on DoorbellApplication; if it is still false, no
        // purchase flow began.
        assertFalse(DoorbellApplication.purchaseStarted);
    }

    @Test
    public void theServicePageInDeviceSettingsShowsTheServiceList() throws Exception {
        // Uses the same entry value as openPurchase but stays in settings, to reach the plan page
        // inside the settings pager.
        frontDoor.cloudSubEntry = 1;
        openSettings();

        // The pager's plan page, as its tab would show it.
        DeviceSettingActivity settings = (DeviceSettingActivity) phone.top();
        ViewPager2 pager = (ViewPager2) phone.find("viewpager");
        PurchaseServiceFragment page = null;
        // Moves through the pager one page at a time until a resumed PurchaseServiceFragment turns
        // up. isResumed skips fragments the pager keeps for pages that are not current. The loop
        // ends when a page is found or every page has been tried.
        for (int i = 0; i < pager.getAdapter().getItemCount() && page == null; i++) {
            // Passing false skips the smooth scroll, so the page changes at once and settle can
            // bring its fragment to resumed.
            pager.setCurrentItem(i, false);
            phone.settle();
            for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f instanceof PurchaseServiceFragment && f.isResumed()) page = (PurchaseServiceFragment) f;
            }
        }
        assertTrue(page != null);
        RecyclerView services = page.requireView().findViewById(R.id.recycle_view_to_be_used);
        // Three rows, one for each plan; once they are laid out, the 365-day price must be among
        // the texts on screen.
        assertTrue(phone.waitFor(() -> services.getAdapter().getItemCount() == 3));
        phone.settle();
        assertTrue(phone.visibleTexts().contains("$34.99"));
    }

    @Test
    public void anOrderTheStoreWasNotPaidForIsRefusedAndTheAppSaysSo() throws Exception {
        PurchaseOnlineActivity screen = openPurchase();
        PurchaseManager purchases = screen.getPurchaseManager();

        // What the store's callback hands on for a purchase: the order is reported to the cloud.
        purchases.reportStartOrder("GPA.0000-0000-0000-00001", "token-1", "com.dravivia.doorbell", "sub_year_30");
        // Up to four rounds. Each round waits until the cloud has seen a receipt-verify request,
        // then moves the phone clock on 4 seconds so any delayed retry or timeout runs. The loop
        // stops early once the net_error toast shows.
        for (int i = 0; i < 4 && !toastIs(R.string.net_error); i++) {
            phone.waitFor(() -> cloud.requestCount("/pay/google_verify_receipt_v2") > 0);
            phone.advance(Duration.ofSeconds(4));
        }

        // The final wait fails the test if the toast never came; the device still has no days and
        // no product.
        assertTrue(phone.waitFor(() -> toastIs(R.string.net_error)));
        assertEquals(0, frontDoor.cloudServiceDays);
        assertNull(frontDoor.subscribedProduct);
    }

    @Test
    public void theInAppScreenThatNothingStartsOpensByIntentAndSellsNothingWithoutAStore() throws Exception {
        openSettings();
        // Starts BillingInAppActivity by intent, since no screen in the app opens it. The device
        // is passed as DEVICE_EXTRA, looked up by serial in DoorbellApplication.
        Intent intent = new Intent(phone.top(), BillingInAppActivity.class)
                .putExtra("DEVICE_EXTRA", DoorbellApplication.getDeviceBySn("SN0001"));
        phone.top().startActivity(intent);
        phone.settle();

        assertTrue(phone.waitFor(() -> phone.top() instanceof BillingInAppActivity));
        RecyclerView plans = (RecyclerView) phone.find("recycle_view_to_be_used");
        // Waits until the screen has asked the cloud for its product list, then settles. Without a
        // store, the plan list stays empty.
        assertTrue(phone.waitFor(() -> cloud.requestCount("/pay/cloud_product_list/") > 0));
        phone.settle();
        assertEquals(0, plans.getAdapter().getItemCount());
    }
}
