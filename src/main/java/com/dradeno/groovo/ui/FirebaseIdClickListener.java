/*
 * Handles taps on the settings screen's Firebase id row. It fetches the Firebase instance id
 * asynchronously, logs it, and shows it in a popup whose OK button copies the id to the clipboard.
 */
package com.dradeno.groovo.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;
import com.dradeno.groovo.utils.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

class FirebaseIdClickListener implements View.OnClickListener {
    final BMSettingsActivity settingsActivity;

    FirebaseIdClickListener(BMSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the exception is logged and no popup appears.
                        if (!task.isSuccessful()) {
                            Log.w(BMSettingsActivity.TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get the instance ID

                        String id = task.getResult().getId();
                        String msg = "id  : " + id;

                        Log.d(BMSettingsActivity.TAG, msg);

                        BMDefaultPopupListener.DefaultPopupListener listener = new BMDefaultPopupListener.DefaultPopupListener() {
                            @Override
                            public void onOkPopupButtonClickListener() {
                                ClipboardManager clipboard = (ClipboardManager) settingsActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Only the bare id is copied, without the "id  : " prefix shown in
                                // the message.
                                ClipData clip = ClipData.newPlainText("clipboard firebase id", id);
                                clipboard.setPrimaryClip(clip);
                            }

                            @Override
                            public void onCancelPopupButtonClickListener() {
                            }
                        };
                        // The popup uses the activity's mContext, which BMSettingsActivity sets in
                        // onCreate before attaching this listener; the cancel callback does
                        // nothing.
                        BMUIUtils.defaultMessagePopup(settingsActivity.mContext, msg, listener);
                    }
                });
    }
}
