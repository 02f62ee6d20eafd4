/*
 * Shows the render layout in a window that dims whatever lies behind it.
 */
package com.dradeno.groovo.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dradeno.groovo.R;

public class BMRenderActivity extends AppCompatActivity {

	private static final String TAG = "BMRenderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// New parameters replace the window's attributes; FLAG_DIM_BEHIND with dimAmount 0.8
		// darkens the content underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;

		getWindow().setAttributes(params);

		setContentView(R.layout.activity_render);
	}

}
