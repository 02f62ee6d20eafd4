/*
 * A bottom popup offering sign-up, sign-in, social login and the privacy page, dismissed by its
 * cancel button or by touching outside the window. onCreate calls signLayout, which inflates the
 * popup, wires every control to onClick and appends the popup to the root layout. Each choice
 * starts another screen, for a result under its own request code. Every dismissal goes through the
 * finish override, so the same slide animation plays however the popup closes.
 */
package com.dradeno.groovo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

public class BMSignActivity extends BMActivity implements View.OnClickListener {
    private static final String TAG = BMSignActivity.class.getSimpleName();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BMUIUtils.transparencyLayout(this);
        setContentView(R.layout.activity_sign);

        LinearLayout rootLayout = findViewById(R.id.sign_root_ly);
        signLayout(rootLayout);

    }

    /**
     * A down-press outside the window decor view's hit rect closes the popup. Touches inside still
     * reach the views through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.v(TAG, "dispatchTouchEvent() ev : " + ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect outRect = new Rect();

            Window window = this.getWindow();
            window.getDecorView().getHitRect(outRect);

            boolean isTouchBtn = outRect.contains((int) ev.getX(), (int) ev.getY());
            if (!isTouchBtn) {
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

    /**
     * Overridden so the slide animation pair applies to every finish call, including those from
     * outside touches and the cancel button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        // Request codes are 26 for social login (sent with social type 11), 22 for sign-in and 21
        // for sign-up. Only 26 is read back in onActivityResult.
        switch (v.getId()) {
            case R.id.facebook_loginBtn:
                Log.i(TAG, "facebook button click");
                Intent intent = new Intent(this, BMSocialLoginActivity.class);
                intent.putExtra(BMUIUtils.KEY_EXTRA_SOCIALTYPE, 11);
                startActivityForResult(intent, 26);
                break;

            // The sign-in text and its surrounding layout both open the sign-in screen.
            case R.id.login_text:
            case R.id.sign_login_ly:
                Log.i(TAG, "signin button click");
                Intent intentSignIn = new Intent(this, BMSignInActivity.class);
                startActivityForResult(intentSignIn, 22);
                break;

            case R.id.sign_signup_btn:
                Log.i(TAG, "signup button click");
                Intent intentSignUp = new Intent(this, BMSignUpActivity.class);
                startActivityForResult(intentSignUp, 21);
                break;

            case R.id.cancel_btn:
                Log.i(TAG, "cancel button click");
                finish();
                break;

            // No page extra is added, so the web view falls back to its default of 15 and shows
            // the privacy policy.
            case R.id.privacy_ly:
                Intent intent_settingsWebviewActivity = new Intent(BMSignActivity.this, BMSettingsWebViewActivity.class);
                startActivity(intent_settingsWebviewActivity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // On RESULT_OK the profile is read from KEY_EXTRA_PROFILE_DATA and only logged. Other
            // request codes and cancelled results pass straight to super.
            case 26:
                if (resultCode == RESULT_OK) {
                    BMProfile profile = (BMProfile) data.getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
                    Log.v(TAG, "onActivityResult() profile : " + profile);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Anchors the window to the bottom, inflates the popup, sizes it to the full display width
     * with wrap-content height, wires its five controls plus login_text, and adds it to root_ly.
     */
    public void signLayout(LinearLayout root_ly) {
        getWindow().setGravity(Gravity.BOTTOM);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_sign_popup, (ViewGroup)findViewById(R.id.sign_popup_root));

        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(
                getWindow().getWindowManager().getDefaultDisplay().getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(paramlinear);

        ImageButton cancel_btn = popupView.findViewById(R.id.cancel_btn);
        Button sign_signup_btn = popupView.findViewById(R.id.sign_signup_btn);
        LinearLayout facebook_loginBtn = popupView.findViewById(R.id.facebook_loginBtn);
        RelativeLayout privacy_ly = popupView.findViewById(R.id.privacy_ly);
        LinearLayout sign_login_ly = popupView.findViewById(R.id.sign_login_ly);

        cancel_btn.setOnClickListener(this);
        sign_signup_btn.setOnClickListener(this);
        facebook_loginBtn.setOnClickListener(this);
        privacy_ly.setOnClickListener(this);
        sign_login_ly.setOnClickListener(this);

        TextView login_text = popupView.findViewById(R.id.login_text);

        String keyword = getResources().getString(R.string.SIGN_IN);
        String target = login_text.getText().toString();
        SpannableString spanString = new SpannableString(target);

        // Only the first occurrence of the SIGN_IN string is made bold and white. For example, the
        // keyword "Sign in" inside "Already a member? Sign in" gives index 18, so both spans cover
        // 18 to 25. If the keyword is absent, the text is left unstyled.
        int index = target.indexOf(keyword);
        if (index >= 0) {
            spanString.setSpan(new StyleSpan(Typeface.BOLD), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(BMMainApplication.getContext().getResources()
                    .getColor(R.color.white, BMMainApplication.getContext().getTheme())),
                    index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight hides the tint that LinkMovementMethod would otherwise draw
            // when the text is pressed.
            login_text.setHighlightColor(Color.TRANSPARENT);
            login_text.setMovementMethod(LinkMovementMethod.getInstance());
            login_text.setText(spanString, TextView.BufferType.SPANNABLE);
        }

        // Made clickable whether or not the keyword was found, so a tap anywhere on the text opens
        // sign-in.
        login_text.setClickable(true);
        login_text.setOnClickListener(this);
        root_ly.addView(popupView);
    }

}
