/*
 * Shows whether GPS is on and, once a second, refreshes the switch and the latitude, longitude,
 * satellite and accuracy labels. onCreateView must call initializations, then onTimerTick, then
 * schedule, because the task reads the views, the Timer and the Handler that those steps create.
 * Each tick moves from the Timer's background thread to the main thread and rewrites the labels
 * from GpsUtils.checkGpsStatus and gpsInfoBean, or writes zeros when GPS is off. onDestroyView
 * cancels that view's Timer so ticks stop with the view.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.GpsUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class GpsInfo extends Fragment{
    Timer timer;
    TimerTask timerTask;
    Handler timerHandler;
    View view;
    GpsUtils gpsUtils;
    GpsInfoBean gpsInfoBean;
    Switch gpsSwitch;
    TextView tv_satInView,tv_satInUse,tv_latitude,tv_longitude, tv_acc, tv_gpsNotify,tv_lat_name,tv_acc_name,tv_satInView_name;
    /**
     * Prints up to six decimals and drops trailing zeros, so 12.3456789 shows as "12.345679" and
     * 12.5 as "12.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.######");
    static {
        // Runs once, when the class loads, so compat widgets can load vector drawables from
        // resources before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("GPS Settings");
        view = inflater.inflate(R.layout.fragment_gps_info, container, false);
        initializations();
        onTimerTick();
        // A delay of 0 and a period of 1000 ms give one tick at once and then one about every
        // second. A cancelled Timer can't schedule again, which is why initializations makes a new
        // one for each view.
        timer.schedule(timerTask, 0, 1000);
        return view;
    }



    /**
     * Fills the widget fields and creates the Timer and the Handler. It runs inside onCreateView,
     * so the Handler is bound to the main thread, the one the ticks later post to.
     */
    public void initializations(){
        gpsUtils = new GpsUtils();
        gpsSwitch = view.findViewById(R.id.gps_switch);
        tv_latitude = view.findViewById(R.id.tv_lat);
        tv_longitude = view.findViewById(R.id.tv_long);
        tv_satInView = view.findViewById(R.id.tv_sat_inView);
        tv_satInUse= view.findViewById(R.id.tv_sat_inUse);
        tv_acc = view.findViewById(R.id.tv_gacc);
        tv_lat_name = view.findViewById(R.id.tv_lat_name);
        tv_acc_name = view.findViewById(R.id.tv_acc_name);
        tv_satInView_name = view.findViewById(R.id.tv_sat_inView_name);
        tv_gpsNotify = (TextView) view.findViewById(R.id.tv_gpsNotify);

        // setTextSize with a bare number uses scaled pixels, so 18 follows the user's font-size
        // setting.
        tv_gpsNotify.setTextSize(18);
        timer = new Timer();
        timerHandler = new Handler();

    }

    /**
     * Builds the task but doesn't schedule it. Scheduling happens in onCreateView, after this has
     * set timerTask.
     */
    public void onTimerTick(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, where views must not be
                // touched, so the work is posted to the main-thread Handler.
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick can still reach here after the fragment has left its activity.
                        // Returning early keeps it away from the activity and the views.
                        if(getActivity() == null)
                            return;
                        // The code is already on the main thread, so runOnUiThread runs this body
                        // straight away.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Both branches set the switch, the notify text and all five value
                                // labels, so a tick never leaves values from the other state on
                                // screen.
                                if (gpsUtils.checkGpsStatus(getContext())) {
                                    tv_gpsNotify.setTextColor(Color.BLACK);
                                    tv_gpsNotify.setText("GPS is ON ");
                                    gpsSwitch.setChecked(true);
                                    // The listener is replaced on every tick. Tapping the switch
                                    // opens the system location settings, and the next tick sets
                                    // its checked state back to the real GPS status.
                                    gpsSwitch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }
                                    });
                                    // The tabs and the newline put the caption on one line and the
                                    // formatted value under it.
                                    tv_latitude.setText("\t\tLatitude\n\t" + decimalFormat.format(gpsInfoBean.getLatitude()));
                                    tv_latitude.setTextSize(18);
                                    tv_latitude.setTextColor(Color.BLACK);
                                    tv_longitude.setText("\tLongitude\n\t" + decimalFormat.format(gpsInfoBean.getLongitude()));
                                    tv_longitude.setTextSize(18);
                                    tv_longitude.setTextColor(Color.BLACK);
                                    tv_satInView.setText("\t\tIn View\n\t\t\t" + gpsInfoBean.getSatInView());
                                    tv_satInView.setTextSize(18);
                                    tv_satInView.setTextColor(Color.BLACK);
                                    tv_satInUse.setText("\t\tIn Use\n\t\t\t\t" + gpsInfoBean.getSatInUse());
                                    tv_satInUse.setTextSize(18);
                                    tv_satInUse.setTextColor(Color.BLACK);
                                    // Accuracy is shown as the bean returns it, without
                                    // decimalFormat.
                                    tv_acc.setText("\t\t\t\t" + gpsInfoBean.getAccuracy());
                                    tv_acc.setTextSize(18);
                                    tv_acc.setTextColor(Color.BLACK);
                                } else {
                                    gpsSwitch.setChecked(false);
                                    gpsSwitch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }
                                    });
                                    tv_gpsNotify.setText("GPS is OFF ");
                                    // When GPS is off, fixed zeros are shown and gpsInfoBean is
                                    // not read.
                                    tv_latitude.setText("\t\tLatitude\n\t\t\t\t0");
                                    tv_latitude.setTextColor(Color.BLACK);
                                    tv_longitude.setText("\t\tLongitude\n\t\t\t\t0");
                                    tv_longitude.setTextColor(Color.BLACK);
                                    tv_satInView.setText("\t\tIn View\n\t\t\t\t0");
                                    tv_satInView.setTextColor(Color.BLACK);
                                    tv_satInUse.setText("\t\tIn Use\n\t\t\t\t0");
                                    tv_satInUse.setTextColor(Color.BLACK);
                                    tv_acc.setText("\t0");
                                    tv_acc.setTextColor(Color.BLACK);
                                }

                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * onCreateView starts a new timer with each view, so the one of the view going away stops here.
     */
    @Override
    public void onDestroyView() {
        // Cancelling drops any ticks still scheduled. A tick that is already running can still
        // post, and the null-activity check guards that case.
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Inflates the home_screen menu into the given menu through the activity's inflater and
     * returns true.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.home_screen, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens HomeScreen, whichever item it is, and returning true marks the
        // selection as handled.
        startActivityForResult(new Intent(getActivity(), HomeScreen.class),0);
        return true;
    }
}
