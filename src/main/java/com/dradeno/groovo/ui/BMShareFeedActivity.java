/*
 * A bottom-sheet screen that takes one video from the intent and offers to save it to the album or
 * hand it to other apps. Every share path first calls the two-argument saveToAlbum, which exports
 * through BMGroovoVideoManager and, only on success, runs a callback that reads the video's
 * exported URI and launches a send intent. The isShowing flag is set by disableTouch on each
 * button press and cleared by enableTouch on resume, on activity results and when a save ends.
 * While it is set, it blocks further presses, back and outside-touch closing. Storage permission
 * is checked at creation.
 */
package com.dradeno.groovo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class BMShareFeedActivity extends BMActivity implements View.OnClickListener {
    private static final String  TAG = BMShareFeedActivity.class.getSimpleName();

    /**
     * Request codes for share launches. A result under any of them does nothing beyond the
     * enableTouch call at the top of onActivityResult.
     */
    private static final int ACTIVITY_REQ_INSTAGRAM = 6500;
    private static final int ACTIVITY_REQ_FACEBOOK = 6501;
    private static final int ACTIVITY_REQ_FBMEESSENGER = 6502;
    private static final int ACTIVITY_REQ_OTHERS = 6503;

    /**
     * Video read from KEY_EXTRA_SHARE_FEED_DATA and passed to whichever action is pressed. The
     * share callbacks read its mExportedUri once the save has succeeded.
     */
    BMGroovoVideo mGroovoVideo;

    /**
     * Set to null in onDestroy, so the success toast is skipped if the screen is destroyed before
     * the export reports back.
     */
    Context mContext;

    /**
     * Container of the share buttons. A press outside its hit rect closes the screen when nothing
     * is running.
     */
    RelativeLayout profileShareBtnlayout;

    /**
     * True from a button press until enableTouch runs. While true, clicks, back presses and
     * outside touches are ignored.
     */
    private boolean isShowing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_feed);
        mGroovoVideo = getIntent().getParcelableExtra("KEY_EXTRA_SHARE_FEED_DATA");
        mContext = this;
        mCenterProgressBar = findViewById(R.id.center_progressbar);
        profileShareBtnlayout = findViewById(R.id.profileShareBtnlayout);

        ImageView saveButton = findViewById(R.id.saveButton);
        ImageView instaButton = findViewById(R.id.instaButton);
        ImageView facebookButton = findViewById(R.id.facebookButton);
        ImageView messageButton = findViewById(R.id.messageButton);
        ImageView moreButton = findViewById(R.id.moreButton);

        saveButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // STATE_PERMISSION_ALLOW: storage permission granted, STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN:
        // show the storage permission popup
        int checkManifestVal = BMUIUtils.checkExternalStoragePermission(this);
        // Any other value asks for both storage permissions, and the answer comes back in
        // onRequestPermissionsResult.
        if (checkManifestVal != BMUIUtils.STATE_PERMISSION_ALLOW) {
            if (checkManifestVal == BMUIUtils.STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN) {
                BMUIUtils.permissionStoragePopup(this);
            } else {
                String[] permissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                ActivityCompat.requestPermissions(this, permissionList,
                        BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * A down-press outside the button area finishes the activity only when no save or share is in
     * flight. The event is still passed to super either way, so views inside get it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect outRect = new Rect();
            profileShareBtnlayout.getHitRect(outRect);

            if (!isShowing) {
                boolean isTouchBtn = outRect.contains((int) ev.getX(), (int) ev.getY());
                if (!isTouchBtn) {
                    Log.v(TAG, "onTouch() finish!!! : ");
                    finish();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Opens a single-image picker. The result comes back under request code 1, which
     * onActivityResult has no case for, so returning only re-enables touch.
     */
    public void openGallery(int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        photoPickerIntent.setType("image/*");

        startActivityForResult(photoPickerIntent, 1);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int [] grantResults) {
        // The never-ask-again flag is set whatever the user chose. The sheet stays open only when
        // the check returns STATE_PERMISSION_ALLOW or STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN.
        if (requestCode == BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            BMAppManager.getInstance().setPermissionNaverAskAgainFlag(true);
            int checkManifestVal = BMUIUtils.checkExternalStoragePermission(this);
            if (checkManifestVal != BMUIUtils.STATE_PERMISSION_ALLOW &&
                    checkManifestVal != BMUIUtils.STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // enableTouch runs for every result before the switch, so returning from a share chooser
        // unlocks the buttons whatever the other app did.
        Log.w(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        enableTouch();

        switch (requestCode) {
            case ACTIVITY_REQ_INSTAGRAM:
            case ACTIVITY_REQ_FACEBOOK:
            case ACTIVITY_REQ_FBMEESSENGER:
            case ACTIVITY_REQ_OTHERS:
                break;

            // This closes the sheet unless storage permission now reads as granted.
            case BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                int checkManifestVal = BMUIUtils.checkExternalStoragePermission(this);
                if (checkManifestVal != BMUIUtils.STATE_PERMISSION_ALLOW) {
                    finish();
                }
            }
                break;
        }
    }


    /**
     * Also unlocks on return. Together with onActivityResult, this clears isShowing after an app
     * launched with plain startActivity hands control back.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableTouch();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Zero for both animations removes the transition when this screen pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a save or share is running, so the screen cannot be closed this
        // way mid-export.
        if (!isShowing) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    public void onClick(View v) {
        // A second press during an operation is dropped. The first press locks the buttons before
        // dispatching, so only one action runs at a time.
        if (isShowing) {
            return;
        }
        disableTouch();

        Log.d(TAG, "onClick() :" + v.getId());
        switch (v.getId()) {
            case R.id.saveButton:
                saveToAlbum(mGroovoVideo);
                break;

            case R.id.instaButton:
                shareInstagram(mGroovoVideo);
                break;

            case R.id.facebookButton:
                shareToFacebookMessenger(mGroovoVideo);
                break;

            case R.id.messageButton:
                shareToMessage(mGroovoVideo);
                break;

            case R.id.moreButton:
                shareOthers(mGroovoVideo);
                break;
        }
    }

    /**
     * Clears the lock and re-enables the button row. The null check covers a layout with no
     * MENU_BTNS_LAYOUT, in which case only the flag changes.
     */
    private void enableTouch() {
        isShowing = false;
        LinearLayout btns_layout = findViewById(R.id.MENU_BTNS_LAYOUT);
        if(btns_layout != null) {
            btns_layout.setEnabled(true);
            btns_layout.setClickable(true);
        }
    }

    /**
     * Sets the lock that onClick, onBackPressed and dispatchTouchEvent check, and disables the
     * button row if it exists.
     */
    private void disableTouch() {
        isShowing = true;
        LinearLayout btns_layout = findViewById(R.id.MENU_BTNS_LAYOUT);
        if (btns_layout != null) {
            btns_layout.setEnabled(false);
            btns_layout.setClickable(false);
        }
    }


    /**
     * Save-only path. On success and on failure alike, the listener switches to the UI thread with
     * runOnUiThread, hides the progress bar, shows a toast (the saved message or the failure
     * cause) and unlocks touch. An exception inside that block is logged rather than thrown, and
     * then the unlock is skipped.
     */
    public void saveToAlbum(BMGroovoVideo myClipData) {
        Log.d(TAG, "feed id:" + myClipData.feed_id);

        showProgressBar();
        BMGroovoVideoManager.getInstance().saveToAlbum(myClipData, new BMGroovoVideoManager.BMSavingListener() {
            @Override
            public void setProgress(int i) {
                Log.d(TAG, "progress: " + i);
            }

            @Override
            public void compelted(String outputPath) {
                Log.d(TAG, "output: " + outputPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressBar();
                            // The mContext check skips the toast when onDestroy has already run.
                            if(mContext != null) Toast.makeText(mContext, R.string.YOUR_GROOVOS_BEEN, Toast.LENGTH_SHORT).show();
                            enableTouch();
                        } catch (Exception e) {
                            Log.w(TAG, "error " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void failed(String cause) {
                Log.d(TAG, "failed: " + cause);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressBar();
                            Toast.makeText(mContext, cause, Toast.LENGTH_SHORT).show();
                            enableTouch();
                        } catch (Exception e) {
                            Log.w(TAG, "error : " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Save step shared by the share paths. Success hides the progress bar and runs the given
     * runnable on the UI thread, but leaves touch locked so the share launch can proceed first.
     * Failure hides the bar and unlocks touch. A null runnable is accepted and simply leaves touch
     * locked after a successful save.
     */
    public void saveToAlbum(BMGroovoVideo myClipData, final Runnable runnable) {
        Log.d(TAG, "feed id:" + myClipData.feed_id);

        showProgressBar();
        BMGroovoVideoManager.getInstance().saveToAlbum(myClipData, new BMGroovoVideoManager.BMSavingListener() {
            @Override
            public void setProgress(int i) {
                Log.d(TAG, "progress: " + i);
            }

            @Override
            public void compelted(String outputPath) {
                Log.d(TAG, "output: " + outputPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }

            @Override
            public void failed(String cause) {
                Log.d(TAG, "failed: " + cause);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        enableTouch();
                    }
                });
            }
        });
    }


    /**
     * Sends the exported video, with read permission granted on its URI, through a chooser limited
     * to the package set on the intent. The result returns under ACTIVITY_REQ_INSTAGRAM, which
     * unlocks touch.
     */
    private void shareInstagram(BMGroovoVideo myClipData) {
        Log.d(TAG, "");

        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                // Read inside the callback because the URI is used only after the save reports
                // success.
                Uri uri = myClipData.mExportedUri;

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("video/*");
                intent.setPackage("com.instagram.android");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                Log.d(TAG, "uri: " + uri.getPath());
                Log.d(TAG, "uri encoded.: " + uri.getEncodedPath());
                startActivityForResult(Intent.createChooser(intent, "Share to"), ACTIVITY_REQ_INSTAGRAM);
            }
        });
    }


    /**
     * Same send as shareInstagram but started with startActivity, so no result arrives and only
     * onResume unlocks touch on return.
     */
    private void shareInstagramStory(BMGroovoVideo myClipData) {
        Log.d(TAG, "");

        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                Uri uri = myClipData.mExportedUri;

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("video/*");
                intent.setPackage("com.instagram.android");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                Log.d(TAG, "uri: " + uri.getPath());
                Log.d(TAG, "uri encoded.: " + uri.getEncodedPath());
                startActivity(Intent.createChooser(intent, "Share to"));
            }
        });
    }


    /**
     * Builds a video share from the exported URI with the share library's ShareVideo and
     * ShareVideoContent builders, then shows its ShareDialog in automatic mode, using mContext as
     * the host activity.
     */
    public void shareToFacebook(final BMGroovoVideo myClipData) {
        Log.d(TAG, "called...");

        showProgressBar();
        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                Log.d(TAG, "share to facebook : " + myClipData.mExportedUri);

                Uri uri = myClipData.mExportedUri;

                ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
                ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
                new ShareDialog(((Activity)mContext)).show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });
    }


    /**
     * Sends the video directly to the package set on the intent when BMUtils.isAvailable accepts
     * that intent. Otherwise it opens the app's store listing with ACTION_VIEW. No chooser is
     * shown and no result is awaited, so touch unlocks in onResume.
     */
    public void shareToFacebookMessenger(BMGroovoVideo myClipData) {
        showProgressBar();
        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                Log.d(TAG, "share to facebook : " + myClipData.mExportedUri);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.facebook.orca");

                Uri uri = myClipData.mExportedUri;
                Log.d(TAG, "uri: " + uri.getPath());
                Log.d(TAG, "uri encoded.: " + uri.getEncodedPath());
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                if (BMUtils.isAvailable(getApplicationContext(), intent)) {
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
                    startActivity(intent2);
                }
            }
        });
    }


    /**
     * Only saves the video and hides the progress bar. No share intent is sent, so touch is
     * re-enabled as soon as the save completes.
     */
    private void shareToMessage(BMGroovoVideo myClipData) {
        showProgressBar();
        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                enableTouch();
            }
        });
    }


    private void shareOthers(BMGroovoVideo myClipData) {
        showProgressBar();
        saveToAlbum(myClipData, new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                Uri exportedUri = myClipData.mExportedUri;
                Log.d(TAG, "uri: " + exportedUri.getPath());
                Log.d(TAG, "uri encoded.: " + exportedUri.getEncodedPath());
                intent.putExtra(Intent.EXTRA_STREAM, exportedUri);
                startActivityForResult(Intent.createChooser(intent, "Share to"), ACTIVITY_REQ_OTHERS);
            }
        });
    }


    /**
     * Builds the same chooser as shareOthers but skips the save and sends whatever mExportedUri
     * already holds. The return value of getExternalVideoPath is not used.
     */
    private void makeIntentAndRun(BMGroovoVideo ClipData_) {
        ClipData_.getExternalVideoPath();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        Uri exportedUri = ClipData_.mExportedUri;
        Log.d(TAG, "uri: " + exportedUri.getPath());
        Log.d(TAG, "uri encoded.: " + exportedUri.getEncodedPath());
        intent.putExtra(Intent.EXTRA_STREAM, exportedUri);
        startActivity(Intent.createChooser(intent, "Share to"));
    }


    /**
     * Tests installation by asking the package manager for the app's info. NameNotFoundException
     * means the app is not installed.
     */
    private boolean isInstalledInstagram() {
        PackageManager pm = getApplicationContext().getPackageManager();
        boolean isInstagramInstalled;
        try {
            pm.getApplicationInfo("com.instagram.android", 0);
            isInstagramInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstagramInstalled = false;
        }
        Log.d(TAG, "insta installed: " + isInstagramInstalled);
        return isInstagramInstalled;
    }
}
