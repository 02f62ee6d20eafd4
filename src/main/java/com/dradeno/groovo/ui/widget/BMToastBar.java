/*
 * Shows a message bar by inflating a layout into the activity's window, making it visible, and
 * hiding it again after a delay. The constructor inflates the layout and keeps it hidden. show
 * makes it visible, brings it to the front, sets the stored message and posts a delayed hide. With
 * a non-Activity context the layout is inflated without a parent and is not attached anywhere by
 * this code.
 */
package com.dradeno.groovo.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeno.groovo.R;

public class BMToastBar {

    /**
     * Durations are in milliseconds and are used as the postDelayed delay.
     */
    public static final int LENGTH_SHORT = 1000;
    public static final int LENGTH_LONG = 3000;
    private static final String TAG = BMToastBar.class.getSimpleName();

    private TextView mMessageView;
    private LinearLayout customlayout;
    private String mMessage;
    private int mDuration;

    public BMToastBar(Context context, String msg, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // Inflating with the decor view's root as parent attaches the bar to the window. The
        // returned view is that root, so the lookups below search the whole window.
        if (context instanceof Activity)
            view = inflater.inflate(R.layout.layout_toastbar, (ViewGroup) ((Activity)context).getWindow().getDecorView().getRootView());
        else {
            Log.e(TAG, "context ::  !! Not  BMActivity  ");
            view = inflater.inflate(R.layout.layout_toastbar, null);
        }

        customlayout = (LinearLayout) view.findViewById(R.id.toastbar_root);
        mMessageView = (TextView) (customlayout.findViewById(R.id.toastbar_tv));
        mMessage = msg;
        mDuration = duration;
        setVisible(false);
    }

    public static BMToastBar makeText(Context context, String msg, int duration) {
        return new BMToastBar(context, msg, duration);
    }


    /**
     * Text set here is replaced when show writes the constructor's message into the same view.
     */
    public BMToastBar setMessage(CharSequence message) {
        mMessageView.setText(message);
        return this;
    }

    public BMToastBar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public BMToastBar show() {
        Log.v(TAG, "show ()!! VISIBLE ");
        setVisible(true);
        customlayout.bringToFront();
        mMessageView.setText(mMessage);
        // A new Handler binds to the calling thread's looper, so show must run on a thread with a
        // looper, and the hide runs there. Earlier posted hides are not removed, so a second show
        // within the duration is hidden when the first delay ends.
        Handler handler = new Handler();
        // Hide again once the duration has elapsed
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.v(TAG, "show ()!! GONE ");
                setVisible(false);
            }
        }, mDuration);

        return this;
    }

    public void setVisible(boolean isVisible) {
        customlayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
