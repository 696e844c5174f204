/*
 * Shows the app's version name and an HTML page bundled in assets inside a WebView, and sets the
 * host activity's title.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.utils.VersionInfo;

public class About extends Fragment {
    private static final VersionInfo VERSION_INFO = new VersionInfo();
    public WebView mWebView;

    public About() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // The title is the class's simple name, "About".
        getActivity().setTitle(About.class.getSimpleName());

        TextView mVersionNum = (TextView) rootView.findViewById(R.id.tv_app_version);
        mVersionNum.setText("Version : " + VERSION_INFO.getVersionName(getContext()));

        mWebView = (WebView) rootView.findViewById(R.id.webview_about);
        // The page loads from local assets. JavaScript is enabled, and a plain WebViewClient is
        // set after loadUrl. With that client, links followed in the page stay in this WebView
        // instead of opening an external browser.
        mWebView.loadUrl("file:///android_asset/aboutapp.html");

        WebSettings wbSettings = mWebView.getSettings();

        wbSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient());

        return rootView;
    }
}
