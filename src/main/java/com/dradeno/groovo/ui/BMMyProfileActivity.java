/*
 * Hosts the profile fragment and gives it methods to wire up and toggle a bottom bar of remove and
 * share buttons, and to open the share screen for a video. The fragment is added only on first
 * creation, because after recreation the fragment manager restores it. commitNow attaches it
 * before onCreate returns. setProfileRemoveModeButtonListener has to run before
 * showRemoveButtonLayout, because it is the method that assigns shareFeedBtn.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMProfileFragment;

public class BMMyProfileActivity extends BMActivity {

    ImageButton shareFeedBtn;
    RelativeLayout profileRemoveBtnlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        profileRemoveBtnlayout = findViewById(R.id.profileRemoveBtnlayout);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, BMProfileFragment.newInstance())
                    .commitNow();
        }
    }

    /**
     * A single listener serves both the remove and the share button, so the caller tells them
     * apart by the clicked view.
     */
    public  void setProfileRemoveModeButtonListener(View.OnClickListener onClickListener) {
        ImageButton removefeedBtn = profileRemoveBtnlayout.findViewById(R.id.removefeedBtn);

        shareFeedBtn = profileRemoveBtnlayout.findViewById(R.id.shareFeedBtn);

        removefeedBtn.setOnClickListener(onClickListener);

        shareFeedBtn.setOnClickListener(onClickListener);
    }

    public void showRemoveButtonLayout(BMGroovoVideo feedData) {
        profileRemoveBtnlayout.setVisibility(View.VISIBLE);
        shareFeedBtn.setVisibility(View.VISIBLE);
    }
    public void hideRemoveButtonLayout() {
        profileRemoveBtnlayout.setVisibility(View.GONE);
    }

    public void showShareButtonsLayout(BMGroovoVideo feedData) {
        // The share screen receives the video as an extra. setFlags replaces any existing flags
        // with only NO_ANIMATION, which skips the transition.
        Intent shareIntent = new Intent(this, BMShareFeedActivity.class);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        shareIntent.putExtra("KEY_EXTRA_SHARE_FEED_DATA", feedData);
        startActivity(shareIntent);
    }

    public void hideShareButtonsLayout() {

    }
}
