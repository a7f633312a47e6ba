/*
 * Checks the app's first screens against the in-process `cloud`: which screen the launcher opens
 * with and without a saved session, registering a new account and verifying it through the mailed
 * link, and how the login form handles a wrong password and an empty email. The session id kept in
 * preferences under `session_id` ties these together: `savedSession` reads it, and
 * `cloud.hasSession` confirms it is one the cloud issued.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.RegisterOrLogin;
import com.dravivia.doorbell.activity.StartActivity;
import com.dravivia.doorbell.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/**
 * There is no class-level setup here: the tests that need an account create it themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends StandInTest {

    /**
     * The empty-string default makes a missing session read as "", which the wrong-password test
     * compares against.
     */
    private String savedSession() {
        return PrefsUtils.getString(RuntimeEnvironment.getApplication(), "session_id", "");
    }

    @Test
    public void launcherOpensWelcomeWithoutLoginAndHomeWithSavedLogin() throws Exception {
        phone = Phone.launch();
        // With no saved session the launcher stops on the welcome screen.
        assertTrue(phone.top() instanceof StartActivity);
        // The first phone is closed before relaunching, so the second launch starts fresh with the
        // session now in preferences.
        phone.close();

        // `"saved"` was never issued by the cloud, yet `Devices` opens, so the launcher decides by
        // whether a value is stored.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "session_id", "saved");
        phone = Phone.launch();
        assertTrue(phone.top() instanceof Devices);
    }

    @Test
    public void newAccountRegistersVerifiesItsEmailAndLogsInToHome() throws Exception {
        String email = "new.user@example.com";
        phone = Phone.launch();
        phone.tap("start_register");
        phone.type("mEmail", email);
        // The `mPassword_c` field is given the email address again.
        phone.type("mPassword_c", email);
        phone.type("mPassword", "secret1");
        phone.tap("btnSubmitRegister");
        // The privacy dialog has to be accepted before registration goes on; the wait then lasts
        // until the cloud has mailed a link.
        phone.tap("privacy_positive");
        assertTrue(phone.waitFor(() -> cloud.lastMailLink(email) != null));
        // While the link is pending, the screen shows its countdown.
        assertTrue(phone.find("countdown_content").isShown());

        // Opening the link verifies the account; advancing the clock 6 seconds lets the countdown
        // pass, after which the login form appears with the email filled in.
        assertTrue(cloud.openLink(cloud.lastMailLink(email)));
        phone.advance(Duration.ofSeconds(6));
        assertTrue(phone.waitFor(() -> phone.find("Rl_loginer").getVisibility() == View.VISIBLE));
        assertEquals(email, ((android.widget.EditText) phone.find("mEmail_forLogin")).getText().toString());

        phone.type("mPassword_forLogin", "secret1");
        phone.tap("btnSubmitLogin");
        assertTrue(phone.waitFor(() -> phone.top() instanceof Devices));
        // The stored session id must be one the cloud knows, not merely a non-empty string.
        assertTrue(cloud.hasSession(savedSession()));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnTheLoginForm() throws Exception {
        cloud.addVerifiedAccount("known@example.com", "right1");
        phone = Phone.launch();
        phone.tap("start_login");
        phone.type("mEmail_forLogin", "known@example.com");
        phone.type("mPassword_forLogin", "wrong1");
        phone.tap("btnSubmitLogin");

        // The toast text is the server's own message shown as sent, not a string resource.
        assertTrue(phone.waitFor(() -> "The password is not correct.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(phone.top() instanceof RegisterOrLogin);
        assertTrue(phone.find("Rl_loginer").isShown());
        // A failed login stores no session.
        assertEquals("", savedSession());
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnythingIsSent() throws Exception {
        phone = Phone.launch();
        phone.tap("start_login");
        phone.type("mPassword_forLogin", "secret1");
        phone.tap("btnSubmitLogin");

        // Checked without waiting: the empty email is refused with `str_login_error` before any
        // request, and `requestCount("/login")` being 0 confirms nothing reached the cloud.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cloud.requestCount("/login"));
        assertFalse(phone.top() instanceof Devices);
        assertNotNull(phone.find("btnSubmitLogin"));
    }
}
