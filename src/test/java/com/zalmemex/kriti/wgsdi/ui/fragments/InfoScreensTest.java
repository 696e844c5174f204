/*
 * Tests the GPS info, about and backup fragments reached from the home screen menu. The GPS screen
 * copies GpsInfoBean into its views on a java.util.Timer thread. The test finds that thread, waits
 * for ticks and checks the formatted values with the provider on and off. It also checks that the
 * switch opens location settings and that leaving the screen ends the thread.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private HomeScreen home;

    @Before
    public void setUp() {
        Device.grantPermissions();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * Returns the root view of the fragment the menu item brings up.
     */
    private View show(int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        return Device.shown(home).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the screen's next one-second timer tick to reach the views. */
    private static void tick(View root) throws InterruptedException {
        ((TextView) root.findViewById(R.id.tv_gpsNotify)).setText("");
        // Clearing the notice first makes non-empty text proof of a fresh tick. Polling is capped
        // at 30 rounds of 100 ms, three seconds, and each round idles the main looper so posted
        // updates reach the views.
        for (int i = 0; i < 30 && text(root, R.id.tv_gpsNotify).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gpsInfoShowsTheFixEachSecondAndItsSwitchOpensLocationSettings() throws Exception {
        LocationManager locationManager = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsInfoBean.setLatitude(17.3850123);
        GpsInfoBean.setLongitude(78.4867);
        GpsInfoBean.setSatInView(9);
        GpsInfoBean.setSatInUse(6);
        GpsInfoBean.setAccuracy(4.5f);
        // Threads alive before the screen opens are recorded, so the new "Timer-" thread, the
        // default name java.util.Timer gives, can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View gps = show(R.id.nav_gps_settings);
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).findFirst().get();

        tick(gps);
        assertEquals("GPS is ON ", text(gps, R.id.tv_gpsNotify));
        // Latitude 17.3850123 appears as 17.385012, while longitude 78.4867 keeps its four digits.
        assertEquals("\t\tLatitude\n\t17.385012", text(gps, R.id.tv_lat));
        assertEquals("\tLongitude\n\t78.4867", text(gps, R.id.tv_long));
        assertEquals("\t\tIn View\n\t\t\t9", text(gps, R.id.tv_sat_inView));
        assertEquals("\t\tIn Use\n\t\t\t\t6", text(gps, R.id.tv_sat_inUse));
        assertEquals("\t\t\t\t4.5", text(gps, R.id.tv_gacc));
        Switch gpsSwitch = gps.findViewById(R.id.gps_switch);
        assertTrue(gpsSwitch.isChecked());

        // With the provider off, the next tick shows OFF and resets the values to 0, with
        // different tab padding than when on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tick(gps);
        assertEquals("GPS is OFF ", text(gps, R.id.tv_gpsNotify));
        assertEquals("\t\tLatitude\n\t\t\t\t0", text(gps, R.id.tv_lat));
        assertEquals("\t0", text(gps, R.id.tv_gacc));

        // The switch reflects the provider state, and clicking it starts location settings for a
        // result from the home activity.
        gpsSwitch.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // leaving the screen stops its timer
        show(R.id.nav_about);
        // join waits up to two seconds for the timer thread to end after the about screen replaces
        // this one.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void aboutShowsVersionAndBundledPage() {
        View about = show(R.id.nav_about);

        assertEquals("Version : 1.0", text(about, R.id.tv_app_version));
        assertEquals("file:///android_asset/aboutapp.html",
                shadowOf((WebView) about.findViewById(R.id.webview_about)).getLastLoadedUrl());
    }

    @Test
    public void backupShowsItsLayout() {
        View backup = show(R.id.nav_backup);

        // Only the backup fragment's root type is checked.
        assertEquals(LinearLayout.class, backup.getClass());
    }
}
