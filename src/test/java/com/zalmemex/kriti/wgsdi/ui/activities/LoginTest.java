/*
 * Tests the sign-in screen against a server database that is reset before each test, on a device
 * given a fixed IMEI. Each test seeds server rows with ServerDb and drives Login by tapping the
 * sign-in button and answering the account picker with a fake result. It then checks the next
 * started activity, UserBean values, toasts, dialogs and local database rows. The offline tests
 * first sign in online once, so a saved user exists locally, then open a fresh Login.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.ServerDb;
import com.zalmemex.kriti.wgsdi.beans.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Used as both user_name and email for the seeded user, and expected as the text of the
     * saved-user button.
     */
    private static final String EMAIL = "asha@example.org";

    @Before
    public void setUp() {
        ServerDb.reset();
        Device.setImei();
    }

    /**
     * Seeds one user in organization 1 with a one-element role array and links that user to this
     * device's IMEI. Role "m" lets sign-in succeed, while "w" is turned away in
     * inactiveOrUnknownUsersDoNotGetIn.
     */
    private static void knownUser(String role) {
        ServerDb.execute("INSERT INTO users (organization_id, user_name, first_name, last_name, email, role) VALUES "
                + "('{1}', ?, 'asha', 'rao', ?, ?)", EMAIL, EMAIL, "{" + role + "}");
        ServerDb.execute("INSERT INTO device (organization_id, user_id, imei_nm, name) VALUES (1, '{1}', ?, 'phone')", Device.IMEI);
    }

    /** A new Login screen, with the screens started before it forgotten. */
    private static Login open() {
        // Clearing the queue keeps started() from returning an intent left by an earlier Login in
        // the same test.
        Device.forgetStartedActivities();
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Taps the sign-in button and answers the account picker with the Google account. */
    private static Login signIn(String email) {
        Login login = open();
        login.findViewById(R.id.btn_sign_in).performClick();
        // The first queued start is discarded. The picker intent is then taken from the for-result
        // queue and answered with RESULT_OK and extras carrying the email and names.
        shadowOf(login).getNextStartedActivity();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("email", email).putExtra("displayName", "Asha").putExtra("familyName", "Rao");
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account);
        return login;
    }

    /**
     * Returns null when nothing was started, which the failure tests use to show the user stayed
     * on Login.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void knownUserSignsInOnline() {
        knownUser("m");

        Login login = signIn(EMAIL);

        // The organization name, user and device IDs and the two forms are not inserted by this
        // test, so they come from the server data present after ServerDb.reset.
        assertEquals(HomeScreen.class.getName(), started(login));
        assertEquals(1, UserBean.getUserID());
        assertEquals("kriti", UserBean.getOrganizationName());
        assertEquals("Asha Rao", UserBean.getUserProfileName());
        assertEquals(1, UserBean.getDeviceID());
        assertEquals(2, Device.localCount("SELECT * FROM form"));
        assertEquals(1, Device.localCount("SELECT * FROM users WHERE user_name = ? AND org_name = 'kriti'", EMAIL));
        // A successful sign-in is also written to the local mobile_log table, matched here by text
        // inside the logged query.
        assertEquals(1, Device.localCount("SELECT * FROM mobile_log WHERE log_insert_query LIKE '%online sign in success%'"));
    }

    @Test
    public void inactiveOrUnknownUsersDoNotGetIn() {
        knownUser("m");
        // The three checks run in order on one seeded user, each restoring the previous flag
        // before breaking the next. The last case, a role outside the accepted ones, ends with an
        // on-screen message instead of a toast.
        ServerDb.execute("UPDATE users SET status = false");
        assertNull(started(signIn(EMAIL)));
        assertEquals("Your account is deactivated.", ShadowToast.getTextOfLatestToast());

        ServerDb.execute("UPDATE users SET status = true; UPDATE organization SET status = false");
        assertNull(started(signIn(EMAIL)));
        assertEquals("Your organization is deactivated.", ShadowToast.getTextOfLatestToast());

        ServerDb.execute("UPDATE organization SET status = true; UPDATE users SET role = '{w}'");
        Login login = signIn(EMAIL);
        assertNull(started(login));
        assertEquals("Please enter valid Email", ((TextView) login.findViewById(R.id.ll_set_msg)).getText().toString());
    }

    private static void answerRegisterAlert() {
        // The register prompt names the account. Its positive button is clicked and the main
        // looper idled so the posted registration work finishes before the server is queried.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The user " + EMAIL + " doesn't exist. Do you want to Register ?",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownUserRegistersFromLoginThenSignsIn() {
        // With no user seeded, sign-in starts nothing and asks to register; after registering, the
        // same account reaches HomeScreen.
        Login login = signIn(EMAIL);
        assertNull(started(login));
        answerRegisterAlert();

        assertEquals("Asha", ServerDb.value("SELECT first_name FROM users WHERE user_name = ?", EMAIL));
        // The device's user list is an array column read back as text, so "{1}" means only user 1
        // is linked.
        assertEquals("{1}", ServerDb.value("SELECT user_id FROM device WHERE imei_nm = ?", Device.IMEI));
        assertEquals(HomeScreen.class.getName(), started(signIn(EMAIL)));
    }

    @Test
    public void newUserOnKnownDeviceIsAddedToIt() {
        // The device already lists user 42, so registering appends the new user instead of
        // replacing the list: {42} becomes {42,1}.
        ServerDb.execute("INSERT INTO device (organization_id, user_id, imei_nm, name) VALUES (1, '{42}', ?, 'phone')", Device.IMEI);

        signIn(EMAIL);
        answerRegisterAlert();

        assertEquals("{42,1}", ServerDb.value("SELECT user_id FROM device WHERE imei_nm = ?", Device.IMEI));
    }

    /**
     * Login lists saved users as buttons in a table; exactly one is expected after one online
     * sign-in.
     */
    private static Button savedUserButton(Login login) {
        TableLayout table = login.findViewById(R.id.login_table_tl);
        assertEquals(1, table.getChildCount());
        Button button = (Button) table.getChildAt(0);
        assertEquals(EMAIL, button.getText().toString());
        return button;
    }

    @Test
    public void savedUserSignsInOfflineWithoutNetwork() {
        knownUser("m");
        signIn(EMAIL);
        // Clearing UserBean before the offline attempt shows the asserted values are reloaded
        // locally, not left over from the online sign-in.
        UserBean.setUserID(0);
        UserBean.setOrganizationName(null);
        Device.networkOff();

        Login login = open();
        savedUserButton(login).performClick();

        assertEquals(HomeScreen.class.getName(), started(login));
        assertEquals(1, UserBean.getUserID());
        assertEquals("kriti", UserBean.getOrganizationName());
        assertEquals(1, Device.localCount("SELECT * FROM mobile_log WHERE log_insert_query LIKE '%offline sign in success%'"));
        // the logged offline query holds a placeholder, not the password
        assertTrue(ShadowLog.getLogsForTag("query_loginOffline").get(0).msg.contains("password = ? "));
    }

    @Test
    public void failedOfflineCheckGoesOnlineOnlyWithNetwork() {
        knownUser("m");
        signIn(EMAIL);
        // Setting user_status to 0 in the local users table makes the offline check fail. With
        // network on, Login then falls back to an online sign-in.
        new com.zalmemex.kriti.wgsdi.db.DBHandler(Device.app()).updateQuery("UPDATE users SET user_status = 0");

        Login login = open();
        savedUserButton(login).performClick();
        assertEquals(HomeScreen.class.getName(), started(login));
        // "id > 1" counts only a log row added after the first one, so the match is a fresh online
        // sign-in.
        assertEquals(1, Device.localCount("SELECT * FROM mobile_log WHERE log_insert_query LIKE '%online sign in success%' AND id > 1"));

        // Without network the same failed offline check stays on Login with a no-connection toast.
        Device.networkOff();
        login = open();
        savedUserButton(login).performClick();
        assertNull(started(login));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No Internet Connection"));
    }
}
