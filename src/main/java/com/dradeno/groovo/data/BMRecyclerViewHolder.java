/*
 * Base RecyclerView holder that keeps the bound object and lets subclasses redraw from any thread
 * by posting updateUI to the main looper.
 */
package com.dradeno.groovo.data;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BMRecyclerViewHolder extends RecyclerView.ViewHolder  {
    private Object data;
    /**
     * One handler shared by every holder and tied to the main looper, so posted work runs on the
     * UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BMRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindData(Object obj) {
        data = obj;
    }
    /**
     * Returns at once, and updateUI runs later on the main thread, even when this is called from
     * that thread.
     */
    public void updateOnBackgroundThread() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        };
        mainHandler.post(r);
    }
    public abstract void updateUI();
}
