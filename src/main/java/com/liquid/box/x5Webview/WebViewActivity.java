/*
 * Shows a web page in an android.webkit WebView below a title bar; tapping the title closes the
 * screen. The static start helpers put the URL and any caller extras into the Intent. onCreate
 * builds the layout in code, styles the title from the extras, and loads the URL after passing it
 * through RetrofitHttpManager.resolve. Back steps through the page history first, and the WebView
 * is destroyed with the activity. Subclasses call start() with their own class to open the same
 * screen under another component.
 */
package com.liquid.box.x5Webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appbox.retrofithttp.RetrofitHttpManager;

/**
 * Shows a web page (the rules, the privacy text, activity pages) under a title bar. Extras: "url",
 * "title", "key_title_color_black" (dark title on white instead of white on red). The URL is
 * mapped by the api.base setting like every request of the app.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String KEY_URL = "url";

    protected WebView webView;

    /**
     * Lets a caller add extras such as the title before the Intent is sent.
     */
    public interface IntentConfigurator {
        void configure(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url, IntentConfigurator configurator) {
        start(context, WebViewActivity.class, url, configurator);
    }

    /**
     * The configurator runs after KEY_URL is put, so it can overwrite the url extra.
     */
    protected static void start(Context context, Class<?> activity, String url, IntentConfigurator configurator) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(KEY_URL, url);
        if (configurator != null) {
            configurator.configure(intent);
        }
        // A context that is not an Activity, such as the application, needs a new task to start an
        // activity from.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // 12 dp converted to pixels: at density 3.0 the padding is 36 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(17);
        boolean black = intent.getBooleanExtra("key_title_color_black", false);
        title.setTextColor(black ? Color.BLACK : Color.WHITE);
        // By default the title is white on #F8542F, the colour MainActivity uses for the selected
        // tab title.
        title.setBackgroundColor(black ? Color.WHITE : Color.rgb(0xF8, 0x54, 0x2F));
        String titleText = intent.getStringExtra("title");
        title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
        title.setOnClickListener(v -> finish());
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 gives the WebView all the space left under the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = intent.getStringExtra(KEY_URL);
        // A missing or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(RetrofitHttpManager.resolve(url));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources go with the screen.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
