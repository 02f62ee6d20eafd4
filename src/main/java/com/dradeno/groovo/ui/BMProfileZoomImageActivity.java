/*
 * Full-screen viewer for a profile picture whose URL arrives in the
 * KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA extra; the toolbar's cancel button closes it.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.ui.common.BMActivity;

public class BMProfileZoomImageActivity extends BMActivity implements View.OnClickListener {

    private static final String TAG = BMProfileZoomImageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_zoom_image);
        // Runs right after setContentView because it looks up the toolbar views inside that
        // layout.
        setToolbar();

        Intent getIntent = getIntent();
        String imageUrl = getIntent.getStringExtra("KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA");

        ImageView profileImageView = (ImageView) findViewById(R.id.profile_zoom_iv);

        // fitCenter scales the whole image to fit the view without cropping, unlike the circle
        // crop used on the profile screen.
        GlideApp.with(getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .into(profileImageView);



    }

    public void setToolbar() {

        // Only the left button is used, with a cancel icon; the title is blank and the right
        // button is hidden.
        TextView toolbaTitletTxt = (TextView) findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.toolbar_right_btn);

        toolbaTitletTxt.setText("");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.cancel);
        leftBtn.setOnClickListener(this);

        rightBtn.setVisibility(View.GONE);


    }

    // Click 핸들러.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                // Closing simply finishes this activity.
                finish();
                break;
            default:
                break;
        }
    }
}
