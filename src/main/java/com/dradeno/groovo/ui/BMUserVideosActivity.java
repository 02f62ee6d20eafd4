/*
 * Shows the user-made videos of one profile in a single frame, switching between an "all" fragment
 * and a "per track" fragment from two tabs. onCreate reads the profile from the launching intent,
 * fills the toolbar, gets both fragments (new ones, or the ones the fragment manager restored),
 * builds the tabs and shows the first tab. displayFragmentChange adds each fragment the first time
 * it is needed, tagged with its tab label, and afterwards only shows or hides it. Because of this,
 * the restore path in onCreate can find the fragments again by those same label strings.
 */
package com.dradeno.groovo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMUserVideosAllFragment;
import com.dradeno.groovo.ui.fragment.BMUserVideosPerTrackFragment;
import com.google.android.material.tabs.TabLayout;

public class BMUserVideosActivity extends BMActivity implements View.OnClickListener {
    private static final String TAG = "BMUserVideosActivity";

    BMProfile mProfile;
    FrameLayout mFramelayout;
    TabLayout mVideosTabs;

    BMUserVideosAllFragment mUserVideosAllFragment;
    BMUserVideosPerTrackFragment mUserVideosPerTrackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uservideos);

        Intent i = getIntent();
        // The profile arrives as a serializable extra under this key. If it is absent, mProfile is
        // null; setToolbar and the fragment factories receive that null as it is.
        mProfile = (BMProfile)i.getSerializableExtra("KEY_EXTRA_USERVIDS_PROFILE");
        // Must run after mProfile is assigned, because setToolbar reads the artist name from it.
        setToolbar();

        mFramelayout = findViewById(R.id.uservideos_framelayout);
        mVideosTabs = findViewById(R.id.uservideos_tabs);

        // On a fresh start both fragments are created here but not yet attached;
        // displayFragmentChange attaches them on first display.
        if (savedInstanceState == null) {
            mUserVideosAllFragment = BMUserVideosAllFragment.newInstance(mProfile);
            mUserVideosPerTrackFragment = BMUserVideosPerTrackFragment.newInstance(mProfile);
        } else {
            // Fragments restored by the fragment manager are found again by their tags
            mUserVideosAllFragment = (BMUserVideosAllFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.ALL));
            mUserVideosPerTrackFragment = (BMUserVideosPerTrackFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.PER_TRACK));
            // A fragment that was never shown before recreation (for example, the per-track tab
            // never opened) was never added, so the tag lookup returns null and a fresh instance
            // is built.
            if (mUserVideosAllFragment == null) {
                mUserVideosAllFragment = BMUserVideosAllFragment.newInstance(mProfile);
            }
            if (mUserVideosPerTrackFragment == null) {
                mUserVideosPerTrackFragment = BMUserVideosPerTrackFragment.newInstance(mProfile);
            }
        }

        // The indicator is made transparent, so the selected tab is marked only by its text
        // colour.
        mVideosTabs.setSelectedTabIndicatorColor(getColor(android.R.color.transparent));
        mVideosTabs.addTab(mVideosTabs.newTab().setText(getResources().getString(R.string.ALL)));
        mVideosTabs.addTab(mVideosTabs.newTab().setText(getResources().getString(R.string.PER_TRACK)));
        // The first colour is for unselected tabs and the second for the selected tab.
        mVideosTabs.setTabTextColors(
                getColor(R.color.very_light_pink),
                getColor(R.color.bright_sea_green));

        // Only a new selection switches fragments. Reselecting the current tab or leaving a tab
        // does nothing.
        mVideosTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIdx = tab.getPosition();
                displayFragmentChange(tabIdx);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Shows the "all" fragment at start. After recreation both fragments are already added, so
        // this call only shows and hides them.
        displayFragmentChange(0);
    }

    public void setToolbar(){
        TextView titleText = findViewById(R.id.toolbar_title_text);
        TextView subText = findViewById(R.id.toolbar_sub_text);

        ImageButton leftBtn = findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = findViewById(R.id.toolbar_right_btn);

        // The title and subtitle are made visible and filled only when the profile has an artist;
        // otherwise they keep their visibility from the layout.
        if(mProfile != null && mProfile.artist != null){
            titleText.setVisibility(View.VISIBLE);
            subText.setVisibility(View.VISIBLE);
            titleText.setText(mProfile.artist.name);
            subText.setText(R.string.USER_MADE_GROOVOS);
        }

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.back);
        leftBtn.setOnClickListener(this);

        // INVISIBLE rather than GONE, so the right button still takes up its space in the toolbar.
        rightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Fragments are shown and hidden rather than replaced, so each keeps its view state while the
     * other tab is active. The tag passed to add is the same label string that onCreate looks up
     * after recreation. An index other than 0 or 1 commits no transaction.
     */
    protected void displayFragmentChange(int tabIdx) {
        FragmentTransaction fxStepTransaction = getSupportFragmentManager().beginTransaction();

        switch (tabIdx) {
            case 0:
                if (mUserVideosAllFragment.isAdded()) {
                    fxStepTransaction.show(mUserVideosAllFragment);
                } else {
                    fxStepTransaction.add(R.id.uservideos_framelayout, mUserVideosAllFragment, getResources().getString(R.string.ALL));
                }

                if (mUserVideosPerTrackFragment.isAdded()) {
                    // A fragment that has not been added yet has nothing to hide.
                    fxStepTransaction.hide(mUserVideosPerTrackFragment);
                }

                fxStepTransaction.commit();
                break;

            case 1:
                if (mUserVideosPerTrackFragment.isAdded()) {
                    fxStepTransaction.show(mUserVideosPerTrackFragment);
                } else {
                    fxStepTransaction.add(R.id.uservideos_framelayout, mUserVideosPerTrackFragment, getResources().getString(R.string.PER_TRACK));
                }

                if (mUserVideosAllFragment.isAdded()) {
                    fxStepTransaction.hide(mUserVideosAllFragment);
                }

                fxStepTransaction.commit();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button is given this activity as its click listener.
        if (view.getId() == R.id.toolbar_left_btn) {
            finish();
        }
    }
}
