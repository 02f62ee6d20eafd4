package com.dradeno.groovo.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView placed in layouts by its class name, so it keeps the inflater's constructors.
 */
public class BMNestedRecyclerView extends RecyclerView {

    public BMNestedRecyclerView(Context context) {
        super(context);
    }

    public BMNestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BMNestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
