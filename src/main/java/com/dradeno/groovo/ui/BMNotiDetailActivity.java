/*
 * Shows one feed video opened from a notification. onCreate wires the views and gestures, blanks
 * the screen with initDetailInfo, and starts DetailVideoAsyncTask to fetch fresh feed data keyed
 * by the intent's parcelable. On success the fetched item is stored in mGroovoVideoData, which the
 * click, gesture and popup handlers then read. changeDetailInfo and updateDetailUI fill the texts,
 * and setPlayerView builds a looping ExoPlayer whose thumbnail covers the video until it is ready.
 * Double tap likes, single tap toggles the app-wide mute flag, long press or the reshare button
 * reshares, and a right swipe closes the screen. Like and reshare counts change locally first, and
 * each later server call runs in its own AsyncTask whose outcome is only logged or toasted.
 */
package com.dradeno.groovo.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;
import com.dradeno.groovo.ui.widget.BMToastBar;
import com.dradeno.groovo.ui.widget.OnSingleClickListener;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity that is also the OnClickListener for the profile, reshare, more-option, music and
 * reacts views registered in onCreate; onClick tells them apart by view id.
 */
public class BMNotiDetailActivity extends BMActivity implements View.OnClickListener {

    private final static String TAG =  BMNotiDetailActivity.class.getSimpleName();

    Context mContext;
    /**
     * Detail view type read from the intent in onCreate; 21 is the default both here and when the
     * extra is absent.
     */
    int viewType = 21;
    /**
     * Built in setCustomListner and fed every touch on mDetailLayout; its callbacks drive like,
     * mute, reshare and swipe-to-close.
     */
    public GestureDetector mGestureDetector;
    /**
     * Swipe thresholds checked in onFling: horizontal travel must exceed 120 px, vertical drift
     * must stay within 250 px, and horizontal speed must exceed 200 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    // ==================================================
    //                  basic
    // ==================================================
    LinearLayout mDetailLayout;
    RelativeLayout mMusicLy;
    private TextView mRreactsTv;
    ImageView mLikeIcon;
    ImageView mMuteIcon;
    LinearLayout mReshareLy;
    private ImageView mUserImgView;
    private TextView mUsernNmeTv;
    private TextView mReshareNameTv;
    private ImageView mMoreoptionBtn;
    private ImageView mErrorView;
    /**
     * Stays unclickable until a feed is loaded; updateDetailUI switches it together with the other
     * action views.
     */
    ImageButton reshareBtn;

    // ==================================================
    //                  Thumnail & Groovo & Player
    // ==================================================
    ImageView mThumnailImageView;
    private PlayerView mPlayerView;
    /**
     * Null until the feed loads and setPlayerView creates it, so each lifecycle callback checks it
     * before use.
     */
    private SimpleExoPlayer mPlayer;
    private TextView mMusicTitleTv;
    // ==================================================
    //                  Data
    // ==================================================
    BMGroovoVideo mGroovoVideoData;
    // ==================================================
    //                  Event Activity
    // ==================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_detail);
        mContext = this;

        mCenterProgressBar = findViewById(R.id.center_progressbar);
        mErrorView = findViewById(R.id.errorview);

        mDetailLayout = findViewById(R.id.detail_layout);
        reshareBtn =  findViewById(R.id.reshareBtn);
        mUserImgView = findViewById(R.id.user_img);
        mUsernNmeTv = findViewById(R.id.username_tv);
        mReshareLy = findViewById(R.id.reshare_ly);
        mReshareNameTv = findViewById(R.id.reshare_name_tv);
        mMoreoptionBtn = findViewById(R.id.moreoption_btn);
        // The more-option button stays hidden until changeDetailInfo has a feed to act on.
        mMoreoptionBtn.setVisibility(View.GONE);


        mMusicLy = findViewById(R.id.music_ly);
        mMusicTitleTv = findViewById(R.id.musicTitle);
        mRreactsTv = findViewById(R.id.reactsBtn);
        mLikeIcon = findViewById(R.id.like_icon_iv);
        // Like and mute icons only appear briefly, through showLikeIcon and showMuteIcon.
        mLikeIcon.setVisibility(View.GONE);
        mMuteIcon = findViewById(R.id.mute_icon_iv);
        mMuteIcon.setVisibility(View.GONE);

        mUserImgView.setOnClickListener(this);
        mUsernNmeTv.setOnClickListener(this);
        mReshareLy.setOnClickListener(this);
        mMoreoptionBtn.setOnClickListener(this);
        mMusicLy.setOnClickListener(this);
        mRreactsTv.setOnClickListener(this);
        // Single-click listener for reshare; a long press anywhere on mDetailLayout also reshares
        // through the gesture detector, and the button's own long click is turned off.
        reshareBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                doReshare(mGroovoVideoData);
            }
        });
        reshareBtn.setLongClickable(false);

        mThumnailImageView = findViewById(R.id.detail_thumnail);
        // The thumbnail covers the player view until the player reports STATE_READY.
        mThumnailImageView.setVisibility(View.VISIBLE);

        mPlayerView = findViewById(R.id.player_view);

        // Every gesture handler checks for a null feed, so taps and swipes before the fetch
        // completes do nothing except the right-swipe close.
        setCustomListner();

        // ==================================================
        //                   init value
        // ==================================================
        initDetailInfo();

        // A missing extra falls back to 21, the field's own default.
        viewType = getIntent().getIntExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 21);
        // This parcelable only seeds the request; the screen shows what DetailVideoAsyncTask
        // fetches, not this object.
        BMGroovoVideo bmGroovoVideo4Tmp = getIntent().getParcelableExtra("KEY_EXTRA_NOTI_DEATIL_DATA");
        (new DetailVideoAsyncTask(bmGroovoVideo4Tmp)).execute();
    }
    /**
     * Builds the gesture detector and routes every touch of mDetailLayout into it; the
     * OnGestureListener and OnDoubleTapListener split taps, long presses and flings between mute,
     * like, reshare and close.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setCustomListner() {

        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // The return value here does not decide delivery of later events, since the touch
                // listener on mDetailLayout consumes the stream itself.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                Log.v(TAG, "GestureDetector onLongPress ");
                // Long press reshares, the same as the reshare button; doReshare ignores it while
                // no feed is loaded.
                doReshare(mGroovoVideoData);
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                Log.v(TAG, "GestureDetector onFling ");
                try {
                    // Too much vertical drift rejects the fling: a drag from y=100 to y=400 drifts
                    // 300 px, over the 250 limit, so neither swipe branch runs.
                    if (Math.abs(motionEvent.getY() - motionEvent1.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;
                    // right to left swipe
                    if (motionEvent.getX() - motionEvent1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // A left swipe is only logged. Example: x going from 400 to 200 travels
                        // 200 px, over 120, and a speed of -300 px/s has magnitude 300, over 200,
                        // so it lands here.
                        Log.v(TAG, "GestureDetector Left Swipe ");
                    } else if (motionEvent1.getX() - motionEvent.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // A right swipe, e.g. x going from 100 to 300 at 300 px/s, closes the
                        // screen.
                        Log.v(TAG, "GestureDetector Right Swipe ");
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure in the swipe check is printed and the fling is still reported as
                    // not handled.
                    e.printStackTrace();
                }

                return false;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                Log.v(TAG, "GestureDetector onSingleTapConfirmed ");
                // GestureDetector confirms a single tap only when no second tap follows, so a
                // double tap never also toggles mute.
                doMute();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                Log.v(TAG, "GestureDetector onDoubleTap ");
                // Double tap only ever likes; on an already liked feed doLike skips the count and
                // the server call, so repeating it just replays the heart animation.
                doLike(true);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                Log.v(TAG, "GestureDetector onDoubleTapEvent ");
                return false;
            }
        });
        mDetailLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning true consumes ACTION_DOWN, which the framework needs before it keeps
                // delivering the rest of the gesture here; with false the detector would miss the
                // up, fling and double-tap events.
                return true;
            }
        });
    }
    public void doReshare(BMGroovoVideo bmGroovoVideo) {
        // With no feed loaded, as before the fetch completes, reshare does nothing.
        if (bmGroovoVideo == null) { return; }
        // The reshare count, when the feed has totals, is raised locally before the request
        // starts, and updateDetailUI recomputes the reacts total from it. reshareFeedTask only logs
        // a null result and does not lower the count again.
        if (bmGroovoVideo.total != null) bmGroovoVideo.total.reshare_count++;
        updateDetailUI(bmGroovoVideo);
        (new reshareFeedTask(bmGroovoVideo)).execute();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // setPlayerView reads the lifecycle state itself for the case where the fetch ends after
        // this resume.
        if (mPlayer != null) mPlayer.setPlayWhenReady(true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the player and its position; only playWhenReady is dropped, and onResume
        // raises it again.
        if (mPlayer != null) mPlayer.setPlayWhenReady(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's decoders and loaders; the instance cannot be prepared again
        // afterwards.
        if (mPlayer != null) mPlayer.release();
    }
    /**
     * Sets the feed's liked state to flag. Only a real change moves like_count and sends
     * LikedAsyncTask: with liked=false and like_count 5, doLike(true) gives 6 and one request, and
     * a second doLike(true) leaves 6 and sends nothing. The icon and the reacts total are
     * refreshed in both cases.
     */
    public void doLike(boolean flag) {
        if (mGroovoVideoData == null) { return; }
        if (mGroovoVideoData.liked != flag) {
            // react update, when the feed has totals
            if (mGroovoVideoData.total != null) {
                if (flag) {
                    // Counts move only when totals exist; a feed without totals just flips liked.
                    mGroovoVideoData.total.like_count++;
                } else {
                    mGroovoVideoData.total.like_count--;
                }
            }
            // server update
            (new LikedAsyncTask(mGroovoVideoData, flag)).execute();
        }
        // Assigned after the comparison above, so that check still sees the old state.
        mGroovoVideoData.liked = flag;
        showLikeIcon(flag);
        updateReactCountUI(mGroovoVideoData);
    }
    /**
     * Flips the app-wide mute flag, then reads it back for the broadcast, the icon and the player
     * volume, so all three use the new value. The broadcast carries this feed's reshare_id with
     * the flag under the notiKeyMute key.
     */
    public void doMute() {
        if (mGroovoVideoData == null) { return; }
        // change mute flag
        BMAppManager.getInstance().setMuteFlag(!BMAppManager.getInstance().getMuteFlag());
        BMNotificationManager.getInstance().notify("notiKeyMute", new BMNotiMessage(mGroovoVideoData.reshare_id, BMAppManager.getInstance().getMuteFlag()));
        showMuteIcon(BMAppManager.getInstance().getMuteFlag());
        // Volume 0 silences the player and 1 is its full volume; a null player is skipped, leaving
        // only the flag and icon changed.
        if (mPlayer != null) mPlayer.setVolume(BMAppManager.getInstance().getMuteFlag() ? 0 : 1);

    }
    /**
     * Liking zooms the heart in and starts a fade-out 250 ms later through BMDispatcher; unliking
     * just hides it. The view stays VISIBLE after the fade until updateDetailUI hides it on a
     * later redraw.
     */
    public void showLikeIcon(boolean flag) {
        if (mGroovoVideoData == null) { return; }
        if (flag) {
            mLikeIcon.setVisibility(View.VISIBLE);
            mLikeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));
            BMDispatcher.runOnMain(() -> {
                if (mLikeIcon != null)
                    mLikeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
            }, 250);
        } else {
            mLikeIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Picks the mute or unmute drawable for the new flag, then plays the same zoom-in and delayed
     * fade-out as the like icon.
     */
    public void showMuteIcon(boolean flag) {
        if (mGroovoVideoData == null) { return; }
        if(flag) {
            mMuteIcon.setBackground(getDrawable(R.drawable.mute_toast));
        } else {
            mMuteIcon.setBackground(getDrawable(R.drawable.unmute_toast));
        }

        mMuteIcon.setVisibility(View.VISIBLE);
        mMuteIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));
        BMDispatcher.runOnMain(() -> mMuteIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out)), 250);
    }
    /**
     * Profile taps open BMProfileActivity with either the reshared-from profile or the feed's own
     * profile; these views only become clickable once updateDetailUI has a loaded feed.
     */
    @Override
    public void onClick(View view) {
        BMProfile bmProfile;
        Intent intent;
        switch (view.getId()) {
            case R.id.reshare_ly:
                Log.v("onClick ", "reshare_ly ");
                bmProfile = mGroovoVideoData.reshared_from;
                intent = new Intent(this, BMProfileActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(intent);
                break;
            case R.id.username_tv:
                Log.v("onClick ", "username_ly ");
                bmProfile = mGroovoVideoData.profile;
                intent = new Intent(this, BMProfileActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(intent);
                break;
            case R.id.user_img:
                Log.v("onClick ", "username_ly ");
                bmProfile = mGroovoVideoData.profile;
                intent = new Intent(this, BMProfileActivity.class);
                intent.putExtra("KEY_EXTRA_PROFILE_DATA", bmProfile);
                startActivity(intent);
                break;
            case R.id.moreoption_btn:
                Log.v("onClick ", "moreoption_btn ");
                // checkMoreOptionState adds only the report label, so this popup shows a single
                // item.
                String [] moreOptionStrArray = checkMoreOptionState();
                moreOptionPopup(moreOptionStrArray.length, moreOptionStrArray, mGroovoVideoData);
                break;
            case R.id.music_ly:
                // Two fixed choices whose labels musicComfirmPopup matches back by their text.
                String [] musicOptionStrArray = new String[]{getString(R.string.STAR_THIS_TRACK), getString(R.string.CREATE_GROOVO_WITH)};
                musicComfirmPopup(musicOptionStrArray, mGroovoVideoData);
                break;
            case R.id.toolbar_left_btn:
                finish();
                break;
            case R.id.reactsBtn:
                intent = new Intent(this, BMReactsActivity.class);
                // The reacts screen receives the whole loaded feed under its detail key.
                intent.putExtra("KEY_EXTRA_DETAIL_DATA", mGroovoVideoData);
                startActivity(intent);
                break;

        }
    }
    /**
     * Blanks the texts and hides the reshare and music rows before the fetch. mGroovoVideoData is
     * still null when onCreate calls this, so every action view is also made unclickable until
     * updateDetailUI turns them back on.
     */
    public void initDetailInfo() {
        Log.e("changeDetailInfo", "ERROR mGroovoVideo null");
        mReshareLy.setVisibility(View.GONE);
        mMusicLy.setVisibility(View.GONE);

        mUsernNmeTv.setText("");
        mReshareNameTv.setText("");
        mMusicTitleTv.setText("");
        mRreactsTv.setText("");
        mRreactsTv.setText("");
        if (mGroovoVideoData == null) {
            mMoreoptionBtn.setClickable(false);
            mUserImgView.setClickable(false);
            mUsernNmeTv.setClickable(false);
            mReshareLy.setClickable(false);
            mMusicLy.setClickable(false);
            mRreactsTv.setClickable(false);
            reshareBtn.setClickable(false);
        }
    }

    /**
     * Shows a cancelable message dialog and finishes the screen one second later whether or not
     * the dialog was dismissed; a finishing activity gets no dialog.
     */
    public void showDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BMNotiDetailActivity.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage("Feed 정보가 없습니다.");
        alertDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.v(TAG, "showDialog !! GONE ");
                finish();
            }
        }, 1000);
    }
    /**
     * Fills the header from mGroovoVideoData, testing each part through checkIsItem; a null feed
     * only hides the more-option button. Its reacts text counts view_count alone and always uses
     * quantity 2, e.g. 7 views give the plural form for 7, until updateDetailUI replaces it with
     * the summed total.
     */
    public void changeDetailInfo() {
        if (mGroovoVideoData == null) {
            mMoreoptionBtn.setVisibility(View.GONE);
            return;
        }
        mMoreoptionBtn.setVisibility(View.VISIBLE);
        // username
        if (checkIsItem(mGroovoVideoData.profile) && checkIsItem(mGroovoVideoData.profile.name)) {
            mUsernNmeTv.setText(mGroovoVideoData.profile.name);
        } else {
            Log.e("changeDetailInfo", "ERROR no profile username");
        }
        // username_img
        if (checkIsItem(mGroovoVideoData.profile) && checkIsItem(mGroovoVideoData.profile.profile_url)) {
            // The profile image is center-cropped, then circle-cropped; an absent profile or URL
            // loads the empty-profile drawable the same way.
            GlideApp.with(getApplicationContext())
                    .load(mGroovoVideoData.profile.profile_url).centerCrop()
                    .circleCrop()
                    .into(mUserImgView);
        } else {
            Log.e("changeDetailInfo", "ERROR no profile profile_url");
            GlideApp.with(getApplicationContext())
                    .load(R.drawable.profile_empty)
                    .centerCrop().circleCrop()
                    .into(mUserImgView);
        }
        // reshare ly
        if (checkIsItem(mGroovoVideoData.reshared_from) && checkIsItem(mGroovoVideoData.reshared_from.name)) {
            mReshareLy.setVisibility(View.VISIBLE);
            mReshareNameTv.setText(mGroovoVideoData.reshared_from.name);
        } else {
            mReshareLy.setVisibility(View.GONE);
        }
        // music ly
        if (checkIsItem(mGroovoVideoData.track) && checkIsItem(mGroovoVideoData.track.getTitle())) {
            // The music row uses getTitle here, while updateDetailUI uses getDisplayTrackInfo and
            // writes over it.
            mMusicLy.setVisibility(View.VISIBLE);
            mMusicTitleTv.setText(mGroovoVideoData.track.getTitle());
        } else {
            mMusicLy.setVisibility(View.GONE);
        }
        // react
        if (checkIsItem(mGroovoVideoData.total)) {
            int totalCount = mGroovoVideoData.total.view_count;
            Resources res = getResources();
            String count = res.getQuantityString(R.plurals.REACT, 2, totalCount);
            mRreactsTv.setText(count);
        }
        // like tag
        mLikeIcon.setSelected(false);
        // The liked value becomes the like icon's tag, false when absent.
        if (checkIsItem(mGroovoVideoData.liked)) {
            mLikeIcon.setTag(mGroovoVideoData.liked);
        } else {
            mLikeIcon.setTag(false);
        }
    }

    /**
     * Enables every action view and redraws the profile, reshare row, music row and reacts count
     * from the given feed. The enable check reads mGroovoVideoData while the texts come from the
     * argument; each shown caller passes that same field.
     */
    private void updateDetailUI(BMGroovoVideo bmGroovoVideo) {

        if (mGroovoVideoData == null) {
            mMoreoptionBtn.setClickable(false);
            mUserImgView.setClickable(false);
            mUsernNmeTv.setClickable(false);
            mReshareLy.setClickable(false);
            mMusicLy.setClickable(false);
            mRreactsTv.setClickable(false);
            reshareBtn.setClickable(false);
            return;
        } else {
            mMoreoptionBtn.setClickable(true);
            mUserImgView.setClickable(true);
            mUsernNmeTv.setClickable(true);
            mReshareLy.setClickable(true);
            mMusicLy.setClickable(true);
            mRreactsTv.setClickable(true);
            reshareBtn.setClickable(true);
        }

        // User Profile Image
        BMProfile bmProfile = bmGroovoVideo.profile;
        // Falls back to the empty-profile drawable when no profile or URL is set.
        if (bmProfile != null && bmProfile.profile_url != null) {
            GlideApp.with(getApplicationContext())
                    .load(bmProfile.profile_url).centerCrop()
                    .circleCrop()
                    .into(mUserImgView);
        } else {
            GlideApp.with(getApplicationContext())
                    .load(R.drawable.profile_empty)
                    .centerCrop().circleCrop()
                    .into(mUserImgView);
        }
        // User Name
        if (bmProfile != null && bmProfile.name != null) {
            mUsernNmeTv.setText(bmGroovoVideo.profile.name);
        } else {
            mUsernNmeTv.setText("");
        }
        // reshare Name
        if (bmGroovoVideo.reshared_from != null && bmGroovoVideo.reshared_from.name != null) {
            mReshareLy.setVisibility(View.VISIBLE);
            mReshareNameTv.setText(bmGroovoVideo.reshared_from.name);
        } else {
            mReshareLy.setVisibility(View.GONE);
        }
        // Music
        if (bmGroovoVideo.track == null || bmGroovoVideo.track.getDisplayTrackInfo() == null) {
            // A track without display info hides the row even when it has a title.
            mMusicLy.setVisibility(View.GONE);
        } else {
            mMusicLy.setVisibility(View.VISIBLE);
            mMusicTitleTv.setText(bmGroovoVideo.track.getDisplayTrackInfo());
            // marquee properties
            mMusicTitleTv.setSelected(true);
            // Marquee scrolling needs the TextView selected and horizontally scrolling; without
            // both, a long title is just cut off.
            mMusicTitleTv.setHorizontallyScrolling(true);
        }
        // react
        updateReactCountUI(bmGroovoVideo);

        // Like and mute overlays are hidden on every redraw, so a reshare or a fresh load clears a
        // leftover icon.
        mLikeIcon.setVisibility(View.GONE);
        mMuteIcon.setVisibility(View.GONE);
    }
    /**
     * The reacts total is views plus reshares plus likes, e.g. 10 + 2 + 3 = 15, which uses
     * quantity 2 and shows the plural text for 15; a total of 0 or 1 uses quantity 1. A feed
     * without totals leaves the text untouched.
     */
    private void updateReactCountUI(BMGroovoVideo bmGroovoVideo) {
        if (bmGroovoVideo.total != null) {
            int reactCount = bmGroovoVideo.total.view_count + bmGroovoVideo.total.reshare_count + bmGroovoVideo.total.like_count;
            String reacts;
            if (reactCount > 1) {
                reacts = String.format(getResources().getQuantityString(R.plurals.REACT, 2, reactCount));
            } else {
                reacts = String.format(getResources().getQuantityString(R.plurals.REACT, 1, reactCount));
            }
            mRreactsTv.setText(reacts);
        }
    }
    /**
     * Collects the more-option labels in a list and copies them into an array; only the report
     * label is added, so the result always has length 1.
     */
    public String[] checkMoreOptionState() {
        BMGroovoVideo data = mGroovoVideoData;
        ArrayList<String> strArray = new ArrayList<>();
        strArray.add(getResources().getString(R.string.REPORT_THIS_GROOVO));

        String [] moreOptionStrArray = new String [strArray.size()];
        for (int i = 0; i < strArray.size(); i ++) {
            moreOptionStrArray[i] = strArray.get(i);
        }
        return moreOptionStrArray;
    }
    /**
     * Needs mGroovoVideoData set, as it reads thumbnail_url and streaming_url. Loads the
     * thumbnail, builds a player with adaptive track selection, attaches the listener and the
     * view, and prepares the progressive media source last.
     */
    public void setPlayerView() {
        // mThumnailImageView setup
        GlideApp.with(getApplicationContext())
                .load(mGroovoVideoData.thumbnail_url).optionalFitCenter()
                .into(mThumnailImageView);

        // mPlayerView setup
        Uri uri = Uri.parse(mGroovoVideoData.streaming_url);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector( videoTrackSelectionFactory);

        // Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Repeat-one loops the single video without end.
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Playback starts as soon as it is ready, unless the screen has already been paused.
        // onResume and onPause switch this flag later.
        mPlayer.setPlayWhenReady(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        // The app-wide mute flag holds here too; doMute switches it.
        mPlayer.setVolume(BMAppManager.getInstance().getMuteFlag() ? 0 : 1);


        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d(TAG, "isLoading: " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(TAG, "playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);

                if (playbackState == Player.STATE_READY) {
                    // The thumbnail is removed once playback is ready and is never shown again,
                    // even when the loop restarts or an error follows.
                    mThumnailImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors are only logged; when playback never reaches ready, the thumbnail simply
                // stays in place.
                Log.d(TAG, "error : " + error.toString());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onSeekProcessed() {}
        });

        // Bind the player to the view.
        mPlayerView.setPlayer(mPlayer);

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,"groovo");
        // This is the MediaSource representing the media to be played.

        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);


        // Preparing comes after the listener and view are attached, so the listener sees the
        // buffering and ready transitions from the start.
        mPlayer.prepare(videoSource);
    }

    /**
     * Shows buttonsStr as a list and acts on the tapped label by comparing its text with string
     * resources, so the array's order does not matter. A label matching none of them does nothing.
     */
    public void moreOptionPopup(int optionNum, final String [] buttonsStr, final BMGroovoVideo bmGroovoVideo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(buttonsStr ,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                Log.v(TAG, "moreOptionPopup :  which  :: " + which);
                if(getApplicationContext().getResources().getString(R.string.LIKE_2).equals(buttonsStr[which])) {
                    doLike(true);
                } else if(getApplicationContext().getResources().getString(R.string.UNLIKE).equals(buttonsStr[which])) {
                    doLike(false);
                } else if (getApplicationContext().getResources().getString(R.string.SHARE).equals(buttonsStr[which])) {
                    Intent intent = new Intent(mContext, BMShareFeedActivity.class);
                    intent.putExtra("KEY_EXTRA_SHARE_FEED_DATA", mGroovoVideoData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if (getApplicationContext().getResources().getString(R.string.SELECT_COVER).equals(buttonsStr[which])) {
                } else if (getApplicationContext().getResources().getString(R.string.DELETE).equals(buttonsStr[which])) {
                    // Deletion asks for confirmation first; only the OK button starts
                    // RemoveFeedAsyncTask.
                    BMUIUtils.defaultMessagePopup(mContext, getResources().getString(R.string.IT_WILL_BE), new BMDefaultPopupListener.DefaultPopupListener() {
                        @Override
                        public void onOkPopupButtonClickListener() {
                            (new RemoveFeedAsyncTask(bmGroovoVideo)).execute();
                        }

                        @Override
                        public void onCancelPopupButtonClickListener() {

                        }
                    });

                } else if (getApplicationContext().getResources().getString(R.string.REPORT_THIS_GROOVO).equals(buttonsStr[which])) {
                    (new ReportAsyncTask(bmGroovoVideo)).execute();
                } else if (getApplicationContext().getResources().getString(R.string.BLOCK_THIS_USER).equals(buttonsStr[which])) {
                    blockUserPopup(bmGroovoVideo.profile);
                }
                return;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Formats the profile's name into the BY_BLOCKING_THIS text and only starts BlockUserAsyncTask
     * after OK; cancel does nothing.
     */
    private void blockUserPopup(final BMProfile bmProfile) {
        BMUIUtils.defaultMessagePopup(this, String.format(getResources().getString(R.string.BY_BLOCKING_THIS), bmProfile.name), new BMDefaultPopupListener.DefaultPopupListener() {

            @Override
            public void onOkPopupButtonClickListener() {
                (new BlockUserAsyncTask(bmProfile)).execute();

            }

            @Override
            public void onCancelPopupButtonClickListener() {

            }
        });
    }
    /**
     * Uses the same label matching as moreOptionPopup: starring bookmarks the feed's track in the
     * background, and the other choice opens BMMatchYourMoodActivity with that track.
     */
    private void musicComfirmPopup(final String [] buttonsStr, final BMGroovoVideo bmGroovoVideo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(buttonsStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                Log.v(TAG, "moreOptionPopup :  which  :: " + which);
                if(getResources().getString(R.string.STAR_THIS_TRACK).equals(buttonsStr[which])) {
                    (new StarredTrackAsyncTask(bmGroovoVideo.track)).execute();
                } else if(getResources().getString(R.string.CREATE_GROOVO_WITH).equals(buttonsStr[which])) {
                    Intent intent = new Intent(getApplicationContext(), BMMatchYourMoodActivity.class);
                    intent.putExtra("KEY_EXTRA_MATCH_YOUR_MOOD_TRACK", bmGroovoVideo.track);
                    startActivity(intent);
                }
                return;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public void showToastBar(String str) {
        BMToastBar.makeText(this, str, BMToastBar.LENGTH_SHORT).show();
    }

    /**
     * A plain non-null test; a boxed value counts as present even when it is false or zero.
     */
    public boolean checkIsItem(Object object) {
        return object != null;
    }

    // ==================================================
    //                      AsyncTask Inner
    // ==================================================
    private class DetailVideoAsyncTask extends AsyncTask<Void, Void, BMResult<BMGroovoVideo>> {
        /**
         * The notification's copy, used only as the request key for getFeedInfo.
         */
        BMGroovoVideo mGroovoVideo;

        public DetailVideoAsyncTask(Context context) { }
        public DetailVideoAsyncTask(BMGroovoVideo mGroovoVideo) { this.mGroovoVideo = mGroovoVideo; }
        @Override
        protected void onPreExecute() {
            // The progress bar spans the fetch; onPostExecute hides it first on every path.
            showProgressBar();
        }

        @Override
        protected BMResult<BMGroovoVideo> doInBackground(Void... voids) {
            // Runs off the main thread and returns a result wrapper whose success flag, data and
            // error drive onPostExecute.
            return BMDradenoManager.getInstance().getFeedInfo(mGroovoVideo);
        }

        @Override
        protected void onPostExecute(BMResult<BMGroovoVideo> bmGroovoVideoResult) {
            hideProgressBar();

            // The field takes the result's data even on failure, so later handlers see whatever
            // data the failed result carried.
            mGroovoVideoData = bmGroovoVideoResult.data;
            if (!bmGroovoVideoResult.isSuccess()) {
                Log.e("getFeed ", "bmGroovoVideo null");
                if (mGroovoVideoData == null) {
                    mMoreoptionBtn.setClickable(false);
                    mUserImgView.setClickable(false);
                    mUsernNmeTv.setClickable(false);
                    mReshareLy.setClickable(false);
                    mMusicLy.setClickable(false);
                    mRreactsTv.setClickable(false);
                }
                mErrorView.setVisibility(View.VISIBLE);
                // Server code 404 shows the deleted-feed image; any other failure shows the
                // generic load-failure image.
                if(bmGroovoVideoResult.getError().getErrorCode() == 404) {
                    mErrorView.setBackground(getResources().getDrawable(R.drawable.deleted_groovo, getTheme()));
                }else {
                    mErrorView.setBackground(getResources().getDrawable(R.drawable.failed_to_load, getTheme()));
                }
                return;
            }
            // Hiding the error view on success clears any failure image shown earlier.
            mErrorView.setVisibility(View.GONE);

            // updateDetailUI enables clicks only once mGroovoVideoData is set. setPlayerView reads
            // thumbnail_url and streaming_url from the same field, so both run only on the success
            // path. changeDetailInfo shows the more-option button; updateDetailUI then redraws the
            // texts they share. A screen already destroyed gets no player, as onDestroy has passed.
            changeDetailInfo();
            updateDetailUI(mGroovoVideoData);
            if (!isDestroyed()) setPlayerView();
        }
    }
    /**
     * Sends the reshare; a non-null reply shows the success toast and a null one is only logged.
     */
    private class reshareFeedTask extends AsyncTask<Void, Void, BMGroovoVideo> {
        BMGroovoVideo mGroovoVideo;

        public reshareFeedTask(BMGroovoVideo mGroovoVideo) {
            this.mGroovoVideo = mGroovoVideo;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BMGroovoVideo doInBackground(Void... voids) {
            return BMGroovoVideoManager.getInstance().reshareGroovo(mGroovoVideo);
        }

        @Override
        protected void onPostExecute(BMGroovoVideo bmGroovoVideo) {
            if (bmGroovoVideo == null) {
                Log.e("reshareGroovo ", "bmGroovoVideo null");
            } else {
                String reshareTitle = getString(R.string.SUCCESSFULLY_RESHARED_TO);
                showToastBar(reshareTitle);
            }
        }
    }
    /**
     * Posts the new like state; the outcome is only logged, and the local count and icon stay as
     * doLike set them.
     */
    private class LikedAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMGroovoVideo mGroovoVideo;
        boolean mState;

        public LikedAsyncTask(BMGroovoVideo mGroovoVideo, boolean state) {
            this.mGroovoVideo = mGroovoVideo;
            this.mState = state;
        }
        @Override
        protected void onPreExecute() {}

        @Override
        protected BMResult<JSONObject> doInBackground(Void... voids) {
            return BMDradenoManager.getInstance().likeFeed(mGroovoVideo, mState);
        }

        @Override
        protected void onPostExecute(BMResult<JSONObject> bmResult) {
            if (bmResult.isSuccess()) {
                Log.v(TAG, "liked state :" + mState + "  Success");
            } else {
                Log.e(TAG, "liked state : " + mState + "  Fail ");
            }
        }
    }
    private class ReportAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMGroovoVideo mGroovoVideo;

        public ReportAsyncTask(BMGroovoVideo mGroovoVideo) {
            this.mGroovoVideo = mGroovoVideo;
        }

        @Override
        protected void onPreExecute() {
            // The submitted toast appears before the request runs, so it shows even when reporting
            // then fails.
            String reportTitle = getResources().getString(R.string.REPORT_SUBMITTED_GROOVO);
            showToastBar(reportTitle);
        }

        @Override
        protected BMResult<JSONObject> doInBackground(Void... voids) {
            BMResult<JSONObject> result = null;
            try {
                // Exceptions are swallowed and turn into a null result, which onPostExecute logs
                // as a failure.
                result = BMDradenoManager.getInstance().reportFeed(mGroovoVideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BMResult<JSONObject> bmResult) {
            if (bmResult != null && bmResult.isSuccess()) {
                Log.v(TAG, "ReportFeed :  Success");
            } else {
                Log.e(TAG, "ReportFeed :   Fail ");
            }
        }
    }
    /**
     * Deletes the feed behind the progress bar; success and failure are only logged and the screen
     * stays open.
     */
    private class RemoveFeedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        BMGroovoVideo mGroovoVideo;

        public RemoveFeedAsyncTask(BMGroovoVideo mGroovoVideo) {
            this.mGroovoVideo = mGroovoVideo;
        }

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean removed = false;
            try {
                // Exceptions are printed and leave removed false, so onPostExecute logs a failure.
                removed = BMDradenoManager.getInstance().deleteFeed(mGroovoVideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return removed;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            hideProgressBar();
            // doInBackground always returns a non-null Boolean, so unboxing here cannot fail.
            if (isSuccess) {
                Log.v(TAG, "deleteFeed :  Success");
            } else {
                Log.e(TAG, "deleteFeed :   Fail ");
            }
        }
    }
    private class BlockUserAsyncTask extends AsyncTask<Void, Void, BMResult<JSONObject>> {
        BMProfile mProfile;
        public BlockUserAsyncTask(BMProfile mProfile) { this.mProfile = mProfile; }
        @Override
        protected void onPreExecute() {
            // The toast is shown before the request, with the blocked user's name formatted into
            // the text.
            String title = String.format(getResources().getString(R.string.YOUVE_BLOCKED), mProfile.name);
            showToastBar(title);
        }
        @Override
        protected BMResult<JSONObject> doInBackground(Void... voids) {
            return BMDradenoManager.getInstance().blockUser(mProfile);
        }
        @Override
        protected void onPostExecute(BMResult<JSONObject> bmResult) {
            if (bmResult.isSuccess()) {
                Log.v(TAG, "blockUser :  Success");
            } else {
                Log.e(TAG, "blockUser :   Fail ");
            }
        }
    }
    /**
     * Bookmarks the track in the background and toasts the outcome either way.
     */
    private class StarredTrackAsyncTask extends AsyncTask<Void, Void, Boolean> {
        BMTrack mGroovoTrack;

        public StarredTrackAsyncTask(BMTrack mGroovoTrack) {
            this.mGroovoTrack = mGroovoTrack;
        }
        @Override
        protected void onPreExecute() {}
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Passes true as the bookmark flag together with the track taken from the feed.
            return BMDradenoManager.getInstance().setBookmarkTrack(true, mGroovoTrack);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                showToastBar(getString(R.string.STARRED_YOU_CAN));
            } else {
                Log.e(TAG, " setBookmarkTrack fail");
                showToastBar(getString(R.string.FAILED_TO_STAR));
            }
        }
    }

}
