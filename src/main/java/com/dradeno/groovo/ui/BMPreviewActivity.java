/*
 * Activity that only inflates the preview layout on creation, adding no views, listeners or data
 * loading of its own.
 */
package com.dradeno.groovo.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradeno.groovo.R;

public class BMPreviewActivity extends AppCompatActivity {
    private static final String TAG = "BMPreviewActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
    }
}
