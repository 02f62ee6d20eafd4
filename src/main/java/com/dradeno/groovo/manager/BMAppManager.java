package com.dradeno.groovo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.editor.AppUtil;
import com.dradeno.groovo.utils.BMConstant;
import com.dradeno.groovo.utils.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * App state and preferences: the signed-in profile (stored by BMDradenoManager), sign-out, flags
 * and tutorials, the paywall time stamp, the watermark file, and Firebase access.
 */
public class BMAppManager {
    private static final String TAG = "BMAppManager";

    // Remote config key and the value of it that opens the album variant of the home screen.
    public static final String FIREBASE_REMOTE_CONFIG_KEY = "main_type";
    public static final String album = "album";

    private static final String KEY_SUBS_TIME_STAMP = "subsTimeStamp";
    private static final String WATERMARK_ASSET = "watermark.png";

    private static BMAppManager mInstance;

    private Context mContext;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    // App-wide mute for feed videos, kept for this process only.
    private boolean mMuteFlag = false;

    public static synchronized BMAppManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BMAppManager();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public static BMAppManager getInstance() {
        return mInstance;
    }

    private BMAppManager() {
    }

    private SharedPreferences getAppPref() {
        return mContext.getSharedPreferences(BMConstant.NAME_PREF_APP, Context.MODE_PRIVATE);
    }

    private SharedPreferences getDradenoPref() {
        return mContext.getSharedPreferences(BMConstant.NAME_PREF_DRADENO, Context.MODE_PRIVATE);
    }

    // Account
    /**
     * The signed-in user's profile, read from the JSON BMDradenoManager stores; null when signed
     * out.
     */
    public BMProfile getProfile() {
        String json = getDradenoPref().getString(BMConstant.KEY_PROFILE, null);
        if (json == null) return null;
        return BMProfile.create(json);
    }

    /**
     * Forgets the session token and profile, then tells "notiKeySignOut".
     */
    public void signOut() {
        getDradenoPref().edit()
                .remove(BMConstant.KEY_TOKEN)
                .remove(BMConstant.KEY_PROFILE)
                .apply();
        Log.d(TAG, "signed out.");
        BMNotificationManager.getInstance().notify(BMConstant.NOTI_KEY_SIGNOUT, null);
    }

    // Flags
    public boolean getMuteFlag() {
        return mMuteFlag;
    }

    public void setMuteFlag(boolean mute) {
        mMuteFlag = mute;
    }

    public boolean getPermissionNaverAskAgainFlag() {
        return getAppPref().getBoolean(BMConstant.KEY_PERMISSION_NAVER_ASK_AGAIN_FLAG, false);
    }

    public void setPermissionNaverAskAgainFlag(boolean flag) {
        getAppPref().edit().putBoolean(BMConstant.KEY_PERMISSION_NAVER_ASK_AGAIN_FLAG, flag).apply();
    }

    public boolean isAppInitSeen() {
        return getAppPref().getBoolean(BMConstant.KEY_APP_INIT_SEEN, false);
    }

    public void setAppInitSeen(boolean seen) {
        getAppPref().edit().putBoolean(BMConstant.KEY_APP_INIT_SEEN, seen).apply();
    }

    // Tutorials
    public boolean isSeenProfilTutorial() {
        return getAppPref().getBoolean(BMConstant.KEY_IS_SEEN_PROFILE_TUTO, false);
    }

    public void setSeenProfileTutorial(boolean seen) {
        getAppPref().edit().putBoolean(BMConstant.KEY_IS_SEEN_PROFILE_TUTO, seen).apply();
    }

    public void setNotiListTutorial(boolean seen) {
        getAppPref().edit().putBoolean(BMConstant.KEY_IS_NOTI_TUTO, seen).apply();
    }

    // Purchase
    /**
     * Time (ms) of the first paywall visit; -1 until set.
     */
    public Long getSubsTimeStamp() {
        return getAppPref().getLong(KEY_SUBS_TIME_STAMP, -1);
    }

    public void setSubsTimeStamp(Long timeStamp) {
        getAppPref().edit().putLong(KEY_SUBS_TIME_STAMP, timeStamp).apply();
    }

    // Editor
    /**
     * Copies the watermark image from assets into the files folder (once) and returns its path.
     */
    public String watermarkAssetFiles(Context context) {
        String destPath = context.getFilesDir().getAbsolutePath() + "/";
        AppUtil.copyFileFromAsset(context, WATERMARK_ASSET, destPath);
        return destPath + WATERMARK_ASSET;
    }

    public void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    // Firebase
    /**
     * Fetches the Firebase instance token and logs it. Without an initialised Firebase app the
     * error is logged and nothing else happens.
     */
    public static void getFirebaseToken(Activity activity) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(activity, new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }
                            Log.d(TAG, "firebase token: " + task.getResult().getToken());
                        }
                    });
        } catch (IllegalStateException e) {
            Log.w(TAG, "firebase is not available", e);
        }
    }

    public static FirebaseRemoteConfig getFirebaseRemoteConfig(Context context) {
        return FirebaseRemoteConfig.getInstance();
    }
}
