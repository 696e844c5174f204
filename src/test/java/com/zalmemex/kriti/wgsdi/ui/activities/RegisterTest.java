/*
 * Tests the registration activity. It takes the Google account from UserBean's g-prefixed fields,
 * writes user and device rows on the server and opens RegSuccess. One test walks five user and
 * device cases in sequence, each step starting from the server state the previous one left.
 * Another checks that a bad email, a blank first name or no network raises an alert and writes no
 * row.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.ServerDb;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.ImeiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static final String EMAIL = "ravi@example.org";
    /**
     * Reads the device's user-ID array as text, such as "{1}".
     */
    private static final String DEVICE_USERS = "SELECT user_id FROM device WHERE imei_nm = ?";

    @Before
    public void setUp() {
        ServerDb.reset();
        Device.setImei();
        // Register reads the device ID from UserBean, so it is taken from the app after
        // Device.setImei has fixed it.
        UserBean.setImeiNum(ImeiUtil.getUniqueDeviceId(Device.app()));
        Device.forgetStartedActivities();
    }

    /** Starts Register for the Google account and gives the screen it opened, if any. */
    private static String register(String first, String last, String email) {
        UserBean.setgFirstName(first);
        UserBean.setgLastName(last);
        UserBean.setgEmail(email);
        // The activity is built with an explicit intent. Its next start is read from the
        // application's shadow and is null when it opened nothing.
        Robolectric.buildActivity(Register.class, new Intent(Device.app(), Register.class)).setup();
        Intent next = shadowOf(Device.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String userId() {
        return ServerDb.value("SELECT id FROM users WHERE user_name = ?", EMAIL);
    }

    @Test
    public void eachUserAndDeviceCaseRegistersAndOpensRegSuccess() {
        // new user, new device
        assertEquals(RegSuccess.class.getName(), register("Ravi", "Kumar", EMAIL));
        assertEquals("1", userId());
        assertEquals("{1}", ServerDb.value(DEVICE_USERS, Device.IMEI));

        // known user and device, already linked: nothing written
        assertEquals(RegSuccess.class.getName(), register("Ravi", "Kumar", EMAIL));
        assertEquals("1", ServerDb.value("SELECT count(*) FROM users"));
        assertEquals("{1}", ServerDb.value(DEVICE_USERS, Device.IMEI));

        // known user and device, not linked: the user is added to the device
        ServerDb.execute("UPDATE device SET user_id = '{9}'");
        assertEquals(RegSuccess.class.getName(), register("Ravi", "Kumar", EMAIL));
        assertEquals("{9,1}", ServerDb.value(DEVICE_USERS, Device.IMEI));

        // known user, new device: the device is registered to the user
        ServerDb.execute("DELETE FROM device");
        assertEquals(RegSuccess.class.getName(), register("Ravi", "Kumar", EMAIL));
        assertEquals("{1}", ServerDb.value(DEVICE_USERS, Device.IMEI));

        // new user, known device: the new user is added to the device
        ServerDb.execute("DELETE FROM users");
        assertEquals(RegSuccess.class.getName(), register("Ravi", "Kumar", EMAIL));
        assertEquals("2", userId());
        assertEquals("{1,2}", ServerDb.value(DEVICE_USERS, Device.IMEI));
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void badAccountOrNoNetworkAlertsAndWritesNothing() {
        // Each failure returns null and leaves its alert as the latest dialog. networkOff comes
        // last, so it affects only the third attempt.
        assertNull(register("Ravi", "Kumar", "not-an-email"));
        assertEquals("Please Enter valid email", alertText());

        assertNull(register(" ", "Kumar", EMAIL));
        assertEquals("Try again Later", alertText());

        Device.networkOff();
        assertNull(register("Ravi", "Kumar", EMAIL));
        assertEquals("Please connect to internet", alertText());

        // None of the three failed attempts left a user or device row.
        assertEquals("0", ServerDb.value("SELECT count(*) FROM users"));
        assertEquals("0", ServerDb.value("SELECT count(*) FROM device"));
    }
}
