/*
 * Tests the capture-data fragment the home screen shows first. It lists forms from the local
 * database. A tap opens a form only once GPS is enabled and a location fix has arrived. With GPS
 * off it toasts and offers the location settings; with GPS on but no fix it asks the user to wait.
 * downloadForms is public so other tests can fill the local form table the same way.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.controllers.FormController;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.ui.activities.FormData;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Each test instance gets the location service from Device.app(), and its shadow is what
     * switches the GPS provider and feeds fixes.
     */
    private final LocationManager locationManager =
            (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        Device.grantPermissions();
        // With accuracy 0 a tap with GPS on gets the wait message, so each test starts from that
        // state until a fix is simulated.
        GpsInfoBean.setAccuracy(0);
        UserBean.setUserName("asha@example.org");
    }

    /** The organisation's forms in the local database, as Login saves them. */
    public static void downloadForms() {
        DBHandler db = new DBHandler(Device.app());
        // getUserForms is called with null as its first argument, and each returned row is
        // inserted unchanged into the local form table.
        for (ContentValues form : new FormController().getUserForms(null, Device.app())) {
            db.insertQuery("form", form);
        }
    }

    private static View captureData() {
        // A freshly set-up home screen starts on capture data, so the fragment Device.shown
        // returns here is Forms.
        return Device.shown(Robolectric.buildActivity(HomeScreen.class).setup().get()).getView();
    }

    private static void tapFirst(ListView list) {
        // The row view is built from the adapter and passed as the clicked view. Idling the main
        // looper then runs work the click posts, such as showing dialogs.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsFormsAndOpensOneOnlyWithAGpsFix() {
        downloadForms();
        ListView list = captureData().findViewById(R.id.list_item);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Site survey", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Survey of a site", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapFirst(list);
        assertEquals("Switch on GPS", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Device.app()).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tapFirst(list);
        assertEquals("Wait for GPS to stabilize", ShadowToast.getTextOfLatestToast());
        assertEquals("Check GPS Info if stable or not.", dialogText());

        // The fix is stamped with the current time; its longitude then appearing in GpsInfoBean
        // shows the fragment's listener received it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.385);
        fix.setLongitude(78.4867);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        tapFirst(list);
        Intent formData = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(FormData.class.getName(), formData.getComponent().getClassName());
        // The first listed form is opened with id 1 and its table name passed as extras.
        assertEquals(1, formData.getIntExtra("formId", 0));
        assertEquals("site_survey", formData.getStringExtra("formName"));
        assertEquals(78.4867, GpsInfoBean.getLongitude(), 0);
    }

    @Test
    public void saysSoWhenNoFormsAreAssigned() {
        // downloadForms is not called, so the local form table is empty and the fragment adds a
        // message view as the layout's last child.
        RelativeLayout layout = captureData().findViewById(R.id.ll_forms);
        TextView message = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("No forms assigned to you", message.getText().toString());
    }
}
