/*
 * Drives the account screens through the phone fixture against the test cloud, with each test
 * starting from one verified account. The tests cover changing the password, resetting a lost one
 * with a mailed code, logging out, deleting the account, ending a mute set on the server and
 * showing the version. Assertions check both what the phone shows (top activity, latest toast,
 * view visibility) and what the cloud holds. They wait with waitFor wherever the app answers after
 * a request.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dravivia.doorbell.activity.About;
import com.dravivia.doorbell.activity.LostPassword;
import com.dravivia.doorbell.activity.ModifyPassword;
import com.dravivia.doorbell.activity.RegisterOrLogin;
import com.dravivia.doorbell.activity.UserAccountLogoutActivity;
import com.dravivia.doorbell.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInTest {

    private static final String EMAIL = "user@example.com";


    /**
     * The account must exist and be verified in the cloud before any test logs in or launches the
     * app.
     */
    @Before
    public void setUp() throws Exception {
        cloud.addVerifiedAccount(EMAIL, "secret1");
    }

    private String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Compares against the most recent toast only, so an older toast with the same text does not
     * count once a newer one has appeared.
     */
    private boolean toastIs(int res) {
        return text(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both taps go by view id: first the me tab's label, then the entry on that tab.
     */
    private void openMe(String entry) throws Exception {
        phone.tap("navigation_me_text");
        phone.tap(entry);
    }

    /**
     * The new password goes into both new-password fields, so between the failing and the
     * succeeding submission only the old password differs.
     */
    private void changePassword(String oldPwd, String newPwd) throws Exception {
        phone.type("mOldPSW", oldPwd);
        phone.type("mNewPSW", newPwd);
        phone.type("mNewPSW2", newPwd);
        phone.tap("btnSubmit");
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndTheNextLoginUsesTheNewOne() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openMe("passwordlayout");
        assertTrue(phone.top() instanceof ModifyPassword);
        assertEquals(EMAIL, ((TextView) phone.find("login_email_et")).getText().toString());

        // A wrong old password must keep the user on the form and leave the cloud's password
        // unchanged.
        changePassword("wrong99", "newpass1");
        assertTrue(phone.waitFor(() -> toastIs(R.string.wrong_password)));
        assertTrue(phone.top() instanceof ModifyPassword);
        assertTrue(cloud.passwordIs(EMAIL, "secret1"));

        // A successful change ends the session: the login screen comes up and the stored session
        // id is emptied. Only the new password is then used to get through login to the device
        // list.
        changePassword("secret1", "newpass1");
        assertTrue(phone.waitFor(() -> phone.top() instanceof RegisterOrLogin));
        assertTrue(cloud.passwordIs(EMAIL, "newpass1"));
        assertEquals("", PrefsUtils.getString(RuntimeEnvironment.getApplication(), "session_id", ""));

        phone.type("mEmail_forLogin", EMAIL);
        phone.type("mPassword_forLogin", "newpass1");
        phone.tap("btnSubmitLogin");
        assertTrue(phone.waitFor(() -> phone.top().getClass().getSimpleName().equals("Devices")));
    }

    @Test
    public void aLostPasswordIsResetWithTheMailedCode() throws Exception {
        phone = Phone.launch();
        phone.tap("start_login");
        phone.tap("btnGoFindPsw");
        assertTrue(phone.top() instanceof LostPassword);

        phone.type("login_email_et", EMAIL);
        phone.tap("btnGetCode");
        // The code exists only once the cloud has recorded the mail, so the test waits for it
        // before typing it.
        assertTrue(phone.waitFor(() -> cloud.lastMailCode(EMAIL) != null));
        phone.type("mMailCodeET", cloud.lastMailCode(EMAIL));
        phone.type("login_psw_et", "fresh12");
        phone.tap("btnSubmit");

        // Waits until both conditions hold at once: the login screen on top and the reset toast
        // being the latest.
        assertTrue(phone.waitFor(() -> phone.top() instanceof RegisterOrLogin && toastIs(R.string.reset_success)));
        assertTrue(cloud.passwordIs(EMAIL, "fresh12"));
    }

    @Test
    public void loggingOutReturnsToTheLoginFormAndForgetsTheSession() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openMe("linear_signout");
        // Confirms the sign-out dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(phone.waitFor(() -> phone.top() instanceof RegisterOrLogin));
        assertEquals("", PrefsUtils.getString(RuntimeEnvironment.getApplication(), "session_id", ""));
    }

    @Test
    public void deletingTheAccountRemovesItFromTheCloud() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openMe("userLogOutLayout");
        assertTrue(phone.top() instanceof UserAccountLogoutActivity);
        phone.tap("account_logout_confirm_btn1");
        phone.type("account_username_edt", "secret1");
        phone.tap("account_logout_confirm_btn2");
        // Deletion is complete when the third panel shows, and by then the cloud must have dropped
        // the account.
        assertTrue(phone.waitFor(() -> phone.find("account_logout_layout3").isShown()));
        assertFalse(cloud.accountExists(EMAIL));

        phone.tap("account_logout_confirm_btn3");
        assertTrue(phone.waitFor(() -> phone.top() instanceof RegisterOrLogin));
        phone.type("mEmail_forLogin", EMAIL);
        phone.type("mPassword_forLogin", "secret1");
        phone.tap("btnSubmitLogin");
        // Logging in again with the old credentials must report that the account no longer exists.
        assertTrue(phone.waitFor(() -> toastIs(R.string.account_not_exist)));
    }

    @Test
    public void anAccountMutedOnTheServerIsOfferedTheEndOfTheMute() throws Exception {
        // The mute is set in the cloud before login. The test waits for a device-list request and
        // settles the phone before opening the mute screen.
        cloud.mute(EMAIL, 90);
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        assertTrue(phone.waitFor(() -> cloud.requestCount("/list_v5/") > 0));
        phone.settle();
        openMe("linear_notification_mute");
        // While muted, the screen offers the end of the mute and hides the 30-minute option.
        assertTrue(phone.find("open_mute").isShown());
        assertFalse(phone.find("mute_30_min").isShown());

        // Ending the mute must send exactly one /mute/ request, after which the 30-minute option
        // is offered again.
        phone.tap("open_mute");
        assertTrue(phone.waitFor(() -> cloud.requestCount("/mute/") == 1));
        openMe("linear_notification_mute");
        assertTrue(phone.find("mute_30_min").isShown());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        phone = Phone.loggedIn(cloud, EMAIL, "secret1");
        openMe("linear_about");
        assertTrue(phone.top() instanceof About);
        // Compares the version label with a fixed string.
        assertEquals("1.0.0", ((TextView) phone.find("version")).getText().toString());
    }
}
