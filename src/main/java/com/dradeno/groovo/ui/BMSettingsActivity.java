/*
 * Builds the settings screen and wires the toolbar back button and each row, showing the
 * saved-videos row only when public videos exist. Row taps open BMMyProfileActivity or
 * BMSettingsWebViewActivity. The Firebase id row is handled by FirebaseIdClickListener, which
 * reads mContext from this activity. Log out asks for confirmation, signs out, and after a
 * one-second wait returns RESULT_CODE_SIGNOUT to the caller and finishes.
 */
package com.dradeno.groovo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

/**
 * Settings screen with rows for saved videos, privacy, terms of use, the Firebase id and log out.
 */
public class BMSettingsActivity extends BMActivity implements View.OnClickListener {

    static final String TAG = BMSettingsActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate; FirebaseIdClickListener passes it to its popup, so it must
     * be set before that row is attached.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mContext = this;
        setToolbar();

        RelativeLayout savedVideoLayout = findViewById(R.id.saved_videos_ly);
        RelativeLayout privacyLayout = findViewById(R.id.privacy_ly);
        RelativeLayout termsLayout = findViewById(R.id.terms_of_use_ly);
        RelativeLayout firebaseId = findViewById(R.id.firebace_inapp_id_ly);
        RelativeLayout logoutLayout = findViewById(R.id.log_out_ly);
        mCenterProgressBar = findViewById(R.id.center_progressbar);

        // Videos are loaded before they are read, so the visibility check below sees the freshly
        // loaded list.
        BMGroovoVideoManager.getInstance().loadPublicGroovoVideos();

        ArrayList<BMGroovoVideo> videos = BMGroovoVideoManager.getInstance().getPublicGroovoVideos();

        // The saved-videos row is visible only for a non-null, non-empty list; a null or empty
        // list hides it.
        if (videos != null && (videos == null || videos.size() > 0)) {
            savedVideoLayout.setVisibility(View.VISIBLE);
        } else {
            savedVideoLayout.setVisibility(View.GONE);
        }

        savedVideoLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // The Firebase id row gets its own listener, which holds a reference to this activity.
        firebaseId.setOnClickListener(new FirebaseIdClickListener(this));
    }

    public void setToolbar() {

        TextView textV = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton mLeftBtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton mRightBtn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        textV.setText(R.string.SETTINGS);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setBackgroundResource(R.drawable.back);
        // The back button shares onClick with the rows, where it just finishes the activity.
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar_left_btn: {
                BMSettingsActivity.this.finish();
                break;
            }
            case R.id.saved_videos_ly: {
                Intent intent = new Intent(BMSettingsActivity.this, BMMyProfileActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.privacy_ly: {
                Intent intent = new Intent(BMSettingsActivity.this, BMSettingsWebViewActivity.class);
                // Privacy and terms open the same web view screen; only the integer under
                // KEY_EXTRA_SETTINGS_WEBVIEW differs, 15 here and 14 for terms.
                intent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 15);
                startActivity(intent);
                break;
            }

            case R.id.terms_of_use_ly: {
                Intent intent = new Intent(BMSettingsActivity.this, BMSettingsWebViewActivity.class);
                intent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 14);
                startActivity(intent);
                break;
            }

            case R.id.log_out_ly: {
                logoutPopup();
                break;
            }
        }
    }


    public void logoutPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(BMMainApplication.getContext().getResources().getString(R.string.ARE_YOU_SURE_2));
        // Cancelable, so back or a tap outside closes the dialog like Cancel, without signing out.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(BMMainApplication.getContext().getResources().getString(R.string.LOG_OUT), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // The progress bar stays up while signOut runs and for one second more.
                showProgressBar();
                BMAppManager.getInstance().signOut();

                // The Handler is created here on the UI thread, so the delayed runnable runs on
                // that thread 1000 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();

                                BMAppManager.getInstance().setNotiListTutorial(false);

                                Log.d(TAG, "set result code...........");
                                // The result is set before finish so that a caller which started
                                // this screen for a result receives RESULT_CODE_SIGNOUT with an
                                // empty Intent.
                                setResult(BMUIUtils.RESULT_CODE_SIGNOUT, new Intent());
                                BMSettingsActivity.this.finish();
                            }
                        });
                    }
                }, 1000);
            }
        });

        alertDialogBuilder.setNegativeButton(BMMainApplication.getContext().getResources().getString(R.string.CANCEL_A), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
