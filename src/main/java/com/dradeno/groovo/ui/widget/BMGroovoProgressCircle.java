/*
 * Wraps a layout holding a circular progress, a horizontal bar, a percentage text and a toggle
 * icon, and shows some of them according to a view type fixed at construction. The download, roof
 * and upload types use the circle, and download also shows the text; the two bar types use the
 * bar. startProgress makes the layout visible and picks the views, setProgress and setMax route to
 * the matching widget, and stopProgress hides the layout and zeroes the progress through
 * initProgressFlag.
 */
package com.dradeno.groovo.ui.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradeno.groovo.R;

public class BMGroovoProgressCircle {
    public static int VIEW_TYPE_PROGRESS_DOWNLOAD = 0;
    public static int VIEW_TYPE_PROGRESS_ROOF = 1;
    public static int VIEW_TYPE_PROGRESS_UPLOAD = 3;
    public static int VIEW_TYPE_PROGRESS_BAR_DOWNLOAD = 4;
    public static int VIEW_TYPE_PROGRESS_BAR_VIDEO_PLAY = 5;

    private View mLayout;
    private ProgressBar mProgressCircle;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private ToggleButton mIconImage;
    /**
     * This default is always overwritten by the constructor's viewType.
     */
    private int mViewType = VIEW_TYPE_PROGRESS_DOWNLOAD;

    public BMGroovoProgressCircle(View view, int viewType) {
        mLayout = view;
        mViewType = viewType;

        mProgressCircle = (ProgressBar)mLayout.findViewById(R.id.progressbar_circle);
        mProgressBar = (ProgressBar)mLayout.findViewById(R.id.progressbar_bar);
        mTextView = (TextView)mLayout.findViewById(R.id.progressText);
        mIconImage = (ToggleButton)mLayout.findViewById(R.id.progressIcon);

        // Both widgets start at max 100 with zero progress and a full secondary progress, so the
        // whole track is drawn; the text starts at 0%.
        mProgressCircle.setMax(100);
        mProgressCircle.setProgress(0);
        mProgressCircle.setSecondaryProgress(mProgressCircle.getMax());
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(mProgressBar.getMax());
        mTextView.setText("0%");
    }

    public boolean isVisibleProgressBarCircle() {
        if(mProgressCircle == null)
            return false;

        return mProgressCircle.getVisibility() == View.VISIBLE;
    }

    /**
     * isIndetermin is applied only to the circle types; the bar types are always determinate. The
     * circle's own visibility is set only for upload and the bar types, so download and roof keep
     * whatever visibility the circle already has. A type matching no branch only makes the layout
     * visible.
     */
    public void startProgress(boolean isIndetermin) {
        mLayout.setVisibility(View.VISIBLE);

        if(mViewType == VIEW_TYPE_PROGRESS_DOWNLOAD) {                  // 아크출력
            mProgressCircle.setIndeterminate(isIndetermin);
            mTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mIconImage.setVisibility(View.GONE);
        }
        else if(mViewType == VIEW_TYPE_PROGRESS_ROOF) {

            mProgressCircle.setIndeterminate(isIndetermin);
            mProgressBar.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mIconImage.setVisibility(View.GONE);
        }
        else if(mViewType == VIEW_TYPE_PROGRESS_UPLOAD) {

            mProgressCircle.setVisibility(View.VISIBLE);
            mProgressCircle.setIndeterminate(isIndetermin);
            mTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mIconImage.setVisibility(View.GONE);
        }
        else if(mViewType == VIEW_TYPE_PROGRESS_BAR_DOWNLOAD || mViewType == VIEW_TYPE_PROGRESS_BAR_VIDEO_PLAY) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressCircle.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mIconImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only re-shows a layout that is GONE; progress values and the children's visibility are left
     * unchanged.
     */
    public void pauseProgress() {
        if(mLayout.getVisibility() == View.GONE)
            mLayout.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        mLayout.setVisibility(View.GONE);
        initProgressFlag();
    }

    /**
     * The percent is always computed from the circle's max, even for bar types, where it is not
     * used. Example: with max 200 and p 50, 50/200*100 gives 25, shown as 25%. The cast truncates,
     * so 199 of 200 shows 99%.
     */
    public void setProgress(int p) {
        int percent = (int)(((float)p / (float)mProgressCircle.getMax()) * 100);
        if(mViewType == VIEW_TYPE_PROGRESS_DOWNLOAD || mViewType == VIEW_TYPE_PROGRESS_ROOF || mViewType == VIEW_TYPE_PROGRESS_UPLOAD) {
            mProgressCircle.setProgress(p);
            mTextView.setText(percent + "%");
        } else {
            mProgressBar.setProgress(p);
        }
    }

    /**
     * Picks the widget by whether the circle is visible now, not by view type. After startProgress
     * with a bar type the circle is GONE, so the bar's value is returned.
     */
    public int getProgress() {
        if(mProgressCircle.getVisibility() == View.VISIBLE) {
            return mProgressCircle.getProgress();
        } else {
            return mProgressBar.getProgress();
        }
    }

    /**
     * Setting the max also moves the secondary progress to the new max so the full track stays
     * drawn. Types outside both groups change neither widget.
     */
    public void setMax(int max) {
        if(mViewType == VIEW_TYPE_PROGRESS_DOWNLOAD || mViewType == VIEW_TYPE_PROGRESS_ROOF || mViewType == VIEW_TYPE_PROGRESS_UPLOAD) {
            mProgressCircle.setMax(max);
            mProgressCircle.setSecondaryProgress(mProgressCircle.getMax());
        } else {
            if(mViewType == VIEW_TYPE_PROGRESS_BAR_DOWNLOAD || mViewType == VIEW_TYPE_PROGRESS_BAR_VIDEO_PLAY) {
                mProgressBar.setMax(max);
                mProgressBar.setSecondaryProgress(mProgressBar.getMax());
            }
        }
    }

    /**
     * Any type outside the circle group reads the bar's max, including types that setMax ignores.
     */
    public int getMax() {
        if(mViewType == VIEW_TYPE_PROGRESS_DOWNLOAD || mViewType == VIEW_TYPE_PROGRESS_ROOF || mViewType == VIEW_TYPE_PROGRESS_UPLOAD) {
            return mProgressCircle.getMax();
        } else {
            return mProgressBar.getMax();
        }
    }

    /**
     * Setting the circle's max to itself keeps the circle's scale. The bar's max drops to 0, so
     * later bar progress stays at 0 until setMax is called again. The text is cleared rather than
     * set to 0%.
     */
    public void initProgressFlag() {
        mProgressCircle.setMax(mProgressCircle.getMax());

        mProgressCircle.setProgress(0);
        mTextView.setText("");
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);
    }
}
