package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's web pages. The screen that shows it sets its own WebViewClient.
 */
public class M2WebView extends WebView {

    public M2WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Setting(Activity activity) {
        WebSettings settings = getSettings();
        // The pages run scripts and keep state in DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
