package com.liquid.box.x5Webview;

import android.content.Context;

/**
 * The web page screen that the sign-in dialog and the reward list open; the X5 engine is not
 * needed here, so it is WebViewActivity on android.webkit.WebView.
 */
public class X5WebViewActivity extends WebViewActivity {

    public static void startWebViewActivity(Context context, String url, IntentConfigurator configurator) {
        start(context, X5WebViewActivity.class, url, configurator);
    }
}
