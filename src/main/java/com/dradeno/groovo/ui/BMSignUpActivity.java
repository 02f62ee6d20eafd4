/*
 * Shows a sign-up form with user name, e-mail and password, and registers the account through
 * BMDradenoManager.signUp. The three edit texts share this activity as their TextWatcher.
 * afterTextChanged works out the edited box from the current focus, shows a user-name character
 * error, and enables save only while all three fields pass isValidUserName, isValidEmail and
 * isValidPassword. The e-mail box reports its own error when it loses focus. Save re-checks the
 * fields and runs a ProfileAsyncTask held in mProfileAsynchTask, so onDestroy can cancel it and a
 * retry from the error alert can replace it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

public class BMSignUpActivity extends BMActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "BMSignUpActivity";
    EditText        mUserName_ev;
    EditText        mEmail_ev;
    EditText        mPW_ev;
    Button          saveBtn;
    Context         mContext;


    /**
     * Error labels under each box. They start GONE; the user-name and e-mail labels are later
     * switched between INVISIBLE and VISIBLE.
     */
    TextView        mUserNameError_tv;
    TextView        mEmailError_tv;
    TextView        mPWError_tv;

    RelativeLayout  mSignupRoot_ly;

    /**
     * Holds the latest sign-up task, including one started by a retry, so onDestroy cancels
     * whichever task is current.
     */
    ProfileAsyncTask mProfileAsynchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mSignupRoot_ly = (RelativeLayout) findViewById(R.id.signup_root_layout);

        setToolbar();

        mUserName_ev = (EditText) findViewById(R.id.username_ev);
        mEmail_ev = (EditText) findViewById(R.id.email_ev);
        mPW_ev = (EditText) findViewById(R.id.pw_ev);

        mUserName_ev.addTextChangedListener(this);
        mEmail_ev.addTextChangedListener(this);
        mPW_ev.addTextChangedListener(this);

        // The listener reads mEmailError_tv, which is only assigned further down in onCreate. That
        // field must be set before any focus change reaches this listener.
        mEmail_ev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    mEmailError_tv.setVisibility(View.INVISIBLE);
                }
                else {
                    // focus lost
                    String input_email = mEmail_ev.getText().toString();
                    // On focus loss an empty box shows no error. Only non-empty text that fails
                    // the e-mail pattern, such as "abc@", shows THIS_EMAIL_IS_3.
                    if (null == input_email || 0==input_email.length() || checkEmailPatterns(input_email)) {
                        mEmailError_tv.setVisibility(View.INVISIBLE);
                    } else {
                        mEmailError_tv.setText(getResources().getString(R.string.THIS_EMAIL_IS_3));
                        mEmailError_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        mUserNameError_tv = (TextView) findViewById(R.id.username_error_tv);
        mEmailError_tv = (TextView) findViewById(R.id.email_error_tv);
        mPWError_tv = (TextView) findViewById(R.id.pw_error_tv);

        // GONE at start so the labels take no space before the user types. Later they are only
        // switched to INVISIBLE, which keeps their space.
        mUserNameError_tv.setVisibility(View.GONE);
        mEmailError_tv.setVisibility(View.GONE);
        mPWError_tv.setVisibility(View.GONE);

        saveBtn = (Button) findViewById(R.id.su_saveBtn);
        LinearLayout signin_ly = (LinearLayout) findViewById(R.id.login_ly);
        LinearLayout facebookBtn_ly = (LinearLayout) findViewById(R.id.facebook_loginBtn);

        mCenterProgressBar = (ProgressBar) findViewById(R.id.center_progressbar);

        // Disabled until afterTextChanged finds all three fields valid.
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(this);
        signin_ly.setOnClickListener(this);
        facebookBtn_ly.setOnClickListener(this);

    }

    public void setToolbar()

    {
        TextView center_title_tv = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton left_btn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton right_btn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        center_title_tv.setText(R.string.SIGN_UP);

        left_btn.setVisibility(View.VISIBLE);
        left_btn.setBackgroundResource(R.drawable.cancel);
        left_btn.setOnClickListener(this);

        right_btn.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume()

    {
        super.onResume();
        // Asks the window to show the soft keyboard each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onDestroy()

    {
        super.onDestroy();

        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. The destroyed
        // activity is therefore neither finished again nor shown an alert.
        if (mProfileAsynchTask != null) {
            mProfileAsynchTask.cancel(true);
        }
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

            case R.id.su_saveBtn:
                Log.i(TAG, "save button click");

                hideKeyboard();

                // Re-checks all three fields even though the button is only enabled when they
                // pass. A failure shows a short toast and starts no task.
                if (!isValidUserName(mUserName_ev.getText().toString())
                        || !isValidEmail(mEmail_ev.getText().toString())
                        || !isValidPassword(mPW_ev.getText().toString())) {

                    String errorMessage = "input  Error ";
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes the activity as the context the task later uses for its error alert. The
                // three strings are copied at click time.
                mProfileAsynchTask = new ProfileAsyncTask( this, mUserName_ev.getText().toString(), mEmail_ev.getText().toString(), mPW_ev.getText().toString());
                mProfileAsynchTask.execute();

                break;

            case R.id.login_ly:
                Log.i(TAG, "signin button click");

                Intent signin_intent = new Intent(BMSignUpActivity.this, BMSignInActivity.class);
                // Request code 22 opens the sign-in screen on top of this one; onActivityResult
                // here only logs it.
                startActivityForResult(signin_intent, 22);

                break;

            case R.id.facebook_loginBtn:
                Log.i(TAG, "facebook button click");

                Intent facebook_intent = new Intent(BMSignUpActivity.this, BMSocialLoginActivity.class);
                // Social type 11 makes BMSocialLoginActivity start its Facebook login.
                facebook_intent.putExtra(BMUIUtils.KEY_EXTRA_SOCIALTYPE, 11);

                startActivityForResult(facebook_intent, 26);

            // The Facebook case has no break and falls into default, which only breaks, so the
            // effect is the same as a break.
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
        // The edited box is taken from focus. With no focused view the change is logged and
        // ignored, leaving the button and labels as they were.
        View focused_view = getCurrentFocus();

        if (null==focused_view) {
            Log.w(TAG, "error: get current focus is null bypass ");
            return;
        }

        switch (focused_view.getId()) {
            case R.id.username_ev:
                String name = mUserName_ev.getText().toString();

                // An empty name hides the label; without the length check it would show, because
                // checkSpecialCharacters("") is false (the regex needs at least one character). "a
                // b" or "a#b" shows THIS_USERNAME_CONTAINS.
                if (null == name || 0 == name.length() || checkSpecialCharacters(name)) {
                    mUserNameError_tv.setVisibility(View.INVISIBLE);
                } else {
                    mUserNameError_tv.setText(getResources().getString(R.string.THIS_USERNAME_CONTAINS));
                    mUserNameError_tv.setVisibility(View.VISIBLE);
                }

                // Length limits apply only through isValidUserName here. A name made of allowed
                // characters but outside the BMUIUtils limits shows no label, yet still keeps save
                // disabled.
                if (isValidUserName(name)) {
                    if (isValidEmail(mEmail_ev.getText().toString()) && isValidPassword(mPW_ev.getText().toString())) {
                        saveBtn.setEnabled(true);
                    } else {
                        saveBtn.setEnabled(false);
                    }
                } else {
                    saveBtn.setEnabled(false);
                }

                break;

            case R.id.email_ev:
                // The e-mail label is not updated here; only the focus listener set in onCreate
                // changes it.
                if (isValidEmail(mEmail_ev.getText().toString())) {
                    if (isValidUserName(mUserName_ev.getText().toString()) && isValidPassword(mPW_ev.getText().toString())) {
                        saveBtn.setEnabled(true);
                    } else {
                        saveBtn.setEnabled(false);
                    }
                } else {
                    saveBtn.setEnabled(false);
                }
                break;

            case R.id.pw_ev:
                String pw = mPW_ev.getText().toString();
                if (isValidPassword(mPW_ev.getText().toString())) {
                    if (isValidUserName(mUserName_ev.getText().toString()) && isValidEmail(mEmail_ev.getText().toString())) {
                        saveBtn.setEnabled(true);
                    } else {
                        saveBtn.setEnabled(false);
                    }
                } else {
                    saveBtn.setEnabled(false);
                }
                break;
        }
    }


    public void setCheckEditTextVisibility(View[] viewArraay, int isShow)

    {
        BMUIUtils.setViewVisibility(viewArraay, isShow);
    }

    /**
     * target must be non-null, since indexOf on null throws. Any space returns false; otherwise
     * the same character regex as isValidUserName applies, without its length limits.
     */
    public static boolean checkSpecialCharacters(String target)
    {
        if (target.indexOf(" ") == -1) {
            String expression = "^[a-zA-Z0-9._-]+$";
            return target.matches(expression);
        }
        // 공백과 특수문자가 있는경우 false를 반환
        else {
            return false;
        }
    }

    /**
     * Expects non-null input; unlike isValidEmail it has no null check.
     */
    public static boolean checkEmailPatterns(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The same 4-character rule as isValidPassword, but without the null check.
     */
    public static boolean checkPWLen(String target) {
        return (target.length() >= 4);
    }

    /**
     * Same rule as BMSignInActivity.isValidUserName. Null, a space, or a length outside
     * BMUIUtils.MIN_USER_NAME_LEN..MAX_USER_NAME_LEN fails; after that, only ASCII letters,
     * digits, dot, underscore and hyphen are allowed.
     */
    public static boolean isValidUserName(String target)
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
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final boolean isValidPassword(String target)

    {
        if (null == target) {
            return false;
        }
        else {
            // Four or more characters of any kind pass, e.g. "1234"; "123" fails.
            return (target.length() >= 4);
        }
    }


    /**
     * A non-static inner class, so it can drive the activity's progress bar, finish the activity
     * and reassign mProfileAsynchTask on retry. The BMResult it returns carries success or failure
     * and can show its own alert.
     */
    private class ProfileAsyncTask extends AsyncTask<Void, Void, BMResult<BMProfile>>

    {
        String mName;
        String mEmail;
        String mPwd;
        private Context mContext = null;
        private int mResult = 0;


        /**
         * constructor
         *
         * @param context
         */
        public ProfileAsyncTask(Context context)
        {
            // This constructor sets only the context; mName, mEmail and mPwd stay null.
            mContext = context;
        }


        public ProfileAsyncTask(Context context, String name, String email, String pwd)

        {
            mContext = context;
            mName = name;
            mEmail = email;
            mPwd = pwd;
        }

        @Override
        protected void onPreExecute()

        {
            showProgressBar();
        }

        @Override
        protected BMResult<BMProfile> doInBackground(Void... params)

        {

            BMResult<BMProfile> result = null;

            // Runs on the worker thread and passes the strings to signUp in name, e-mail, password
            // order.
            result = BMDradenoManager.getInstance().signUp(mName, mEmail, mPwd);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<BMProfile> result)

        {
            Log.d(TAG, "post " + isCancelled());

            // Returns before hideProgressBar, so a cancelled task does not touch the activity.
            if (isCancelled()) {
                return;
            }

            hideProgressBar();

            // On success the screen closes without setting a result. On failure it stays open and
            // the alert gets a retry handler.
            if (result.isSuccess()) {
                finish();
            } else {
                result.showAlertWithErrorMessage(mContext, new BMResult.RetryHandler() {
                    @Override
                    public void retry()

                    {
                        Log.d(TAG, "retry. ");

                        // A new task is needed because an AsyncTask instance executes only once.
                        // Storing it lets onDestroy cancel the retry. It resends the same
                        // credentials, not the boxes' current contents.
                        mProfileAsynchTask = new ProfileAsyncTask(mContext, mName, mEmail, mPwd);
                        mProfileAsynchTask.execute();
                    }
                });
            }
        }
    }
}
