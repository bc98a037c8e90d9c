package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HeadView;

/**
 * Shows the web page of the "Url" extra (the help page) under the head bar.
 */
public class WebViewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("帮助");
        mHeadView.setRightVisible(View.GONE);
        webView = (WebView) findViewById(R.id.webview_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
