/*
 * Shows a web page passed in by intent inside an in-app WebView, under a toolbar whose title
 * depends on a numeric view type. onCreate reads both extras first, then builds the toolbar from
 * viewType and sets up the WebView. Only http and https addresses are loaded, as checked by
 * isWebUrl; anything else is logged and the page stays blank. The toolbar's back button closes the
 * screen through onClick.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

public class BMMusicURLWebActivity extends BMActivity implements View.OnClickListener {
    private static final String TAG = BMMusicURLWebActivity.class.getSimpleName();

    String mUrl;
    int viewType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_webview);


        Intent intent = getIntent();
        // When the extra is absent the type defaults to 21, which gives the Spotify title in
        // setToolbar.
        viewType = intent.getIntExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 21);
        mUrl =intent.getStringExtra("KEY_EXTRA_MUSIC_URL_WEBVIEW");
        WebView mWebview  = (WebView)findViewById(R.id.privacy_webview);
        // setToolbar switches on viewType, so it has to run after viewType is read.
        setToolbar();

        Log.v(TAG,"url :" + mUrl);
        WebSettings settings = mWebview.getSettings();
        // JavaScript is on, and overview mode plus a wide viewport fit the page to the screen
        // width. Pinch zoom works without on-screen zoom buttons, and local file access is turned
        // off.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);

        // Each override only calls the default. Because a client is set, links the user follows
        // open inside this WebView and not in another app.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        if (!isWebUrl(mUrl)) {
            Log.v(TAG, "unsupported url :" + mUrl);
            return;
        }
        try{
            mWebview.loadUrl(mUrl);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void setToolbar() {
        TextView mcenterTitle = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftbtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton rightbtn = (ImageButton) findViewById(R.id.toolbar_right_btn);
        // Types 20, 21 and 22 choose a service title. Any other value, such as the 23 sent from
        // the notification list, gives an empty title.
        switch (viewType){
            case 20:
                mcenterTitle.setText(getResources().getString(R.string.LISTEN_ON_SOUNDCLOUD));
                break;
            case 21:
                mcenterTitle.setText(getResources().getString(R.string.LISTEN_ON_SPOTIFY));
                break;
            case 22:
                mcenterTitle.setText(getResources().getString(R.string.LISTEN_ON_APPLE));
                break;
            default:
                mcenterTitle.setText("");
                break;
        }
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setBackgroundResource(R.drawable.back);
        leftbtn.setOnClickListener(this);
        // INVISIBLE keeps the right button's space in the toolbar, so the title stays where it is.
        rightbtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.toolbar_left_btn ) {
            finish();
        }
    }
}
