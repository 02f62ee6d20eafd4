/*
 * Presents a bottom-anchored sign-in popup in a transparent window, offering sign-in, social
 * login, sign-up and privacy pages. onCreate sets up the window and has signLayout inflate the
 * popup into the root layout, routing every button to onClick. A touch-down outside the window
 * closes it, and finish is overridden so each close uses the slide animation. Sign-in, social
 * login and sign-up start with request codes 22, 26 and 21; of their results, only code 26 is
 * read.
 */
package com.dradeno.groovo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

public class BMToolTipActivity extends BMActivity implements View.OnClickListener{
	private static final String TAG = BMToolTipActivity.class.getSimpleName();
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView builds the layout.
		BMUIUtils.transparencyLayout(this);
		setContentView(R.layout.activity_sign);

		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.sign_root_ly);
		signLayout(rootLayout);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.v(TAG, "dispatchTouchEvent() ev : " + ev);
		// a touch outside the window closes the popup
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect r = new Rect();
			getWindow().getDecorView().getHitRect(r);
			// Only a touch-down is tested; it finishes when it falls outside the decor view's hit
			// rectangle, and the event is still dispatched either way.
			if(!r.contains((int)ev.getX(), (int)ev.getY())){
				Log.v(TAG, "dispatchTouchEvent() finish!!! : ");
				finish();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide applies to this closing; the cancel button and
		// outside touches both pass through here.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.cancel_btn:
				Log.i(TAG, "cancel button click");
				finish();
				break;
			case R.id.sign_login_ly:
				Log.i(TAG, "signin button click");
				intent = new Intent(BMToolTipActivity.this, BMSignInActivity.class);
				startActivityForResult(intent, 22);
				break;
			case R.id.facebook_loginBtn:
				Log.i(TAG, "facebook button click");
				intent = new Intent(BMToolTipActivity.this, BMSocialLoginActivity.class);
				// Passes 11 under KEY_EXTRA_SOCIALTYPE for the social login screen to read.
				intent.putExtra(BMUIUtils.KEY_EXTRA_SOCIALTYPE, 11);
				startActivityForResult(intent, 26);
				break;
			case R.id.sign_signup_btn:
				Log.i(TAG, "signup button click");
				intent = new Intent(BMToolTipActivity.this, BMSignUpActivity.class);
				startActivityForResult(intent, 21);
				break;
			case R.id.privacy_ly:
				intent = new Intent(BMToolTipActivity.this, BMSettingsWebViewActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only successful results are looked at, and only request 26 reads them: the returned
		// profile is logged, not kept; sign-in and sign-up results go straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 26:
					BMProfile profileData = (BMProfile) data.getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
					Log.v(TAG, "onActivityResult() profile : " + profileData);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void signLayout(LinearLayout rootLayout){

		// get layout layout_sign_popup.xml file & connect object
		this.getWindow().setGravity(Gravity.BOTTOM);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams signLayoutParams = null;

		View popupLayout = inflater.inflate(R.layout.layout_sign_popup, (ViewGroup) findViewById(R.id.sign_popup_root));
		// The popup spans the full display width and is as tall as its content.
		signLayoutParams = new LinearLayout.LayoutParams(getWindow().getWindowManager().getDefaultDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		popupLayout.setLayoutParams(signLayoutParams);

		ImageButton cancelBtn = (ImageButton) popupLayout.findViewById(R.id.cancel_btn);
		Button signupBtn = (Button) popupLayout.findViewById(R.id.sign_signup_btn);
		LinearLayout facebookLoginBtn = (LinearLayout) popupLayout.findViewById(R.id.facebook_loginBtn);
		RelativeLayout privacy = (RelativeLayout) popupLayout.findViewById(R.id.privacy_ly);
		LinearLayout signInBtn = (LinearLayout) popupLayout.findViewById(R.id.sign_login_ly);

		cancelBtn.setOnClickListener(this);
		signupBtn.setOnClickListener(this);
		facebookLoginBtn.setOnClickListener(this);
		privacy.setOnClickListener(this);
		signInBtn.setOnClickListener(this);

		// Nothing of the popup is visible until it is added here.
		rootLayout.addView(popupLayout);
	}
}
