/*
 * Shows a sign-in form and signs the user in with a user name or e-mail plus a password. Both edit
 * texts report to this activity as its TextWatcher. afterTextChanged enables the sign-in button
 * only while the password has at least 4 characters and the first box passes either the user-name
 * check or the e-mail check. A click on the button copies both texts into a ProfileAsyncTask,
 * which calls BMDradenoManager.signIn off the main thread. Back on the main thread, the task
 * either shows an error popup or closes the screen. Other clicks close the screen or open the
 * sign-up or social-login activities.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

public class BMSignInActivity extends BMActivity implements View.OnClickListener, TextWatcher
{
    private static final String TAG = "BMSignInActivity";
    /**
     * Filled in onCreate. The first box accepts either a user name or an e-mail address, and both
     * boxes share this activity as their TextWatcher.
     */
    EditText        mUserNameNEmail_ev, mPW_ev;
    Button          signinBtn;
    Context         mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);

        // setToolbar runs after setContentView because it looks up toolbar views inside the
        // inflated layout, which do not exist before it.
        setToolbar();

        mUserNameNEmail_ev = (EditText) findViewById(R.id.username_ev);
        mPW_ev = (EditText) findViewById(R.id.pw_ev);

        mUserNameNEmail_ev.addTextChangedListener(this);
        mPW_ev.addTextChangedListener(this);

        TextView forgotPW_tv = (TextView) findViewById(R.id.forgotpw_tv);
        signinBtn = (Button) findViewById(R.id.signinBtn);

        TextView newAccount_tv = (TextView) findViewById(R.id.signup_tv);
        LinearLayout facebookBtn_ly = (LinearLayout) findViewById(R.id.facebook_loginBtn);

        // mCenterProgressBar is not declared in this class, so it comes from BMActivity; this
        // layout supplies the view for it.
        mCenterProgressBar = (ProgressBar) findViewById(R.id.center_progressbar);

        forgotPW_tv.setOnClickListener(this);
        newAccount_tv.setOnClickListener(this);
        facebookBtn_ly.setOnClickListener(this);
        signinBtn.setOnClickListener(this);
        // Starts disabled because both boxes start empty. afterTextChanged is the only place that
        // turns it back on.
        signinBtn.setEnabled(false);

    }

    public void setToolbar()

    {
        TextView center_title_tv = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton left_btn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton right_btn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        center_title_tv.setText(R.string.SIGN_IN_2);

        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.cancel);
        left_btn.setOnClickListener(this);

        // INVISIBLE hides the right button but still leaves its space in the toolbar layout.
        right_btn.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume()

    {
        super.onResume();
        // Asks the window to show the soft keyboard each time the screen resumes, so the user can
        // type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult() requestCode:" + requestCode);
    }

    @Override
    public void onClick(View view)

    {

        switch (view.getId()) {

            case R.id.toolbar_left_btn:
                finish();
                break;

            case R.id.forgotpw_tv:
                break;

            case R.id.signup_tv:
                Intent signupInten = new Intent(this, BMSignUpActivity.class);
                // Request code 21 marks the sign-up screen. onActivityResult here only logs the
                // code, so nothing that screen returns changes this one.
                startActivityForResult(signupInten, 21);
                break;

            case R.id.signinBtn:
                // The strings are read at click time and copied into the task, so later edits to
                // the boxes do not affect a sign-in that is already running.
                ProfileAsyncTask signInAsyncTask = new com.dradeno.groovo.ui.BMSignInActivity.ProfileAsyncTask(mUserNameNEmail_ev.getText().toString(), mPW_ev.getText().toString());
                signInAsyncTask.execute();
                hideKeyboard();
                break;

            case R.id.facebook_loginBtn:
                Intent facebook_intent = new Intent(BMSignInActivity.this, BMSocialLoginActivity.class);
                // Social type 11 is the value BMSocialLoginActivity uses to start its Facebook
                // login. 26 is the request code its result returns with.
                facebook_intent.putExtra(BMUIUtils.KEY_EXTRA_SOCIALTYPE, 11);
                startActivityForResult(facebook_intent, 26);

                break;

            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)

    {
        // Which box changed is worked out from focus rather than from the Editable. When nothing
        // has focus, or focus is on another view, the button keeps its current state.
        View focus = getCurrentFocus();
        if (null != focus) {
            switch (focus.getId()) {
                case R.id.pw_ev:
                    // Both cases apply the same rule. For example, "john_doe" with "abcd" enables
                    // the button if the name's length fits the BMUIUtils limits, while a password
                    // of "abc" disables it whatever the first box holds.
                    if (isValidPassword(mPW_ev.getText().toString())
                            && (isValidUserName(mUserNameNEmail_ev.getText().toString()) || isValidEmail(mUserNameNEmail_ev.getText().toString()))) {

                        signinBtn.setEnabled(true);
                    }
                    else {
                        signinBtn.setEnabled(false);
                    }
                    break;
                case R.id.username_ev:
                    if (isValidPassword(mPW_ev.getText().toString())
                            && (isValidUserName(mUserNameNEmail_ev.getText().toString()) || isValidEmail(mUserNameNEmail_ev.getText().toString()))) {

                        signinBtn.setEnabled(true);
                    }
                    else {
                        signinBtn.setEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Rejects null, any space, and any length outside
     * BMUIUtils.MIN_USER_NAME_LEN..MAX_USER_NAME_LEN. The regex then allows only ASCII letters,
     * digits, dot, underscore and hyphen, so "a.b-c" passes (if its length fits) and "a@b" fails.
     */
    public static final boolean isValidUserName(String target)
    {
        if (null == target) {
            return false;
        }

        if (target.length() < BMUIUtils.MIN_USER_NAME_LEN || target.length() > BMUIUtils.MAX_USER_NAME_LEN ||
                target.indexOf(" ")!=-1) {
            return false;
        }

            // [a-zA-Z0-9._-]
            // 영어대소문자, 0-9, 언더바, 하이픈, 點
        final String expression = "^[a-zA-Z0-9._-]+$";
        return target.matches(expression);
    }

    public static final boolean isValidEmail(String target)

    {
        if (null == target) {
            return false;
        }
        else {
            // Delegates to Android's Patterns.EMAIL_ADDRESS. matches() requires the whole string
            // to be an address, not just a part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final boolean isValidPassword(String target)

    {
        if (null == target) {
            return false;
        }
        else {
            // Only length is checked: "abcd" passes, "abc" fails, and any characters are allowed.
            return (target.length() >= 4);
        }
    }

    public void showAlertFailMessage(String errorMessage)

    {
        BMUIUtils.errorMessagePopup(BMSignInActivity.this, errorMessage);
    }

    /**
     * A non-static inner class, so it can call the activity's progress, popup and finish methods.
     * An AsyncTask instance can execute only once, which is why onClick builds a new one on each
     * click.
     */
    private class ProfileAsyncTask extends AsyncTask<Void, Void, BMProfile>

    {

        String mNameNEmail;
        String mPwd;

        public ProfileAsyncTask(String name_email, String pwd)

        {
            mNameNEmail = name_email;
            mPwd = pwd;
        }

        @Override
        protected void onPreExecute()

        {

            showProgressBar();
        }

        @Override
        protected BMProfile doInBackground(Void... params)

        {

            BMProfile bmProfile = null;

            // Runs on AsyncTask's worker thread. onPostExecute treats a null from signIn as a
            // failed sign-in.
            bmProfile = BMDradenoManager.getInstance().signIn(mNameNEmail, mPwd);
            return bmProfile;
        }

        @Override
        protected void onPostExecute(BMProfile bmProfile)

        {
            hideProgressBar();

            // On failure the screen stays open with the INVALID_ID_OR message so the user can edit
            // and retry. On success the activity just closes without setting a result.
            if (null==bmProfile) {
                Log.e(TAG, "ERROR signin bmProfile null ");

                String errorMessage = getApplicationContext().getResources().getString(R.string.INVALID_ID_OR);

                showAlertFailMessage(errorMessage);

                return;
            }

            Log.d("ProfileAsyncTask ", " signin:: " + bmProfile.name);

            finish();
        }
    }
}
