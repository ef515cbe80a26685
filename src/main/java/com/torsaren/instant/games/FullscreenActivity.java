package com.torsaren.instant.games;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the game at the extra "strUrl" in a full-screen WebView; the extra "orient"
 * ("landscape" or "portrait") fixes the screen orientation.
 */
public class FullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orient = getIntent().getStringExtra("orient");
        // The literal comes first, so a missing extra is no error; any other value requests no
        // orientation.
        if ("landscape".equals(orient)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orient)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        WebView webView = new WebView(this);
        // WebView starts with JavaScript and DOM storage off, so games that use either would fail
        // without these two lines.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links inside the game stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("strUrl"));
    }
}
