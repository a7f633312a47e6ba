/*
 * Checks the app's command connection to the cloud: connecting and logging in after the app
 * returns to the foreground, property writes and reads reported as broadcasts, being kicked out
 * when the same account logs in elsewhere, reconnecting after the server drops the connection, the
 * encrypted mode and MessageCodec's frame splitting. Tests record broadcasts into `received`
 * through listen(), which must be called before the step that sends them. loggedInAndConnected()
 * has to run before any DeviceApi call, since it waits until CommandSocket.connected is set and
 * the cloud has counted a command login.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravivia.doorbell.api.CommandSocket;
import com.dravivia.doorbell.api.DeviceApi;
import com.dravivia.doorbell.codec.MessageCodec;
import com.dravivia.doorbell.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class CommandSocketTest extends StandInTest {

    private static final String EMAIL = "owner@example.com";
    private static final String SN = "SN0001";

    /**
     * Every broadcast for the listened actions, in arrival order; JUnit builds a new test instance
     * per test, so each test starts with an empty list.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
        cloud.addDevice(EMAIL, SN, "Front door", "ARG1");
    }

    /**
     * One receiver for all the given actions is registered on the application context as not
     * exported, so only the app's own broadcasts arrive.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        ContextCompat.registerReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private Intent lastReceived(String action) {
        // Scans from the end so the latest matching intent wins; null when none has arrived.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (action.equals(received.get(i).getAction())) return received.get(i);
        }
        return null;
    }

    /** Logs in, then leaves the app and comes back, which makes BaseActivity connect anew. */
    private void loggedInAndConnected() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        phone.toBackground();
        phone.toForeground();
        // Both sides must agree: the client's connected flag and the server's count of command
        // logins for the account.
        assertTrue(phone.waitFor(() -> CommandSocket.connected && cloud.commandLogins(EMAIL) > 0));
    }

    @Test
    public void afterLoginTheCommandSocketConnectsAndLogsInWithTheSession() throws Exception {
        listen("ACTION_CMD_SOCKET_CONNECT_SUCCESS", DoorbellApplication.ACTION_DEVICES_STATE);
        loggedInAndConnected();
        assertTrue(phone.waitFor(() -> lastReceived(DoorbellApplication.ACTION_DEVICES_STATE) != null));
        assertNotNull(lastReceived("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));
        assertTrue(DoorbellApplication.isLoggedIn);
    }

    @Test
    public void setPropertyIsAnsweredAndAFollowingReadShowsTheStoredValue() throws Exception {
        listen(DoorbellApplication.ACTION_SET_PROPERTY, DoorbellApplication.ACTION_DEVICE_PROPERTIES);
        loggedInAndConnected();

        // Sets PIR to 3; the reply arrives as a broadcast whose "result" extra is JSON with err_no
        // 0, and the cloud then holds 3 as a long.
        DeviceApi.setProperty(SN, "PIR", 3);
        assertTrue(phone.waitFor(() -> lastReceived(DoorbellApplication.ACTION_SET_PROPERTY) != null));
        JSONObject reply = new JSONObject(lastReceived(DoorbellApplication.ACTION_SET_PROPERTY).getStringExtra("result"));
        assertEquals(0, reply.getInt("err_no"));
        assertEquals(3L, cloud.deviceProperty(EMAIL, SN, "PIR"));

        // Reading the settings back broadcasts the device's udid and saves its properties as JSON
        // in preferences under DEVICE_PROPERTIES_ plus the serial, here DEVICE_PROPERTIES_SN0001
        // with PIR 3.
        DeviceApi.syncDeviceSettings(EMAIL, SN);
        assertTrue(phone.waitFor(() -> lastReceived(DoorbellApplication.ACTION_DEVICE_PROPERTIES) != null));
        assertEquals(SN, lastReceived(DoorbellApplication.ACTION_DEVICE_PROPERTIES).getStringExtra("udid"));
        String saved = PrefsUtils.getString(RuntimeEnvironment.getApplication(), "DEVICE_PROPERTIES_" + SN, "");
        assertEquals(3, new JSONObject(saved).getInt("PIR"));
    }

    @Test
    public void loginOnAnotherPhoneKicksThisOneOutWithTheDialog() throws Exception {
        loggedInAndConnected();

        // A form-encoded login posted straight to the cloud acts as a second phone on the same
        // account; the 200 confirms it was accepted.
        HttpURLConnection http = (HttpURLConnection) new URL(cloud.baseUrl() + "login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("email=" + EMAIL + "&pwd=secret1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());

        String message = RuntimeEnvironment.getApplication().getString(R.string.kick_out_message);
        // Polls until the latest dialog is showing and its standard message view holds the
        // kick-out text.
        assertTrue(phone.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && message.contentEquals(
                    ((TextView) d.findViewById(android.R.id.message)).getText());
        }));
        // Being kicked out clears the saved session id to empty.
        assertEquals("", PrefsUtils.getString(RuntimeEnvironment.getApplication(), "session_id", ""));
    }

    @Test
    public void aLostConnectionIsMadeAgainAndLoggedIn() throws Exception {
        loggedInAndConnected();
        // Logins counted before the drop, so the wait below can only pass on a new one.
        int logins = cloud.commandLogins(EMAIL);

        cloud.dropCommandConnections();
        // Reconnecting can take a while, hence the 45-second limit instead of the default wait.
        assertTrue(phone.waitFor(() -> cloud.commandLogins(EMAIL) > logins, Duration.ofSeconds(45)));
    }

    @Test
    public void withEncryptionTheConnectionUsesTheSecurePortAndItsFrames() throws Exception {
        // Set before login so the connection is made in encrypted mode from the start.
        cloud.setEncryptCommands(true);
        loggedInAndConnected();
        assertTrue(DoorbellApplication.useSecureConnect);
    }

    @Test
    public void codecSplitsWholeFramesAndKeepsTheRestForTheNextRead() {
        byte[] a = MessageCodec.encrypt("{\"cmd\":\"ping\"}", DoorbellApplication.cryptKey, DoorbellApplication.cryptIv);
        byte[] b = MessageCodec.encrypt("{\"cmd\":\"heartbeat\"}", DoorbellApplication.cryptKey, DoorbellApplication.cryptIv);
        // The buffer holds all of frame a and all but the last 3 bytes of frame b, as one read
        // that stops inside the second frame.
        byte[] data = new byte[a.length + b.length - 3];
        System.arraycopy(a, 0, data, 0, a.length);
        System.arraycopy(b, 0, data, a.length, b.length - 3);

        List<byte[]> frames = MessageCodec.splitFrames(data);
        // Two entries come back: the whole first frame and the incomplete rest, kept unchanged as
        // the second entry.
        assertEquals(2, frames.size());
        // Unpacking and then decrypting the first frame with the app's key and IV gives back the
        // original JSON.
        assertEquals("{\"cmd\":\"ping\"}", MessageCodec.decrypt(MessageCodec.unpack(frames.get(0)),
                DoorbellApplication.cryptKey, DoorbellApplication.cryptIv));
        assertArrayEquals(java.util.Arrays.copyOf(b, b.length - 3), frames.get(1));
    }
}
