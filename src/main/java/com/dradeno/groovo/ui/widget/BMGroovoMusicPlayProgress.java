/*
 * Drives a circular playback progress indicator inside a given layout from a play status and a
 * position. The constructor looks up a determinate circle, a separate ready circle and a toggle
 * icon, then resets them. setStateUI shows or hides these views for each status, and on NONE and
 * STOP initProgressFlag restores the hidden, zeroed state. Positions are written straight to the
 * circle, whose max is 1000, so a position of 500 fills half of it.
 */
package com.dradeno.groovo.ui.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.dradeno.groovo.R;
import com.dradeno.groovo.media.BMMusicPlayManager;

public class BMGroovoMusicPlayProgress {
    private static final String TAG = BMGroovoMusicPlayProgress.class.getSimpleName();

    private View mLayout;
    private ProgressBar mReadyProgressCircle;
    private ProgressBar mProgressCircle;

    private ToggleButton mIconImage;

    public BMGroovoMusicPlayProgress(View view) {
        mLayout = view;
        mProgressCircle = (ProgressBar) mLayout.findViewById(R.id.progressbar_circle);
        mIconImage = (ToggleButton) mLayout.findViewById(R.id.progressIcon);
        mReadyProgressCircle = (ProgressBar) mLayout.findViewById(R.id.ready_progressbar_circle);

        mProgressCircle.setIndeterminate(false);
        initProgressFlag();
    }

    /**
     * Each branch sets the layout's visibility itself, so statuses can arrive in any order. READY
     * shows both circles but hides the icon; PLAYING and PAUSE hide the ready circle and differ
     * only in the icon's checked state.
     */
    public void setStateUI(BMMusicPlayManager.PLAY_STATUS currentSt, int position) {


        if (currentSt == BMMusicPlayManager.PLAY_STATUS.NONE)               //아무일도 하지 않고 있을때
        {

            mLayout.setVisibility(View.GONE);
            initProgressFlag();
        } else if (currentSt == BMMusicPlayManager.PLAY_STATUS.READY)     //ready Wait
        {
            mLayout.setVisibility(View.VISIBLE);
            mReadyProgressCircle.setVisibility(View.VISIBLE);
            mProgressCircle.setVisibility(View.VISIBLE);
            mIconImage.setVisibility(View.GONE);
        } else if (currentSt == BMMusicPlayManager.PLAY_STATUS.PLAYING)    //playing
        {
            mLayout.setVisibility(View.VISIBLE);
            mReadyProgressCircle.setVisibility(View.GONE);
            mProgressCircle.setVisibility(View.VISIBLE);
            mIconImage.setVisibility(View.VISIBLE);
            // PLAYING checks the toggle and PAUSE unchecks it. The position is not clamped here;
            // ProgressBar clamps it to 0..1000 itself.
            setPauseIcon(true);
            setProgress(position);

        } else if (currentSt == BMMusicPlayManager.PLAY_STATUS.PAUSE)     //Pause
        {
            mLayout.setVisibility(View.VISIBLE);
            mReadyProgressCircle.setVisibility(View.GONE);
            mProgressCircle.setVisibility(View.VISIBLE);
            mIconImage.setVisibility(View.VISIBLE);
            setPauseIcon(false);
            setProgress(position);
        } else if (currentSt == BMMusicPlayManager.PLAY_STATUS.STOP) {
            mLayout.setVisibility(View.GONE);
            initProgressFlag();

        }
    }


    private void setProgress(int position) {
        mProgressCircle.setProgress(position);
    }


    private void initProgressFlag() {
        // The max is set back to 1000 on every reset. The secondary progress is set to the full
        // max so the whole track is drawn behind the primary progress.
        mProgressCircle.setMax(1000);
        mProgressCircle.setProgress(0);
        mProgressCircle.setSecondaryProgress(mProgressCircle.getMax());
        mProgressCircle.setVisibility(View.GONE);
        mIconImage.setVisibility(View.GONE);
        // While hidden, the toggle is left checked, which is the same state PLAYING uses.
        setPauseIcon(true);

    }

    private void setPauseIcon(boolean bPause) {
        mIconImage.setChecked(bPause);
    }

}
