/*
 * Tests how PermissionManager handles a permission result: a toast appears only for request code
 * 124 with at least one permission denied.
 */
package com.zalmemex.kriti.wgsdi.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Camera and fine location, the pair handed in with each result below.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void answerToItsRequestTellsWhenAPermissionIsDenied() {
        PermissionManager manager = Robolectric.buildActivity(PermissionManager.class).setup().get();

        // Everything granted under 124, so there is nothing to report.
        manager.onRequestPermissionsResult(124, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());

        // Code 7 is not its request, so even denials pass silently.
        manager.onRequestPermissionsResult(7, ASKED,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getLatestToast());

        // One denial out of two is enough for the toast.
        manager.onRequestPermissionsResult(124, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
    }
}
