/*
 * Delivers push messages the way the FCM, Xiaomi and vivo handlers receive them, using the Push
 * helper, and checks where the app ends up. The tests log in with the phone helper and, where a
 * live view is expected, wait for the command socket so device reports can arrive. They then push
 * and wait for the expected screen to be on top, or to be started.
 * DoorbellApplication.pendingAction and Devices.pendingUdid are static fields read after each
 * handoff. The Xiaomi test checks the token in PrefsUtils and on the account. The last test raises
 * a cloud event and reads the dialog through ShadowAlertDialog, switching the static
 * isLiveViewActive flag.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.util.PrefsUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.cloud.StandInCloud;

/** The push hosts (FCM, Xiaomi, vivo) deliver to the app's handlers; the new-event dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Kept so the Xiaomi test can read the push tokens the cloud stored for this account.
     */
    private StandInCloud.Account account;

    @Before
    public void setUp() {
        account = cloud.addVerifiedAccount(EMAIL, "secret1");
        // Only SN0001 exists by default; tests that need a second device add SN0002 themselves.
        cloud.addDeviceQuietly(EMAIL, "SN0001", "Front door", "ARG1");
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private String string(int res) {
        return app().getString(res);
    }

    @Test
    public void aFirebaseMessageIsNotifiedAndItsTapOpensTheDevicesLiveView() throws Exception {
        // With state 2 the tapped device ends in its live view. SN0002 with state 0 ends, further
        // down, in the online history screen.
        cloud.device(EMAIL, "SN0001").state = 2;
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Shed", "ARG1").state = 0;
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // The tap flow waits for a device report, which arrives over the command socket, so the
        // socket must be up before the push.
        assertTrue(phone.waitFor(() -> com.dravivia.doorbell.api.CommandSocket.connected));
        phone.settle();
        Push.fcm("SN0001", "ring");
        // Push.fcm has already tapped this notification, id 0; its title and text come from the
        // gcm.n.title and gcm.n.body fields, here the serial and the action.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("SN0001", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ring", n.extras.getString(Notification.EXTRA_TEXT));

        // The tap starts the device list with the device, which opens its live view once it reports.
        assertTrue(phone.waitFor(() -> phone.top() instanceof LiveViewForArgus));
        // After the handoff, pendingAction still holds the action while pendingUdid is cleared to
        // an empty string, meaning the device was taken up.
        assertEquals("ring", DoorbellApplication.pendingAction);
        assertEquals("", Devices.pendingUdid);

        // A later notification about another device taps through to that device, here asleep.
        phone.back();
        Push.fcm("SN0002", "pir");
        assertTrue(phone.waitFor(() -> phone.top() instanceof HistoricalVideosForPlayOnlineJs2));
    }

    @Test
    public void aXiaomiRegistrationSavesTheTokenAndRegistersItWithTheAccount() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // Push.miRegistered sends a register command with result code 0 and the one id.
        Push.miRegistered("reg42");
        // The token is stored with an "M:" prefix; the cloud receives the same string, but later,
        // so that check waits.
        assertEquals("M:reg42", PrefsUtils.getString(app(), "PUSH_TOKEN", ""));
        assertTrue(phone.waitFor(() -> account.pushTokens.contains("M:reg42")));

        // The same command with result code 1 and another id changes nothing: the stored token is
        // still the first one.
        new MyMiPushBroadcast().onCommandResult(app(), new MiPushCommandMessage("register", 1L, Collections.singletonList("reg43")));
        assertEquals("M:reg42", PrefsUtils.getString(app(), "PUSH_TOKEN", ""));
    }

    @Test
    public void aVivoClickOnAnAwakePanTiltDeviceOpensItsPanTiltLiveView() throws Exception {
        cloud.device(EMAIL, "SN0001").state = 2;
        // With pantilt_device_enabled set to 1, the click opens LiveViewForPanTiltDevice instead
        // of LiveViewForArgus.
        cloud.device(EMAIL, "SN0001").properties.put("pantilt_device_enabled", 1);
        cloud.addDeviceQuietly(EMAIL, "SN0002", "Back door", "ARG1").state = 2;
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> com.dravivia.doorbell.api.CommandSocket.connected));
        phone.settle();
        Push.vivoClick("SN0001", "pir");
        assertEquals("pir", DoorbellApplication.pendingAction);

        // The app asks for the devices' states; the device's report opens its live view.
        assertTrue(phone.waitFor(() -> phone.started.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().endsWith(".LiveViewForPanTiltDevice"))));
        assertEquals("", Devices.pendingUdid);

        // A later tap opens its own device.
        phone.back();
        // SN0002 has no pan-tilt property, so its tap ends in LiveViewForArgus.
        Push.vivoClick("SN0002", "ring");
        assertTrue(phone.waitFor(() -> phone.top() instanceof LiveViewForArgus));
    }

    @Test
    public void aMotionEventShowsTheNewEventDialogButNotDuringALiveView() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        // A pir event from the cloud must raise a dialog whose title is str_pir_event_title.
        cloud.ring("SN0001", "pir");
        assertTrue(phone.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && string(R.string.str_pir_event_title).equals(shadowOf(d).getTitle().toString());
        }));
        // The negative button closes the dialog, and reset clears ShadowAlertDialog's record, so
        // the check below sees only dialogs raised after this point.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.settle();

        ShadowAlertDialog.reset();
        // isLiveViewActive is static, so finally sets it back to false; otherwise it would carry
        // over to later tests in the same JVM.
        DoorbellApplication.isLiveViewActive = true;
        try {
            cloud.ring("SN0001", "pir");
            phone.settle();
            // Passes when no dialog was raised, or when one was raised but is not showing.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            DoorbellApplication.isLiveViewActive = false;
        }
    }
}
