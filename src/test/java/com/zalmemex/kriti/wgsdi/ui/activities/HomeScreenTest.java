/*
 * Drives the home activity through Robolectric. The capture-data fragment must be shown first
 * under the "Capture Data" title. Each drawer item must then swap in its own fragment. The track
 * item must start a separate activity instead.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.maps.TrackActivity;
import com.zalmemex.kriti.wgsdi.ui.fragments.About;
import com.zalmemex.kriti.wgsdi.ui.fragments.Forms;
import com.zalmemex.kriti.wgsdi.ui.fragments.GpsInfo;
import com.zalmemex.kriti.wgsdi.ui.fragments.MapView;
import com.zalmemex.kriti.wgsdi.ui.fragments.Sync;
import com.zalmemex.kriti.wgsdi.ui.fragments.UploadStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void opensOnCaptureDataAndItsMenuReachesEachScreen() {
        // Permissions are granted before setup() runs the activity's lifecycle, so the home screen
        // starts as it would on a device that already has them.
        Device.grantPermissions();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertTrue(Device.shown(home) instanceof Forms);
        assertEquals("Capture Data", home.getTitle().toString());

        // items and screens are parallel arrays: the fragment at each index is the one expected
        // after clicking the menu item at the same index. Capture data comes last, so the loop
        // also checks the return to the first screen.
        int[] items = {R.id.nav_uploads, R.id.nav_map_view, R.id.nav_gps_settings, R.id.nav_backup, R.id.nav_about, R.id.nav_capture_data};
        Class<?>[] screens = {UploadStats.class, MapView.class, GpsInfo.class, Sync.class, About.class, Forms.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i], Device.shown(home).getClass());
        }

        // The track item's result is read from the started-activity queue, not from the shown
        // fragment.
        shadowOf(home).clickMenuItem(R.id.nav_track);
        assertEquals(TrackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
