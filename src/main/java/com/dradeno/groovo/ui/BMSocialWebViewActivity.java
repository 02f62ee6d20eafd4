/*
 * Displays a web page whose address arrives in the launching intent, titling the toolbar after the
 * first of three service names found in that address. onCreate reads the address, picks the title,
 * sets up the toolbar, configures the WebView for scripts and fit-to-width zoom, then loads the
 * page; the toolbar's back button ends the activity.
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

public class BMSocialWebViewActivity extends BMActivity implements View.OnClickListener{
	
	private static final String TAG = BMSocialWebViewActivity.class.getSimpleName();
	
	/**
	 * Substrings searched for in the address; the one matched also becomes the toolbar title text
	 * exactly as written here.
	 */
	String mSoundcloudStr, mInstagramStr, mYoutubeStr;
	
	public BMSocialWebViewActivity() {
		mInstagramStr = "instagram";
		mSoundcloudStr = "soundcloud";
		mYoutubeStr = "youtube";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_webview);
		
		WebView webview = (WebView) findViewById(R.id.privacy_webview);
		String url = getIntent().getStringExtra("KEY_EXTRA_SOCAIL_ID");
		// Stays empty when the extra is missing or matches none; the checks run in order, so an
		// address containing both youtube and instagram is titled instagram.
		String SocialName = "";
		
		// the toolbar title is the name of the service the url points to
		if(url != null && url.indexOf(mInstagramStr) != -1) SocialName = mInstagramStr;
		else if(url != null && url.indexOf(mSoundcloudStr) != -1) SocialName = mSoundcloudStr;
		else if(url != null && url.indexOf(mYoutubeStr) != -1) SocialName = mYoutubeStr;
		
		setToolbar(SocialName);
		
		Log.v(TAG, "url :" + url);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Overview mode with a wide viewport starts the page zoomed out to its full width;
		// built-in zoom allows pinching while the on-screen zoom buttons stay hidden.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		
		// Every override defers to its superclass; with a client set, links the page follows load
		// inside this WebView instead of being handed to another app.
		webview.setWebViewClient(new WebViewClient() {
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
		// Any exception from loading is printed rather than ending onCreate.
		try {
			webview.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    /**
     * The left button becomes a back arrow handled by onClick; the right one is hidden but, being
     * INVISIBLE rather than GONE, still takes its space in the toolbar.
     */
    public void setToolbar(String title){
        TextView titleText = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton toolbarLeftBtn = (ImageButton)findViewById(R.id.toolbar_left_btn);
        ImageButton toolbarRightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);
        
        titleText.setText(title);
        
        toolbarLeftBtn.setVisibility(View.VISIBLE);
        toolbarLeftBtn.setBackgroundResource(R.drawable.back);
        toolbarLeftBtn.setOnClickListener(this);
        
        toolbarRightBtn.setVisibility(View.INVISIBLE);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
