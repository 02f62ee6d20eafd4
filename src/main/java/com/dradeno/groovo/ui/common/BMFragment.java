package com.dradeno.groovo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. A fragment that shows the centre spinner assigns
 * mCenterProgressBar from its view before calling showProgressBar or hideProgressBar.
 */
public class BMFragment extends Fragment {

    protected ProgressBar mCenterProgressBar;
    protected Context mContext;

    public void showProgressBar() {
        mCenterProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mCenterProgressBar.setVisibility(View.GONE);
    }

    /**
     * Closes the screen that hosts this fragment. A fragment no longer attached closes nothing.
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
