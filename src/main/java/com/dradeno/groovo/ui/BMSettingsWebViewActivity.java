/*
 * Shows one of several policy web pages inside an in-app WebView, picking the page and the toolbar
 * title from an integer intent extra. onCreate reads the extra into viewType before calling
 * setToolbar, since setToolbar switches on that field to choose the title. It then configures the
 * WebView and loads the chosen address. The toolbar's left button is the only wired control, and
 * it closes the screen.
 */
package com.dradeno.groovo.ui;

import android.graphics.Bitmap;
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

public class BMSettingsWebViewActivity extends BMActivity implements View.OnClickListener {
    private static final String TAG = BMSettingsWebViewActivity.class.getSimpleName();

    /**
     * Page selector read from KEY_EXTRA_SETTINGS_WEBVIEW. 14 picks terms of use, 15 picks the
     * privacy policy, and 33 picks a third privacy page. 15 is also the default when the extra is
     * absent, and any other value keeps the privacy-policy address set before the switch.
     */
    int viewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_webview);
        viewType = getIntent().getIntExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 15);
        WebView privacy_webview = findViewById(R.id.privacy_webview);

        // Must follow the read of viewType above, because while the field is still 0 no title case
        // would match.
        setToolbar();

        String url = "https://service.example/privacy_policy.html";
        switch (viewType) {
            case 14:
                url = "https://service.example/terms_of_use.html";
                break;
            case 15:
                url = "https://service.example/privacy_policy.html";
                break;
            case 33:
                url = "https://service.example/privacy_policy_tool.html";
                break;
        }
        Log.v(TAG, "url :" + url);

        WebSettings webSettings = privacy_webview.getSettings();
        // Scripts are enabled, and the page is laid out on a wide viewport zoomed out to fit the
        // screen. Pinch zoom is allowed but the on-screen zoom buttons are hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser app. The overrides here only defer to the base class.
        privacy_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        try {
            privacy_webview.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setToolbar() {
        TextView toolbar_title_text = findViewById(R.id.toolbar_title_text);
        ImageButton toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        ImageButton toolbar_right_btn = findViewById(R.id.toolbar_right_btn);

        // Case 33 has no entry here, so for that page the title keeps whatever text the layout
        // gives it.
        switch (viewType) {
            case 14:
                toolbar_title_text.setText(getResources().getString(R.string.TERMS_OF_USE));
                break;
            case 15:
                toolbar_title_text.setText(getResources().getString(R.string.PRIVACY_POLICY));
                break;
        }

        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setBackgroundResource(R.drawable.back);
        toolbar_left_btn.setOnClickListener(this);
        toolbar_right_btn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            case R.id.toolbar_left_btn:
                finish();
                break;

            default:
                break;
        }
    }
}
