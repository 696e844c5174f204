/*
 * Cordova activity for the tracking screen. It prepares the WebView the same way MapActivity does,
 * attaching a CordovaInterface as AndroidJSBridge. Unlike MapActivity, it loads the bundled
 * track-capture.html asset instead of the configured start page.
 */
package com.zalmemex.kriti.wgsdi.maps;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.zalmemex.kriti.wgsdi.logging.AccessLogger;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.log4j.Logger;

public class TrackActivity extends CordovaActivity {
    private static final Logger LOGGER = AccessLogger.getLogger(TrackActivity.class.getName());

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede displayMap, because init builds the appView whose WebView receives the
        // bridge.
        super.init();

        displayMap();
    }

    private void displayMap () {
        try {
            View engineView = appView.getEngine().getView();
            SystemWebView webView = (SystemWebView) engineView;
            WebSettings webSettings = webView.getSettings();
            CordovaInterface cordovaInterface = new CordovaInterface(this);
            // The bridge is added before loadUrl so the name already exists when the page script
            // first runs.
            webView.addJavascriptInterface(cordovaInterface,"AndroidJSBridge");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // the page reads its data through the bridge, so file pages need no other file or origin
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            loadUrl("file:///android_asset/www/track-capture.html");
        } catch(Exception e) {
            LOGGER.error(e.getMessage());
        }
    }
}
