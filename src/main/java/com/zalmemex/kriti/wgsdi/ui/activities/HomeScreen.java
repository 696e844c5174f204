/*
 * Swaps the chosen screen into one frame from the options menu and builds a fresh fragment on each
 * pick; Track is the one choice that leaves the frame for an activity of its own.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.maps.TrackActivity;
import com.zalmemex.kriti.wgsdi.ui.fragments.About;
import com.zalmemex.kriti.wgsdi.ui.fragments.Forms;
import com.zalmemex.kriti.wgsdi.ui.fragments.GpsInfo;
import com.zalmemex.kriti.wgsdi.ui.fragments.MapView;
import com.zalmemex.kriti.wgsdi.ui.fragments.Sync;
import com.zalmemex.kriti.wgsdi.ui.fragments.UploadStats;

/**
 * The signed-in user's home: opens on Capture Data (Forms); its menu shows each screen in
 * content_frame, and Track as its own activity.
 */
public class HomeScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Runs only on a fresh start; after a rotation the fragment manager restores the shown
        // screen itself, and replacing it here would send the user back to Forms.
        if (savedInstanceState == null) {
            showFragment(new Forms());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the tap; any other id falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.nav_capture_data:
                showFragment(new Forms());
                return true;
            case R.id.nav_uploads:
                showFragment(new UploadStats());
                return true;
            case R.id.nav_map_view:
                showFragment(new MapView());
                return true;
            case R.id.nav_gps_settings:
                showFragment(new GpsInfo());
                return true;
            case R.id.nav_backup:
                showFragment(new Sync());
                return true;
            case R.id.nav_about:
                showFragment(new About());
                return true;
            case R.id.nav_track:
                startActivity(new Intent(this, TrackActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * replace drops whatever fragment the frame holds and adds no back stack entry, so Back leaves
     * HomeScreen instead of returning to the previous screen; commit takes effect later on the
     * main looper, which is why tests idle it before looking at the frame.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
