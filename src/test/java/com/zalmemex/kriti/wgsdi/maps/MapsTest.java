/*
 * Tests the map screens: a tap on the map list, allowed only once GPS accuracy is set, stores that
 * form's saved records in FormDataBean as GeoJSON and opens MapActivity, whose web page reads them
 * through the JavaScript bridge; the track page and DummyActivity are checked the same way.
 */
package com.zalmemex.kriti.wgsdi.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormDataBean;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.ui.activities.FormDataTest;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;
import com.zalmemex.kriti.wgsdi.ui.fragments.FormsTest;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The record saved in setUp as one point feature: the_geom's POINT(78.4867 17.385) becomes
     * coordinates [78.4867,17.385], longitude first, and data_attributes becomes properties.
     */
    private static final String GEOJSON = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
            + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[78.4867,17.385]},\"properties\":{\"site_name\":\"North ridge\"}}]}";

    @Before
    public void setUp() {
        Device.grantPermissions();
        FormsTest.downloadForms();
        new FormDAO().saveFormData(new DBHandler(Device.app()), "{\"the_geom\":\"SRID=4326;POINT(78.4867 17.385)\","
                + "\"data_attributes\":{\"site_name\":\"North ridge\"}}", "", 1, 0, 1, Device.app());
        // Both are static and carry over between tests; with accuracy 0 the map list refuses with
        // a GPS toast until a test sets a fix.
        FormDataBean.setGeoJson(null);
        GpsInfoBean.setAccuracy(0);
    }


    /**
     * Compares parsed JSON rather than text, so key order and spacing don't matter; json-simple
     * objects are maps and compare by content.
     */
    private static Object json(String text) {
        return new JsonUtil().jsonStrParser(text);
    }

    private static ShadowWebView page(Activity activity) {
        WebView view = FormDataTest.fields(activity.getWindow().getDecorView(), WebView.class).get(0);
        // a file page reaches no other file or origin, only the bridge
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs() || view.getSettings().getAllowUniversalAccessFromFileURLs());
        return shadowOf(view);
    }

    @Test
    public void mapViewHandsTheFormsGeoJsonToTheMapPage() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.nav_map_view);
        ListView list = Device.shown(home).getView().findViewById(R.id.list_item_mv);
        assertEquals(2, list.getAdapter().getCount());

        // With accuracy still 0 this tap only warns; after accuracy is set to 5, the same tap
        // opens the map.
        list.performItemClick(null, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Switch on GPS"));

        GpsInfoBean.setAccuracy(5f);
        list.performItemClick(null, 0, 0);
        Intent map = shadowOf(home).getNextStartedActivity();
        // The tap may start other activities before MapActivity, so the loop skips them; if none
        // of them is MapActivity, map becomes null and the loop throws.
        while (!MapActivity.class.getName().equals(map.getComponent().getClassName())) {
            map = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(json(GEOJSON), json(FormDataBean.getGeoJson()));

        MapActivity activity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        ShadowWebView page = page(activity);
        assertEquals("file:///android_asset/www/index.html", page.getLastLoadedUrl());
        // The page's JavaScript reaches the bridge under the name AndroidJSBridge, and the bridge
        // hands over the same GeoJSON and the chosen form's name.
        CordovaInterface bridge = (CordovaInterface) page.getJavascriptInterface("AndroidJSBridge");
        assertEquals(json(GEOJSON), json(bridge.formNameFromJS()));
        assertEquals("site_survey", bridge.getFormName());
    }

    @Test
    public void trackPageLoadsWithTheBridge() {
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class).setup().get();
        ShadowWebView page = page(activity);

        assertEquals("file:///android_asset/www/track-capture.html", page.getLastLoadedUrl());
        // The bridge reads latitude from GpsInfoBean when it is called, so a value set after the
        // page has loaded still comes through.
        GpsInfoBean.setLatitude(17.4);
        assertEquals(17.4, ((CordovaInterface) page.getJavascriptInterface("AndroidJSBridge")).getLatitude(), 0);
    }

    @Test
    public void dummyActivityStoresTheNamedFormsGeoJson() {
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class,
                new Intent(Device.app(), DummyActivity.class).putExtra("form_name", "site_survey")).setup().get();

        assertEquals(json(GEOJSON), json(FormDataBean.getGeoJson()));
        // DummyActivity finishes right after storing, leaving no screen open.
        assertTrue(dummy.isFinishing());
    }
}
