/*
 * Shows a horizontally paged, full-screen list of video items and the overlays around the current
 * one. The intent supplies a view type, an optional list, a start position and a paging cursor.
 * The view type picks which server feed DetailListAsyncTask loads and how the first screen is set
 * up. Reaching the last page asks for the next batch using the saved cursor. Each page change goes
 * through changedFocus, which sets mCurrentGroovoVideo and refreshes the buttons and icons. Taps
 * toggle a focus overlay whose state is broadcast through BMNotificationManager, and delete
 * removes the item locally and saves the shortened list.
 */
package com.dradeno.groovo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.media.BMMusicPlayManager;
import com.dradeno.groovo.ui.BMUIUtils.detail_focus;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMDetailViewFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.ui.widget.BMToastBar;
import com.dradeno.groovo.ui.widget.OnSingleClickListener;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the pager adapter's load-more callback, the fragments' focus-toggle callback and the
 * notification listener, so pages, fragments and the notification manager all call back into this
 * one activity.
 */
public class BMDetailArtistActivity extends BMActivity
        implements BMAdapterInterface.OnRecyclerAdapterListener, BMFragmentCallback.DetailTouchFocusChangeListner, BMNotificationListner {
    static final String TAG = BMDetailArtistActivity.class.getSimpleName();

    ImageView mErrorView;
    RelativeLayout mFocusLayout;
    public GestureDetector mGestureDetector;
    RelativeLayout mTouchLayout;

    // album_ly_highlight
    RelativeLayout mAlbumLy;
    ProgressBar mTrackProgressBar;
    LinearLayout mAlbumHighlightLy;
    ImageView mAlbumCoverIv;
    TextView mMusicTitleTv;
    ImageView mAlbumPlayBtn;
    TextView mArtistListenOnTv;
    ImageView mSportifyBtn;
    ImageView mSoundcloudBtn;
    ImageView mApplemusicBtn;

    private RelativeLayout mButton_ly;
    private ImageButton share_btn;
    private ImageButton delete_btn;

    ImageView mLikeIcon;
    ImageView mMuteIcon;
    ImageView mStaticIcon;
    Context mContext;

    /**
     * Fling limits used in onFling, in the pixel and pixel-per-second units that MotionEvent and
     * GestureDetector report: a horizontal move over 120 that is faster than 200 counts as a
     * swipe, unless the finger also drifted more than 250 vertically.
     */
    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_MAX_OFF_PATH = 250;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;

    private BMGroovoVideo mCurrentGroovoVideo;

    /**
     * Track whose highlighted videos are shown in view type 22. setAlbumLayout, the music service
     * buttons and updateUI all read it.
     */
    BMTrack mHighlightTrack;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Items backing the pager. It arrives in the intent, is replaced or extended by
     * DetailListAsyncTask, and is shrunk by removeFeed. The same list is handed to the adapter
     * through setListItem after each change.
     */
    private ArrayList<BMGroovoVideo> mListItems;

    BMMusicPlayManager bmMusicPlayManager;
    /**
     * Last play status seen by updateUI. The play button icon is redrawn only when the status
     * differs from this, so repeated progress notifications with an unchanged status cost no image
     * reload.
     */
    BMMusicPlayManager.PLAY_STATUS beforeState = BMMusicPlayManager.PLAY_STATUS.NONE;

    /**
     * Becomes true after the first FOCUS in highlight mode has scheduled the fade-out of the album
     * overlay, so later taps show the overlay without hiding it again.
     */
    boolean mInitHighlightFlag = false;

    BMTrack bmTrack = null;
    BMProfile mProfile = null;

    /**
     * Picks both the screen layout in onCreate and the feed source in DetailListAsyncTask. The
     * value 11 is the default when the intent carries none.
     */
    private int viewType = 11;
    public BMUIUtils.detail_focus mDetailFocus = BMUIUtils.detail_focus.NONE;
    public BMUIUtils.detail_mode mDetailMode = BMUIUtils.detail_mode.MODE_NORMAR;

    /**
     * Paging cursor returned by the last list load. null means there is nothing more to fetch, and
     * onLoadMore then does nothing; case 21 sets it to null after its single-item load.
     */
    String resultListItemsAfter;

    /**
     * Set while a DetailListAsyncTask is between onPreExecute and onPostExecute. It is only
     * touched on the main thread, in those two callbacks.
     */
    boolean _loadingFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_artist);

        // Kept for callers that need a Context, such as the share intent and the delete popup.
        mContext = this;

        mCenterProgressBar = findViewById(R.id.center_progressbar);

        mFocusLayout = findViewById(R.id.detail_focus_layout);
        mTouchLayout = findViewById(R.id.touch_layout);

        mAlbumLy = findViewById(R.id.album_ly);

        mTrackProgressBar = findViewById(R.id.track_progressbar);
        // The track progress bar starts at 1000; updateUI later overwrites it with the player's
        // progress.
        mTrackProgressBar.setProgress(1000);
        mAlbumHighlightLy = findViewById(R.id.album_ly_highlight);
        mAlbumCoverIv = findViewById(R.id.album_cover_iv);
        mMusicTitleTv = findViewById(R.id.trac_title_tv);
        mAlbumPlayBtn = findViewById(R.id.album_play_btn);
        mArtistListenOnTv = findViewById(R.id.artist_listen_on_tv);
        mSportifyBtn = findViewById(R.id.spotify_btn);
        mSoundcloudBtn = findViewById(R.id.soundcloud_btn);
        mApplemusicBtn = findViewById(R.id.applemusic_btn);

        mButton_ly = findViewById(R.id.button_ly);
        share_btn = findViewById(R.id.share_btn);
        delete_btn = findViewById(R.id.delete_btn);

        mLikeIcon = findViewById(R.id.like_icon_iv);
        // The like and mute toasts start hidden and are shown only by showAnimLikeIcon and
        // showAnimMuteIcon.
        mLikeIcon.setVisibility(View.GONE);
        mMuteIcon = findViewById(R.id.mute_icon_iv);
        mMuteIcon.setVisibility(View.GONE);

        mErrorView = findViewById(R.id.errorview);

        mStaticIcon = findViewById(R.id.static_icon_iv);

        // One shared listener sends all registered views to onSingleClickEvent, which branches on
        // the view id.
        OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onSingleClickEvent(v);
            }
        };

        mAlbumPlayBtn.setOnClickListener(onSingleClickListener);
        mSportifyBtn.setOnClickListener(onSingleClickListener);
        mSoundcloudBtn.setOnClickListener(onSingleClickListener);
        mApplemusicBtn.setOnClickListener(onSingleClickListener);

        share_btn.setOnClickListener(onSingleClickListener);
        delete_btn.setOnClickListener(onSingleClickListener);

        // 11 is the fallback view type when the extra is absent. The list, cursor and start
        // position are read before the pager is built because the adapter needs the list in its
        // constructor.
        viewType = getIntent().getIntExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 11);
        mListItems = getIntent().getParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST");

        resultListItemsAfter = getIntent().getStringExtra("KEY_EXTRA_DETAIL_LIST_AFTER");

        int position = getIntent().getIntExtra("KEY_EXTRA_DETAIL_DATA_POSITION", 0);

        mViewPager = findViewById(R.id.pager);
        // Keeps one page on each side of the current page alive, so neighbouring fragments are
        // ready when the user swipes.
        mViewPager.setOffscreenPageLimit(1);
        mPagerAdapter = new PagerAdapter(mViewPager, getSupportFragmentManager(), mListItems);
        mPagerAdapter.setOnRecyclerAdapterListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Jumping to the saved position happens before the listener is active, so onPageSelected
        // may not fire for it. That is why the switch below calls changedFocus(position) itself.
        mViewPager.setCurrentItem(position);

        // The gesture detector must be created before the pager's touch listener uses it, and both
        // must exist before the first tap.
        setCustomListner();

        Log.v(TAG, "viewType :: " + viewType);
        // Cases fall through on purpose down to the shared list setup
        switch (viewType) {
            case 12:
                mProfile = (BMProfile) getIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
            case 13:
                mProfile = (BMProfile) getIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
            case 19:
                mProfile = (BMProfile) getIntent().getSerializableExtra("KEY_EXTRA_PROFILE_DATA");
            case 18:
                bmTrack = (BMTrack) getIntent().getSerializableExtra("KEY_EXTRA_TRACK_DATA");
            case 11:
            case 17:
            case 20:
                // For these types the list already came with the intent, so the overlay stays
                // transparent, the track progress bar is hidden, and the item at the start
                // position is focused at once.
                mFocusLayout.setBackground(getDrawable(android.R.color.transparent));
                mTrackProgressBar.setVisibility(View.GONE);
                changedFocus(position);
                break;
            case 21:
                mFocusLayout.setBackground(getDrawable(android.R.color.transparent));
                mTrackProgressBar.setVisibility(View.GONE);
                // Type 21 shows one item fetched from the server: initUI hides the buttons and
                // album overlay before the load, then a refresh load replaces the list with the
                // fetched item.
                initUI();
                DetailListAsyncTask detailListAsyncTask = new DetailListAsyncTask(true);
                detailListAsyncTask.execute();
                break;
            // Highlighted videos of a track: no list comes with the intent, the first page is loaded.
            case 22:
                mHighlightTrack = (BMTrack) getIntent().getSerializableExtra("KEY_EXTRA_DETAIL_HILIGHT_TRACK");
                mDetailMode = BMUIUtils.detail_mode.MODE_HIGHLIGHT;
                onRefresh();
                break;
        }
        // Applies the initial focus state, NONE. If no item is current yet, as in type 22 before
        // its load ends, this only hides the focus layout.
        onViewFocusChange(mDetailFocus);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setCustomListner() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Every callback here returns false, so the detector reports the touch as
                // unhandled and the pager's own paging keeps working.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.v(TAG, "GestureDetector onLongPress ");
            }

            // Example: a touch from x=500 to x=300 with velocityX=-900 is a left swipe and is only
            // logged. From x=300 to x=500 at +900 it is a right swipe and closes the screen. Any
            // fling with more than 250 of vertical drift is ignored.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                Log.v(TAG, "GestureDetector onFling ");

                // e1 can be absent for some fling sequences; the catch keeps such a case from
                // crashing the touch handling.
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;

                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.v(TAG, "GestureDetector Left Swipe ");
                    }
                    // left to right swipe
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.v(TAG, "GestureDetector Right Swipe ");
                        // A right swipe leaves the detail screen and returns to the caller.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

        });

        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                Log.v(TAG, "GestureDetector onSingleTapConfirmed ");
                Rect albumRect = new Rect();
                mAlbumHighlightLy.getHitRect(albumRect);

                Rect touchRect = new Rect();
                mTouchLayout.getHitRect(touchRect);

                switch (mDetailFocus) {
                    case NONE:
                        onViewFocusChange(detail_focus.FOCUS);
                        break;
                    case FOCUS:
                        onViewFocusChange(detail_focus.NONE);
                        break;
                }

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                Log.v(TAG, "GestureDetector onDoubleTap  position ::" + mViewPager.getCurrentItem());
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                Log.v(TAG, "GestureDetector onDoubleTapEvent ");
                return false;
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only events whose coordinates fall inside the pager's hit rectangle reach the
                // gesture detector. Others return false so the pager handles them alone.
                Rect liveRect = new Rect();
                mViewPager.getHitRect(liveRect);
                if (liveRect.contains((int) event.getX(), (int) event.getY())) {
                    return mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Music is paused when the screen leaves the foreground and stopped when it is destroyed.
        // Both steps are skipped while no player exists.
        super.onPause();
        if (bmMusicPlayManager != null)
            bmMusicPlayManager.doPause();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released, and this activity is removed from the notification
        // manager, so no later notification reaches a destroyed screen.
        super.onDestroy();
        if (bmMusicPlayManager != null) {
            bmMusicPlayManager.doStop();
            bmMusicPlayManager = null;
        }
        BMNotificationManager.getInstance().removeNotification(this);
    }

    @Override
    public void onNotified(final String key, final BMNotiMessage message) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Reads the player's progress into the track bar and asks the player for the status of
     * mHighlightTrack. For example, going from NONE to PLAYING shows the pause icon, and any other
     * status shows the play icon.
     */
    private void updateUI() {
        if (bmMusicPlayManager == null) return;
        int progress = bmMusicPlayManager.getProgress();
        mTrackProgressBar.setProgress(progress);
        BMMusicPlayManager.PLAY_STATUS status = bmMusicPlayManager.getStatus(mHighlightTrack);
        if (beforeState != status) {
            switch (status) {
                case PLAYING:
                    setPlayBtn(true);
                    break;
                default:
                    setPlayBtn(false);
                    break;
            }
        }
        beforeState = status;
    }

    // / Handle Focus changed
    public void onViewFocusChange(detail_focus mode) {
        // mDetailFocus changes only when an item is current. With no item, the overlay is hidden
        // and the stored focus stays as it was.
        Log.v(TAG, "onViewFocusChange ::  " + mode + ", mDetailMode ::" + mDetailMode);
        if (mCurrentGroovoVideo == null) {
            mFocusLayout.setVisibility(View.GONE);
            return;
        }

        mDetailFocus = mode;

        switch (mode) {
            case FOCUS:
                mFocusLayout.setVisibility(View.VISIBLE);
                switch (mDetailMode) {
                    case MODE_HIGHLIGHT:
                        setAlbumLayout();
                        // In highlight mode the album overlay is filled on every FOCUS. The first
                        // FOCUS also schedules its fade-out, which later resets focus to NONE.
                        if (!mInitHighlightFlag) {
                            hideAnimAlbumLayout();
                            mInitHighlightFlag = true;
                        }
                        break;
                    case MODE_NORMAR:
                        // In normal mode the new focus state is broadcast with the item's reshare
                        // id, so listeners can tell which item changed.
                        BMNotificationManager.getInstance().notify("notiKeyDetailFocus", new BMNotiMessage(mCurrentGroovoVideo.reshare_id, mode));
                        break;
                }
                mStaticIcon.setVisibility(View.GONE);
                break;
            case NONE:
                mFocusLayout.setVisibility(View.GONE);
                switch (mDetailMode) {
                    case MODE_NORMAR:
                        BMNotificationManager.getInstance().notify("notiKeyDetailFocus", new BMNotiMessage(mCurrentGroovoVideo.reshare_id, mode));
                        break;
                }
                // The static marker is shown only for items whose type is "image" while unfocused.
                // Missing or other types hide it.
                if (mCurrentGroovoVideo.type != null && mCurrentGroovoVideo.type.equals("image")) {
                    mStaticIcon.setVisibility(View.VISIBLE);
                } else {
                    mStaticIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * A null item always hides the album layout. In highlight mode a real item leaves its
     * visibility unchanged, while normal mode hides it.
     */
    private void setIconLayout(BMGroovoVideo item) {
        if (item == null) {
            mAlbumLy.setVisibility(View.GONE);
            return;
        }
        switch (mDetailMode) {
            case MODE_HIGHLIGHT:
                break;
            case MODE_NORMAR:
                mAlbumLy.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the album overlay from mHighlightTrack. The cover, title and service buttons are set
     * only when the track has display info; otherwise only the title shows the "no track" text.
     */
    private void setAlbumLayout() {
        if (mHighlightTrack != null && mHighlightTrack.getDisplayTrackInfo() != null) {
            mAlbumCoverIv.setVisibility(View.VISIBLE);
            GlideApp.with(getApplicationContext())
                    .load(mHighlightTrack.getThumbnail_url())
                    .centerCrop()
                    .into(mAlbumCoverIv);
            mMusicTitleTv.setText(mHighlightTrack.getDisplayTrackInfo());
            // Selecting the title with horizontal scrolling on lets a long title scroll inside its
            // single line instead of being cut.
            mMusicTitleTv.setSelected(true);
            mMusicTitleTv.setHorizontallyScrolling(true);

            // A service button is shown only for a non-null, non-empty URL, so an empty string
            // counts as missing.
            if (mHighlightTrack.getSpotify_url() != null && mHighlightTrack.getSpotify_url().length() > 0) {
                mSportifyBtn.setVisibility(View.VISIBLE);
            } else {
                mSportifyBtn.setVisibility(View.GONE);
            }

            if (mHighlightTrack.getSoundcloud_url() != null && mHighlightTrack.getSoundcloud_url().length() > 0) {
                mSoundcloudBtn.setVisibility(View.VISIBLE);
            } else {
                mSoundcloudBtn.setVisibility(View.GONE);
            }

            if (mHighlightTrack.getApple_url() != null && mHighlightTrack.getApple_url().length() > 0) {
                mApplemusicBtn.setVisibility(View.VISIBLE);
            } else {
                mApplemusicBtn.setVisibility(View.GONE);
            }

            // The "listen on" label is hidden when all three service buttons are gone, so it never
            // appears without a button after it.
            if (mSportifyBtn.getVisibility() == View.GONE && mSoundcloudBtn.getVisibility() == View.GONE && mApplemusicBtn.getVisibility() == View.GONE) {
                mArtistListenOnTv.setVisibility(View.GONE);
            } else {
                mArtistListenOnTv.setVisibility(View.VISIBLE);
            }
        } else {
            mMusicTitleTv.setText(getResources().getString(R.string.THERES_NO_TRACK));
        }
    }

    /**
     * After a delay of 2000 passed to BMDispatcher.runOnMain, fades the focus overlay out, hides
     * it and sets focus back to NONE. The null check covers a layout that no longer exists when
     * the delayed call runs.
     */
    private void hideAnimAlbumLayout() {
        final BMDetailArtistActivity that = this;
        BMDispatcher.runOnMain(() -> {
            if (that.mFocusLayout != null) {
                that.mFocusLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
                that.mFocusLayout.setLayoutAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.v(TAG, "onAnimationStart animation : " + animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.v(TAG, "onAnimationEnd animation : " + animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.v(TAG, "onAnimationRepea animation : " + animation);
                    }
                });
                // The fade starts and is cleared in the same step, and the layout is then set to
                // GONE. The visible result is the hidden overlay and the NONE focus state.
                that.mFocusLayout.clearAnimation();
                that.mFocusLayout.setVisibility(View.GONE);
                that.mDetailFocus = detail_focus.NONE;
            }
        }, 2000);
    }

    /**
     * true shows the pause image, meaning the track is playing; false shows the play image.
     */
    private void setPlayBtn(boolean status) {
        if (status) {
            mAlbumPlayBtn.setImageResource(R.drawable.pause);
        } else {
            mAlbumPlayBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * true zooms the like icon in and starts a fade-out after 250. false hides it at once.
     */
    public void showAnimLikeIcon(boolean status) {

        if (status) {
            mLikeIcon.setVisibility(View.VISIBLE);
            mLikeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));

            final BMDetailArtistActivity that = this;
            BMDispatcher.runOnMain(() -> {
                if (that.mLikeIcon != null) {
                    that.mLikeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
                }
            }, 250);
        } else {
            mLikeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the mute or unmute image from status, then zooms the icon in and starts its fade-out
     * after 250, the same timing as the like icon.
     */
    public void showAnimMuteIcon(boolean status) {
        if (status) {
            mMuteIcon.setBackground(getDrawable(R.drawable.mute_toast));
        } else {
            mMuteIcon.setBackground(getDrawable(R.drawable.unmute_toast));
        }
        mMuteIcon.setVisibility(View.VISIBLE);
        mMuteIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));

        final BMDetailArtistActivity that = this;
        BMDispatcher.runOnMain(() -> {
            that.mMuteIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
        }, 250);
    }

    /**
     * Handles clicks for this screen by view id. The three profile cases open the item's owner or
     * the profile it was reshared from, the music buttons open a web page, share opens the share
     * screen, and delete asks for confirmation first.
     */
    public void onSingleClickEvent(View v) {
        Intent detailIntent;
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                finish();
                break;
            case R.id.user_img:
                BMProfile bmProfile = mCurrentGroovoVideo.profile;
                detailIntent = new Intent(this, BMProfileActivity.class);
                detailIntent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(detailIntent);
                break;
            case R.id.username_tv:
                bmProfile = mCurrentGroovoVideo.profile;
                detailIntent = new Intent(this, BMProfileActivity.class);
                detailIntent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(detailIntent);
                break;
            case R.id.reshare_ly:
                bmProfile = mCurrentGroovoVideo.reshared_from;
                detailIntent = new Intent(this, BMProfileActivity.class);
                detailIntent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(detailIntent);
                break;

            // The three music service cases differ only in the URL read from mHighlightTrack and
            // the number passed as KEY_EXTRA_SETTINGS_WEBVIEW. Those buttons are visible only when
            // setAlbumLayout found a URL.
            case R.id.spotify_btn:
                detailIntent = new Intent(this, BMMusicURLWebActivity.class);
                detailIntent.putExtra("KEY_EXTRA_MUSIC_URL_WEBVIEW", mHighlightTrack.getSpotify_url());
                detailIntent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 21);
                startActivity(detailIntent);
                break;
            case R.id.soundcloud_btn:
                detailIntent = new Intent(this, BMMusicURLWebActivity.class);
                detailIntent.putExtra("KEY_EXTRA_MUSIC_URL_WEBVIEW", mHighlightTrack.getSoundcloud_url());
                detailIntent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 20);
                startActivity(detailIntent);
                break;
            case R.id.applemusic_btn:
                detailIntent = new Intent(this, BMMusicURLWebActivity.class);
                detailIntent.putExtra("KEY_EXTRA_MUSIC_URL_WEBVIEW", mHighlightTrack.getApple_url());
                detailIntent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 22);
                startActivity(detailIntent);
                break;
            case R.id.share_btn:
                detailIntent = new Intent(mContext, BMShareFeedActivity.class);
                detailIntent.putExtra("KEY_EXTRA_SHARE_FEED_DATA", mCurrentGroovoVideo);
                // FLAG_ACTIVITY_NO_ANIMATION opens the share screen without the usual transition.
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(detailIntent);
                break;

            // Nothing is removed until the user accepts the popup. Cancel leaves the list
            // untouched.
            case R.id.delete_btn:
                BMUIUtils.defaultMessagePopup(mContext, getResources().getString(R.string.IT_WILL_BE),
                        new BMDefaultPopupListener.DefaultPopupListener() {
                            @Override
                            public void onOkPopupButtonClickListener() {
                                removeFeed();
                            }

                            @Override
                            public void onCancelPopupButtonClickListener() {

                            }
                        });
                break;
        }
    }

    /**
     * Only type 21 is affected: it hides the button row and, by passing null to setIconLayout, the
     * album layout. Other types return without changes.
     */
    private void initUI() {
        if (viewType == 21) {
            mButton_ly.setVisibility(View.GONE);
            setIconLayout(null);
        }
    }

    /**
     * Makes the item at position the current one and refreshes the overlay for it. A negative
     * position is logged and ignored.
     */
    private void changedFocus(int position) {
        if (position < 0) {
            Log.w(TAG, "position is wrong : " + position);
            return;
        }
        // A position past the end leaves mCurrentGroovoVideo at its previous value. For example,
        // with 3 items and position 5 the old item, or null, is shown again.
        if (mListItems != null && mListItems.size() > position)
            mCurrentGroovoVideo = mListItems.get(position);
        updateDetailUI(mCurrentGroovoVideo);
    }

    /**
     * A null item falls back to initUI. Otherwise the button row, static marker, album layout and
     * the two toast icons are reset for the new item.
     */
    private void updateDetailUI(BMGroovoVideo groovoVideo) {
        if (groovoVideo == null) {
            initUI();
            return;
        }

        // The share and delete row appears only for view type 12; every other type hides it.
        if (viewType == 12) {
            mButton_ly.setVisibility(View.VISIBLE);
        } else {
            mButton_ly.setVisibility(View.GONE);
        }

        // A still-image item shows its static marker only while unfocused, matching the rule in
        // onViewFocusChange.
        if (mDetailFocus == detail_focus.NONE && groovoVideo.type != null && groovoVideo.type.equals("image")) {
            mStaticIcon.setVisibility(View.VISIBLE);
        } else {
            mStaticIcon.setVisibility(View.GONE);
        }

        setIconLayout(groovoVideo);
        // Like and mute icons from the previous page are hidden so they don't carry over to the
        // new item.
        mLikeIcon.setVisibility(View.GONE);
        mMuteIcon.setVisibility(View.GONE);
    }

    /**
     * Builds one BMDetailViewFragment per list item. Its constructor also registers the page
     * listener that drives focus changes and load-more.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        List<BMGroovoVideo> mDetailItemList;
        BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener;

        public PagerAdapter(final ViewPager viewPager, FragmentManager fm, List<BMGroovoVideo> items) {
            super(fm);
            mDetailItemList = items;

            // The page listener is registered on the pager passed in, not on the adapter, so it
            // stays active after the list is swapped through setListItem.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Checks are made only once scrolling has stopped, so a swipe in progress does
                    // not trigger a load.
                    if (state == ViewPager.SCROLL_STATE_IDLE) { // End of scroll
                        final boolean canScrollDown = viewPager.canScrollHorizontally(1);
                        final boolean canScrollUp = viewPager.canScrollHorizontally(-1);
                        // Being able to move back but not forward means the last page is showing.
                        // For example, with 3 items at index 2 onLoadMore fires; a single-item
                        // list can move neither way, so it never triggers a load.
                        if (canScrollUp && !canScrollDown) {
                            Log.i(TAG, "onScrollChange() End of list");
                            if (onRecyclerAdapterListener != null) {
                                onRecyclerAdapterListener.onLoadMore();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.i(TAG, "onPageSelected()  position :" + position);
                    changedFocus(position);
                }
            });
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets its position and item. The state adapter recreates fragments with
            // this when pages come back into range.
            return BMDetailViewFragment.newInstance(position, mDetailItemList.get(position));
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        /**
         * Returning POSITION_NONE for every fragment makes notifyDataSetChanged rebuild all pages.
         * Because of this, a removed or replaced item never leaves a stale fragment behind.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            Log.i(TAG, "getItemPosition()");
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.i(TAG, "notifyDataSetChanged()");
        }

        @Override
        public int getCount() {
            if (mDetailItemList != null && mDetailItemList.size() >= 0) {
                return mDetailItemList.size();
            }
            return 0;
        }

        public void setOnRecyclerAdapterListener(BMAdapterInterface.OnRecyclerAdapterListener onRecyclerAdapterListener) {
            this.onRecyclerAdapterListener = onRecyclerAdapterListener;
        }

        /**
         * Points the adapter at the new list. Callers must still call notifyDataSetChanged for the
         * pager to redraw. The getItemPosition call only produces the log line.
         */
        public void setListItem(List<BMGroovoVideo> items) {
            mDetailItemList = items;
            int retVal = getItemPosition(mDetailItemList);
            Log.i(TAG, "getItemPosition return :: " + retVal);
        }
    }

    /**
     * Deletes the current item on the device: broadcasts the deletion, removes the item's
     * thumbnail and video files, drops it from the list, rebuilds the pager and saves the
     * shortened list.
     */
    void removeFeed() {
        hideProgressBar();

        Log.v(TAG, "deleteFeed :");
        // The deletion is broadcast before the list changes, while mCurrentGroovoVideo still holds
        // the item being removed.
        BMNotificationManager.getInstance().notify("notiKeyDeleteFeed", new BMNotiMessage(mCurrentGroovoVideo.reshare_id, mCurrentGroovoVideo));

        int position = mViewPager.getCurrentItem();
        // The item is taken by the pager's current index, which is the same item shown as
        // mCurrentGroovoVideo.
        BMGroovoVideo bmGroov = mListItems.get(position);

        BMResourceManager.getInstance().removeFileOrDirectory(new File(bmGroov.getInternalThumbnailPath()));
        BMResourceManager.getInstance().removeFileOrDirectory(new File(bmGroov.getInternalVideoPath()));

        mListItems.remove(position);

        // setListItem then notifyDataSetChanged, in that order, rebuilds every page from the
        // shortened list.
        mPagerAdapter.setListItem(mListItems);
        mPagerAdapter.notifyDataSetChanged();
        // An empty list leaves nothing to page through, so the screen closes. Otherwise the pager
        // now shows the item that followed the removed one (or the new last one).
        if (mListItems.size() > 0)
        {
            Log.e(TAG, "mListItems.size() >0  : ");
            changedFocus(mViewPager.getCurrentItem());
        } else {
            Log.e(TAG, "mListItems.size() <0  : ");
            this.finish();
        }

        // finish only schedules the screen to close, so the save still runs, even with an empty
        // list.
        BMGroovoVideoManager.getInstance().savePublicGroovoVideos(mListItems);
    }

    /**
     * Builds the labels for a more-options menu from the current item. Right now the list holds
     * only the report label, copied into an array of the same size.
     */
    public String[] checkMoreOptionState() {
        BMGroovoVideo item = mCurrentGroovoVideo;
        ArrayList<String> button = new ArrayList<String>();

        button.add(getResources().getString(R.string.REPORT_THIS_GROOVO));

        String items[] = new String[button.size()];
        for (int i = 0; i < button.size(); i++) {
            items[i] = button.get(i);
        }
        return items;
    }

    /**
     * Asks the user to confirm blocking, with the profile name placed into the message. Only OK
     * starts BlockUserAsyncTask; cancel does nothing.
     */
    private void blockUserPopup(final BMProfile bmProfile) {
        BMUIUtils.defaultMessagePopup(this, String.format(getResources().getString(R.string.BY_BLOCKING_THIS), bmProfile.name),
                new BMDefaultPopupListener.DefaultPopupListener() {
                    @Override
                    public void onOkPopupButtonClickListener() {
                        BlockUserAsyncTask blockUserAsyncTask = new BlockUserAsyncTask(bmProfile);
                        blockUserAsyncTask.execute();
                    }

                    @Override
                    public void onCancelPopupButtonClickListener() {

                    }
                });
    }

    /**
     * Shows a list dialog of the given labels. The click is matched by label text, not by index,
     * so the order of buttons doesn't matter, and a label matching neither string does nothing.
     */
    private void musicComfirmPopup(final String[] buttons, final BMGroovoVideo bmGroovoVideo) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(buttons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "moreOptionPopup :  which  :: " + which);
                if (getResources().getString(R.string.STAR_THIS_TRACK).equals(buttons[which])) {
                    StarredTrackAsyncTask starredTrackAsyncTask = new StarredTrackAsyncTask(bmGroovoVideo.track, true);
                    starredTrackAsyncTask.execute();
                } else if (getResources().getString(R.string.CREATE_GROOVO_WITH).equals(buttons[which])) {
                    Intent intent = new Intent(getApplicationContext(), BMMatchYourMoodActivity.class);
                    intent.putExtra("KEY_EXTRA_MATCH_YOUR_MOOD_TRACK", bmGroovoVideo.track);
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog_alert = dialog.create();
        dialog_alert.show();
    }

    @Override
    public void onAdapterItemClick(View img, int position) {
        Log.i(TAG, "OnAdapterItemClick View " + img.getId());
    }

    /**
     * Called by the pager on reaching the last page. It loads the next batch only when a list
     * exists and the server returned a cursor. A null cursor, after the final page or in type 21,
     * ends paging.
     */
    @Override
    public void onLoadMore() {
        Log.i(TAG, "onLoadMore :: ");
        if (mListItems != null && resultListItemsAfter != null) {
            DetailListAsyncTask detailListAsyncTask = new DetailListAsyncTask(false);
            detailListAsyncTask.execute();
        }
    }

    /**
     * Reloads from the first page, ignoring any cursor. Type 22 uses this to fetch its first list.
     */
    @Override
    public void onRefresh() {
        Log.i("onRefresh :: ", "");
        DetailListAsyncTask detailListAsyncTask = new DetailListAsyncTask(true);
        detailListAsyncTask.execute();
    }

    /**
     * Fragments call this to flip focus the same way a single tap does. From NONE it goes to
     * FOCUS, and from FOCUS back to NONE.
     */
    @Override
    public void OnDetailFocusChangeListner() {
        switch (mDetailFocus) {
            case NONE:
                onViewFocusChange(detail_focus.FOCUS);
                break;
            case FOCUS:
                onViewFocusChange(detail_focus.NONE);
                break;
        }
    }

    public void showToastBar(final String str) {
        BMToastBar.makeText(this, str, BMToastBar.LENGTH_SHORT).show();
    }

    /**
     * Fetches one batch of items for the current view type. A refresh starts over and replaces the
     * list, while a load-more appends to it; type 21 instead fetches a single item's info.
     */
    private class DetailListAsyncTask extends AsyncTask<Void, Void, BMResult<BMGroovoVideo>> {
        boolean mRefresh = false;

        public DetailListAsyncTask(boolean refresh) {
            // true means start over without a cursor and replace the list; false means continue
            // from resultListItemsAfter and append.
            mRefresh = refresh;
        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Void... voids) {
            BMDradenoManager bmDradenoManager = BMDradenoManager.getInstance();
            String after = null;
            // The cursor is used only for load-more, so a refresh always asks for the first page.
            if (!mRefresh && resultListItemsAfter != null) {
                after = resultListItemsAfter;
            }
            Log.d("getListItemData :: ", " after: " + after);

            // The view type picks the source, with 30 items per page: 22 is highlighted feeds for
            // the highlight track, 11 featured, 17 liked, 20 home feed, 18 the track's videos, 19
            // the artist's fan videos, and 21 the info for the first list item. Any other type is
            // the profile feed. Mode 21 needs mListItems to hold at least one item.
            BMResult<BMGroovoVideo> bmGroovoVideoBMResult = (viewType == 22) ?
                    BMDradenoManager.getInstance().getHighlightedFeedByTrack(mHighlightTrack, 30, after)
                    : ((viewType == 11) ? bmDradenoManager.getFeaturedGroovo(30, after)
                    : ((viewType == 17) ? bmDradenoManager.getLikedFeed(after, 30)
                    : ((viewType == 20) ? bmDradenoManager.getHomeFeedGroovos(30, after) :
                    ((viewType == 21) ? bmDradenoManager.getFeedInfo(mListItems.get(0)) :
                    ((viewType == 18) ? bmDradenoManager.getAllFeedByTrack(bmTrack, 30, after) :
                    ((viewType == 19) ? bmDradenoManager.getAllFeedByArtist(mProfile, 30, after) :
                            bmDradenoManager.getFeeds(mProfile, after, 30)))))));

            return bmGroovoVideoBMResult;
        }

        @Override
        protected void onPreExecute() {
            // If another load is still running, this task cancels itself before it starts, so
            // AsyncTask calls onCancelled instead of onPostExecute and nothing is fetched. The
            // flag is cleared when the running load delivers its result.
            if (_loadingFeed) {
                cancel(true);
                return;
            }
            _loadingFeed = true;
            // A progress indicator is shown only for the single-item type while nothing is
            // displayed yet, so other feeds load without a blocking spinner.
            if (viewType == 21 && mCurrentGroovoVideo == null) {
                showProgressBar();
            }
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> result) {
            // Clearing the flag first lets the next load start even if this result is a failure.
            _loadingFeed = false;
            if (viewType == 21) {
                hideProgressBar();
                if (result.isSuccess() == false) {
                    //fail

                    Log.e("getDetail ", "bmGroovoVideo List null");
                    if (viewType == 21) {
                        Log.e(TAG, "getNotifications state : Fail  errorcode ::: " + result.getError().getErrorCode());
                        mErrorView.setVisibility(View.VISIBLE);
                        // Error code 404 shows the deleted-item picture; any other failure shows
                        // the load-failed picture. initUI then hides the buttons and album layout.
                        if (result.getError().getErrorCode() == 404) {
                            Log.e(TAG, "getNotifications state :getErrorCode() == 404) ");
                            mErrorView.setBackground(getResources().getDrawable(R.drawable.deleted_groovo, getTheme()));
                        } else {
                            Log.e(TAG, "getNotifications state :getErrorCode() != 404) ");
                            mErrorView.setBackground(getResources().getDrawable(R.drawable.failed_to_load, getTheme()));
                        }

                        initUI();
                        return;
                    }
                } else {
                    mErrorView.setVisibility(View.GONE);
                    // A successful type-21 refresh replaces the list with the single fetched item,
                    // refreshes the pager and focuses index 0.
                    if (mRefresh) {
                        mListItems = new ArrayList<BMGroovoVideo>();
                        mListItems.add(result.data);
                    }

                    mPagerAdapter.setListItem(mListItems);
                    mPagerAdapter.notifyDataSetChanged();

                    changedFocus(0);

                    // Type 21 has no further pages, so clearing the cursor keeps onLoadMore from
                    // starting another request.
                    resultListItemsAfter = null;
                }
            } else {
                // Other types do nothing on failure. The list, pager and cursor keep their old
                // values, so a later load-more retries with the same cursor.
                if (result.isSuccess() == false) {
                    Log.e(TAG, "getListItemData : Fail");
                    return;
                }
                mErrorView.setVisibility(View.GONE);
                if (mRefresh) {
                    // A refresh swaps in the server's list and focuses its first item. For type 22
                    // this is the first time the screen has any items.
                    mListItems = result.datas;
                    mPagerAdapter.setListItem(mListItems);
                    mPagerAdapter.notifyDataSetChanged();

                    changedFocus(0);

                } else {
                    int prevListSize = mListItems.size();

                    // Load-more appends the new items after the existing ones. The current page
                    // and current item stay as they were, and the rebuilt pager gains pages past
                    // them.
                    for (int i = 0; i < result.datas.size(); i++) {
                        mListItems.add(result.datas.get(i));
                    }

                    mPagerAdapter.setListItem(mListItems);
                    mPagerAdapter.notifyDataSetChanged();

                }
                // The new cursor is stored for the next onLoadMore; null marks the last page.
                resultListItemsAfter = result.after;
            }
        }
    }

    /**
     * Sends a block request for one profile. The toast in onPreExecute appears before the request,
     * and the result is only logged.
     */
    private class BlockUserAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMProfile mProfile;

        public BlockUserAsyncTask(BMProfile bmProfile) {
            mProfile = bmProfile;
        }

        @Override
        protected void onPreExecute() {
            String string = String.format(getResources().getString(R.string.YOUVE_BLOCKED), mProfile.name);
            showToastBar(string);
        }

        @Override
        protected BMResult<JSONObject> doInBackground(Void... voids) {
            return BMDradenoManager.getInstance().blockUser(mProfile);
        }

        @Override
        protected void onPostExecute(BMResult<JSONObject> result) {
            if (result.isSuccess()) {
                //Success
                Log.v(TAG, "blockUser :  Success");
            } else {
                //fail
                Log.e(TAG, "blockUser :   Fail ");
            }
        }
    }

    private class ReportAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMGroovoVideo mGroovoVideo;

        public ReportAsyncTask(BMGroovoVideo bmGroovoVideo) {
            mGroovoVideo = bmGroovoVideo;
        }

        @Override
        protected void onPreExecute() {
            String string = getResources().getString(R.string.REPORT_SUBMITTED_GROOVO);
            showToastBar(string);
        }

        @Override
        protected BMResult<JSONObject> doInBackground(Void... voids) {
            BMResult<JSONObject> result = null;

            // An exception from reportFeed leaves result null, and onPostExecute treats that as a
            // failure.
            try {
                result = BMDradenoManager.getInstance().reportFeed(mGroovoVideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<JSONObject> result) {
            if (result != null && result.isSuccess()) {
                //Success
                Log.v(TAG, "ReportFeed :  Success");
            } else {
                //fail
                Log.e(TAG, "ReportFeed :   Fail ");
            }
        }
    }

    /**
     * Asks the server to delete an item and then removes it from the list and pager. The broadcast
     * and list removal run whatever deleteFeed returned; the result is only logged.
     */
    private class RemoveFeedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        BMGroovoVideo mGroovoVideo;

        public RemoveFeedAsyncTask(BMGroovoVideo bmGroovoVideo) {
            mGroovoVideo = bmGroovoVideo;
        }

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = false;
            // Any exception from deleteFeed is caught and reported as false.
            try {
                success = BMDradenoManager.getInstance().deleteFeed(mGroovoVideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressBar();

            Log.v(TAG, "deleteFeed :  Success  server result :: " + result);
            BMNotificationManager.getInstance().notify("notiKeyDeleteFeed", new BMNotiMessage(mGroovoVideo.reshare_id, mGroovoVideo));

            int position = mViewPager.getCurrentItem();
            BMGroovoVideo bmGroov = mListItems.get(position);

            mListItems.remove(position);

            mPagerAdapter.setListItem(mListItems);
            mPagerAdapter.notifyDataSetChanged();
            // When items remain, the pager moves to the page after the stored position. With none
            // left, the screen closes.
            if (mListItems.size() > 0) {
                Log.e(TAG, "mListItems.size() >0  : ");
                mViewPager.setCurrentItem(position + 1);
            } else {
                Log.e(TAG, "mListItems.size() <0  : ");
                BMDetailArtistActivity.this.finish();
            }
        }
    }

    /**
     * Stars or unstars a track on the server. A toast appears on failure, and on success only when
     * starring.
     */
    private class StarredTrackAsyncTask extends AsyncTask<Void, Void, Boolean> {
        boolean mState;
        BMTrack mGroovoTrack;

        public StarredTrackAsyncTask(BMTrack bmTrack, boolean state) {
            mGroovoTrack = bmTrack;
            mState = state;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean state = BMDradenoManager.getInstance().setBookmarkTrack(mState, mGroovoTrack);
            return state;
        }

        @Override
        protected void onPostExecute(Boolean state) {

            // The starred toast needs both a successful call and mState true, so a successful
            // unstar stays silent.
            if (state == true) {
                if (mState) {
                    showToastBar(getString(R.string.STARRED_YOU_CAN));
                }
            } else {
                // fail
                Log.e(TAG, " setBookmarkTrack fail");
                showToastBar(getString(R.string.FAILED_TO_STAR));
            }
        }
    }

    /**
     * Turns an item's highlight on or off on the server. On success the toast text follows mState;
     * a failure is only logged.
     */
    private class HighlightAsyncTask extends AsyncTask<Void, Void, BMResult<Boolean>> {
        boolean mState;
        BMGroovoVideo mGroovoVideo;

        public HighlightAsyncTask(BMGroovoVideo bmGroovoVideo, boolean state) {
            mGroovoVideo = bmGroovoVideo;
            mState = state;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMResult<Boolean> doInBackground(Void... voids) {
            BMResult<Boolean> result = BMDradenoManager.getInstance().sethighlightFeed(mGroovoVideo, mState);
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<Boolean> state) {

            if (state.isSuccess() == true) {
                if (mState) {
                    showToastBar(getString(R.string.HIGHLIGHT_THIS_GROOVO));
                } else {
                    showToastBar(getString(R.string.DELETE_FROM_HIGHLIGHT));
                }
            } else {
                // fail
                Log.e(TAG, " sethighlightFeed fail");
            }
        }
    }

    /**
     * Reshares an item through BMGroovoVideoManager, where a null result means failure.
     */
    private class reshareFeedTask extends AsyncTask<Void, Void, BMGroovoVideo> {
        BMGroovoVideo mGroovoVideo;

        public reshareFeedTask(BMGroovoVideo bmGroovoVideo) {
            mGroovoVideo = bmGroovoVideo;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMGroovoVideo doInBackground(Void... voids) {
            return BMGroovoVideoManager.getInstance().reshareGroovo(mCurrentGroovoVideo);
        }

        @Override
        protected void onPostExecute(BMGroovoVideo bmGroovoVideo) {
            // Only a successful reshare shows the toast and broadcasts the new item with its
            // reshare id.
            if (bmGroovoVideo == null) {
                Log.e("reshareGroovo ", "bmGroovoVideo null");
            } else {
                showToastBar(getString(R.string.SUCCESSFULLY_RESHARED_TO));
                BMNotificationManager.getInstance().notify("notiKeyReshareFeed", new BMNotiMessage(bmGroovoVideo.reshare_id, bmGroovoVideo));
            }
        }
    }
}
