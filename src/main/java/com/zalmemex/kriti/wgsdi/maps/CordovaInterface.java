/*
 * Bridge object exposed to map pages as AndroidJSBridge; MapActivity and TrackActivity construct
 * it with themselves. Its @JavascriptInterface methods let page script read GPS values from
 * GpsInfoBean, the GeoJSON that DummyActivity stores in FormDataBean and the form names in
 * FormBean. Page script can also use it to close the hosting activity. As a LocationListener it
 * updates only the stored accuracy.
 */
package com.zalmemex.kriti.wgsdi.maps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.FormDataBean;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;

import org.apache.cordova.CordovaActivity;

public class CordovaInterface extends AppCompatActivity implements LocationListener {

    public CordovaActivity cordovaActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova_interface);

    }

    public CordovaInterface (CordovaActivity cordovaActivity) {
        this.cordovaActivity = cordovaActivity;

    }

    /**
     * Leaves cordovaActivity null, so exit would throw a NullPointerException on an instance made
     * this way.
     */
    public CordovaInterface() {

    }

    @JavascriptInterface
    public void exit() {
        cordovaActivity.finish();
    }

    @JavascriptInterface
    public double getLatitude() {
        return GpsInfoBean.getLatitude();
    }

    @JavascriptInterface
    public double getLongitude() {
        return  GpsInfoBean.getLongitude();
    }

    @JavascriptInterface
    public double getAccuracy() {
        System.out.println("acc->"+GpsInfoBean.getAccuracy());
        return GpsInfoBean.getAccuracy();
    }

    @JavascriptInterface
    public String formNameFromJS(){
        return FormDataBean.getGeoJson();
    }

    @JavascriptInterface
    public String getFormName(){
        return FormBean.getFormNames();
    }

    @Override
    public void onLocationChanged(Location location) {
        GpsInfoBean.setAccuracy(location.getAccuracy());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @JavascriptInterface
    public String getName()
    {
        return "HELLO";
    }
}
