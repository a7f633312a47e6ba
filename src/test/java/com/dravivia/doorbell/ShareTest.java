/*
 * Drives the app through a simulated `Phone` against the in-process `cloud`, and checks that
 * sharing a device by email, removing a share, transferring ownership and sharing by QR code each
 * change both what the app shows and what the cloud records. JUnit runs the superclass `@Before`
 * first, so `setUp` runs after the cloud has started and the app points at it. `setUp` then
 * creates two verified accounts and one device owned by `OWNER`. Most tests enter through
 * `openSharePage`, which logs in, waits for the list, and opens the first card's settings. They
 * then assert on the cloud's device record (`shares`, `owner`) as well as on toasts and screens.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.activity.DeviceSettingActivity;
import com.dravivia.doorbell.activity.ShareDeviceByEmail;
import com.dravivia.doorbell.activity.ShareDeviceByQRCode;
import com.dravivia.doorbell.activity.TransferDeviceActivity;
import com.dravivia.doorbell.fragment.MainDeviceListFrag;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DeviceStandIn;

/** Sharing a device with other accounts and giving it away, from the settings' share page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends StandInTest {

    /**
     * `OWNER` and `FRIEND` are the two accounts every test uses; their passwords are set in
     * `setUp` and typed again at login, so each pair must stay in step.
     */
    private static final String OWNER = "owner@example.com";
    private static final String FRIEND = "friend@example.com";
    /**
     * The cloud's record of the one device; tests read its `shares` map and `owner` field directly
     * to confirm what the app sent.
     */
    private DeviceStandIn frontDoor;

    @Before
    public void setUp() {
        cloud.addVerifiedAccount(OWNER, "secret1");
        cloud.addVerifiedAccount(FRIEND, "secret2");
        // The device is created before any phone logs in, so the first list load on `OWNER`'s
        // account already holds exactly one card.
        frontDoor = cloud.addDeviceQuietly(OWNER, "SN0001", "Front door", "ARG1");
    }

    /**
     * Returns -1 rather than 0 while the list fragment has no adapter yet, so a wait for `cards()
     * == 0` cannot pass before the list has loaded.
     */
    private int cards() {
        return MainDeviceListFrag.getDeviceAdapter() == null ? -1 : MainDeviceListFrag.getDeviceAdapter().getItemCount();
    }

    /**
     * Resolves the resource through the running application, so the comparison uses the same
     * translated text the app put in its toast.
     */
    private boolean toastIs(int res) {
        return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in as the owner and opens the share page of the device's settings. */
    private void openSharePage() throws Exception {
        phone = Phone.loggedIn(cloud, OWNER, "secret1");
        // Waiting for a card matters because `findViewHolderForAdapterPosition(0)` below returns
        // null until the list has a row laid out.
        assertTrue(phone.waitFor(() -> cards() >= 1));
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        // Only position 0 is used; `setUp` creates a single device, so the first card is always
        // the front door.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick();
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        // This tap comes only after the settings screen is on top, so the id is found on that page
        // and not on the device list.
        phone.tap("rl_share_device");
    }

    private void shareByEmail(String email) throws Exception {
        openSharePage();
        phone.tap("share_email_btn");
        // Checked without waiting: the tap has already brought the email form to the top.
        assertTrue(phone.top() instanceof ShareDeviceByEmail);
        phone.type("edittext_share_by_email", email);
        phone.tap("btn_share_by_email");
    }

    @Test
    public void aDeviceSharedByEmailIsListedOnTheOtherAccountAsShared() throws Exception {
        shareByEmail(FRIEND);
        // After a successful share the app shows `share_succeeded` and returns to the settings
        // page.
        assertTrue(phone.waitFor(() -> toastIs(R.string.share_succeeded)));
        assertTrue(phone.waitFor(() -> phone.top() instanceof DeviceSettingActivity));
        RecyclerView shares = (RecyclerView) phone.find("share_list");
        // The share list is filled from the cloud, so one row means the share was stored there,
        // not just shown locally.
        assertTrue(phone.waitFor(() -> shares.getAdapter().getItemCount() == 1));

        // Signing out runs through the Me tab and a confirmation dialog whose positive button does
        // the sign-out.
        phone.back();
        phone.tap("navigation_me_text");
        phone.tap("linear_signout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen is matched by simple class name, since this file does not import
        // `RegisterOrLogin`.
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("RegisterOrLogin")));
        phone.type("mEmail_forLogin", FRIEND);
        phone.type("mPassword_forLogin", "secret2");
        phone.tap("btnSubmitLogin");
        // Both conditions are waited for, so that `getDeviceBySn` below cannot return null while
        // the card is already present.
        assertTrue(phone.waitFor(() -> cards() == 1 && DoorbellApplication.getDeviceBySn("SN0001") != null));
        // On `FRIEND`'s account the device must not be owned, which is what marks it as shared.
        assertFalse(DoorbellApplication.getDeviceBySn("SN0001").isOwner());
    }

    @Test
    public void sharingWithAnEmailThatHasNoAccountShowsTheError() throws Exception {
        shareByEmail("nobody@example.com");
        // An address with no account is answered with `share_account_invalid`; the cloud keeps no
        // share, and the form stays open so the address can be corrected.
        assertTrue(phone.waitFor(() -> toastIs(R.string.share_account_invalid)));
        assertTrue(frontDoor.shares.isEmpty());
        assertTrue(phone.top() instanceof ShareDeviceByEmail);
    }

    @Test
    public void removingAShareTakesTheDeviceFromTheOtherAccount() throws Exception {
        // The share is made directly in the cloud before login, so the share page lists `FRIEND`
        // as soon as it opens.
        cloud.share(frontDoor, FRIEND);
        openSharePage();
        RecyclerView shares = (RecyclerView) phone.find("share_list");
        assertTrue(phone.waitFor(() -> shares.getAdapter().getItemCount() == 1));
        // Tapping a share row asks for confirmation, and only the positive button removes the
        // share.
        shares.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The empty layout appears once the list has no rows left.
        assertTrue(phone.waitFor(() -> phone.find("share_empty_layout").isShown()));
        // A null lookup on `FRIEND`'s account shows the removal reached the other account, not
        // only the owner's list.
        assertNull(cloud.device(FRIEND, "SN0001"));
        assertTrue(frontDoor.shares.isEmpty());
    }

    @Test
    public void aTransferMakesTheOtherAccountTheOwner() throws Exception {
        cloud.share(frontDoor, FRIEND);
        openSharePage();
        RecyclerView shares = (RecyclerView) phone.find("share_list");
        assertTrue(phone.waitFor(() -> shares.getAdapter().getItemCount() == 1));
        // The transfer page lists the same recipients, so row 0 is `FRIEND`; confirming the dialog
        // hands the device over.
        phone.tap("device_manage_transfer_views");
        assertTrue(phone.top() instanceof TransferDeviceActivity);
        ((RecyclerView) phone.find("share_list")).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(phone.waitFor(() -> toastIs(R.string.transfer_device_succeed)));
        // After the transfer the cloud names `FRIEND` as owner, and `OWNER`'s account no longer
        // has the device.
        assertEquals(FRIEND, frontDoor.owner);
        assertNull(cloud.device(OWNER, "SN0001"));
        // The app returns to the device list, which empties; `cards() == 0` only holds once an
        // adapter exists, so the wait cannot pass early.
        assertTrue(phone.waitFor(() -> phone.top() != null && phone.top().getClass().getSimpleName().equals("Devices")));
        assertTrue(phone.waitFor(() -> cards() == 0));
    }

    @Test
    public void theQrCodeHoldsAShareKeyThatSharesTheDeviceWhenSent() throws Exception {
        openSharePage();
        phone.tap("share_qrcode_btn");
        assertTrue(phone.waitFor(() -> phone.top() instanceof ShareDeviceByQRCode));
        // The QR image decodes to JSON text; it must not carry the login session, only the `qrkey`
        // read below.
        JSONObject content = new JSONObject(phone.qrCodeText("img_qr_code"));
        assertFalse(content.has("session_id"));

        // `FRIEND` redeems the key in the cloud, and the test expects 0 back; the owner's phone is
        // then told and shows a dialog with `share_succeeded`.
        assertEquals(0, cloud.acceptShareKey(FRIEND, content.getString("qrkey")));
        assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && RuntimeEnvironment.getApplication().getString(R.string.share_succeeded)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // The accepted key leaves a share for `FRIEND` in the device's `shares` map.
        assertTrue(frontDoor.shares.containsKey(FRIEND));
    }
}
