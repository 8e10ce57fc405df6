/*
 * Opens a web page chosen by the launching intent in a WebView whose chrome client can move video
 * into a separate fullscreen layout. The intent carries, under the BeaconKey key, the name of a
 * second extra, and the URL is read from that second extra. Back goes first to the chrome client,
 * then through the page history, and only then closes the activity.
 */
package com.quaverix.event.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quaverix.event.R;
import com.quaverix.event.view.VideoEnabledWebChromeClient;
import com.quaverix.event.view.VideoEnabledWebView;

public class BeaconsActivity extends BaseActivity {

    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beacons);

        Bundle bundle = getIntent().getExtras();
        // Two-step lookup: if BeaconKey holds "hallA", the URL is the extra stored under "hallA".
        String key = bundle.getString("com.quaverix.event.BeaconKey");
        String beaconUrl = bundle.getString(key);

        webView = (VideoEnabledWebView) findViewById(R.id.beaconsWebView);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The two layouts and the loading view let the client swap the page for the video view;
        // progress updates are ignored.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
            // Entering fullscreen hides the status bar and keeps the screen on; the else branch
            // clears exactly those two flags again.
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                // System UI visibility flags need API 14, so older devices get only the window
                // flags.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    //noinspection all
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    //noinspection all
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(beaconUrl);
    }

    @Override
    public void onBackPressed() {
        // When the chrome client returns false, the page history is tried before the default
        // behaviour finishes the activity.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
