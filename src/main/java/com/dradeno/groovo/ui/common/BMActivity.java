package com.dradeno.groovo.ui.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen that shows the centre spinner assigns mCenterProgressBar
 * from its layout before calling showProgressBar or hideProgressBar.
 */
public class BMActivity extends AppCompatActivity {

    protected ProgressBar mCenterProgressBar;

    /**
     * False for a fresh launch; a screen restored from saved state sets it from its bundle.
     */
    protected boolean isOnSaved = false;

    public void showProgressBar() {
        mCenterProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mCenterProgressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard of the view that has the focus. Nothing happens when no view has it.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
