package com.dradeno.groovo.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeno.groovo.R;

/**
 * AlertDialog builder that shows a tooltip layout with a message.
 */
public class BMToolTipDialogBuilder extends AlertDialog.Builder{

    private static final String TAG = BMToolTipDialogBuilder.class.getSimpleName();
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMessage;


    public Context mContext;
    /**
     * Creates a new Builder object for an {@link AlertDialog}.
     *
     * @param context the parent {@link Context}
     */
    public BMToolTipDialogBuilder(final Context context) {
        super(context);
        mContext = context;
        // The tooltip layout replaces the standard dialog content; the message and icon setters
        // below write into its views, not the default message area and icon.
        View v = View.inflate(mContext, R.layout.layout_discovery_tooltip, null);
        mIcon = (ImageView) v.findViewById(R.id.tooltip_iv);
        mMessage = (TextView) v.findViewById(R.id.tooltip_tv);
        setView(v);
    }

    /**
     * Set the dialog's message.
     *
     * @param message resource to use for dialog's message
     * @return this builder
     */
    @Override
    public BMToolTipDialogBuilder setMessage(final int message) {
        // message is a string resource id.
        mMessage.setText(message);
        return this;
    }

    /**
     * Set the dialog's message.
     *
     * @param message to use for dialog's message
     * @return this builder
     */
    @Override
    public BMToolTipDialogBuilder setMessage(final CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * Set the resource to be the dialog's icon.
     *
     * @param res to use for icon
     * @return this builder
     */
    @Override
    public BMToolTipDialogBuilder setIcon(final int res) {
        mIcon.setImageResource(res);
        return this;
    }

    /**
     * Set the dialog's icon.
     *
     * @param icon to use for icon
     * @return this builder
     */
    @Override
    public BMToolTipDialogBuilder setIcon(final Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

}
