package com.zalmemex.kriti.wgsdi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;

import org.robolectric.RuntimeEnvironment;

/**
 * The host device's part in tests: its IMEI, its network, the home screen's shown screen, and a look
 * into the app's local database.
 */
public final class Device {

    public static final String IMEI = "356938035643809";

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setImei() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
    }

    /** Grants every permission the app asks for, as the device's user would. */
    public static void grantPermissions() {
        try {
            shadowOf(app()).grantPermissions(app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void networkOff() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Forgets the screens started so far, so the next one asked for is the next one started. */
    public static void forgetStartedActivities() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The screen that HomeScreen shows in its content frame, once the main looper has run. */
    public static Fragment shown(HomeScreen home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Rows of a query on the app's local database, its ? bound to the selection arguments. */
    public static int localCount(String query, String... selectionArgs) {
        Cursor cursor = new DBHandler(app()).getReadableDatabase().rawQuery(query, selectionArgs);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
