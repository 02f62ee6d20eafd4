/*
 * Routes the app at startup. onCreate restores the saved-state marker into isOnSaved and requests
 * a Firebase token. Each onResume either opens BMInitActivity while the init screen has not been
 * seen, or fetches Firebase Remote Config. When the fetch completes it opens
 * BMMatchYourMoodActivity with a boolean "remoteType" extra and closes itself.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class BMMainActivity2 extends BMActivity implements View.OnClickListener, BMNotificationListner {
    static final String TAG = BMMainActivity2.class.getSimpleName();
    /**
     * Written into the saved-state bundle by both save overrides, so onCreate can tell a recreated
     * activity from a fresh launch.
     */
    final String KEY_SAVED = "key_saved";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SAVED, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Same marker for the persistable-state variant of the save callback.
        outState.putBoolean(KEY_SAVED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "called... bundle: " + savedInstanceState);
        super.onCreate(savedInstanceState);

        // On a fresh launch the bundle is null, so isOnSaved keeps the value it already had.
        if (savedInstanceState != null)
            isOnSaved = savedInstanceState.getBoolean(KEY_SAVED);

        Log.d(TAG, "called... onsaved: " + isOnSaved);
        // Firebase 에 토큰을 얻는다.
        BMAppManager.getFirebaseToken(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Passes this listener to the notification manager's removeNotification once the base
        // teardown is done.
        BMNotificationManager.getInstance().removeNotification(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume. BMInitActivity is started without finishing this
        // activity, so returning here runs the check again and only then moves on to the config
        // fetch.
        if (!BMAppManager.getInstance().isAppInitSeen())
        {
            Intent intent = new Intent(this, BMInitActivity.class);
            startActivity(intent);
        }
        else
        {
            firebacefetch();
        }
    }

    void firebacefetch()
    {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = BMAppManager.getFirebaseRemoteConfig(this);
        // The listener is registered with this activity, so the Tasks API drops it when the
        // activity stops and a late completion does not reach a stopped screen.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        if (task.isSuccessful()) {
                            // The result is true when newly fetched values were activated and
                            // false when the active values were already current.
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");

                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                        // Read whether or not the fetch succeeded, so a failed fetch falls back to
                        // the previously activated or default value for this key.
                        String remote = mFirebaseRemoteConfig.getString(BMAppManager.FIREBASE_REMOTE_CONFIG_KEY);
                        Intent intent = new Intent(BMMainActivity2.this, BMMatchYourMoodActivity.class);
                        // Only an exact match with BMAppManager.album gives remoteType true; any
                        // other value gives false.
                        if(remote.equals(BMAppManager.album))
                        {
                            intent.putExtra("remoteType",true);
                        }
                        else
                        {
                            intent.putExtra("remoteType",false);
                        }

                        startActivity(intent);
                        // Finishing here keeps Back from returning to this routing screen.
                        finish();
                    }
                });
    }
    @Override
    public void onClick(View v) {
    }


    /**
     * 노티피케이션 매니저에서 받은 노티.
     */
    @Override
    public void onNotified(String action, BMNotiMessage msg) {

    }

}
