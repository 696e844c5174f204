/*
 * Reports whether the device's GPS location provider is enabled, asking the system location
 * service anew on each call.
 */
package com.zalmemex.kriti.wgsdi.utils.phoneutils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    LocationManager locationManager;
    boolean gpsStatus;

    public GpsUtils() {
    }

    public boolean checkGpsStatus(Context context){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The field holds only the latest result and is overwritten every call.
        gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return gpsStatus;
    }
}
