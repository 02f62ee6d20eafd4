/*
 * Answers the discard popup from onBackPressed. OK closes the editor with RESULT_OK and drops the
 * unsaved edit, and cancel leaves the user in the editor.
 */
package com.dradeno.groovo.ui;

import android.app.Activity;

import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;

class PopupCallback implements BMDefaultPopupListener.DefaultPopupListener {
    final BMEffectActivity activity;

    PopupCallback(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void onOkPopupButtonClickListener() {

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onCancelPopupButtonClickListener() {

    }
}
