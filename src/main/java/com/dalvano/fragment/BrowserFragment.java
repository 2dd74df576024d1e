/*
 * Shows a web page inside the app. setUrl and setTitle must be called before the view is created,
 * because onCreateView loads mUrl into a WebView with JavaScript on and passes mTitle to the host
 * activity.
 */
package com.dalvano.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.umeng.UmengAnalyticsFragment;

public class BrowserFragment extends UmengAnalyticsFragment {
    public static final String TAG = "BrowserFragment";
    private String mUrl, mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_browser, container, false);
        WebView webview = (WebView) layout.findViewById(R.id.web_view);
        // A plain WebViewClient keeps clicked links loading in this WebView instead of handing
        // them to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(mUrl);
        // The cast requires the host to be a SubContentActivity; any other activity throws
        // ClassCastException here.
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName(mTitle);
        activity.clearNavigationStatus();
        return layout;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
