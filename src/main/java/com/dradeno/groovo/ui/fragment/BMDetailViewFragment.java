/*
 * Shows one post of a paged detail screen: a looping ExoPlayer video, or a still thumbnail for
 * image posts, with a music panel and a rectangle banner ad. The post comes in as a parcelable
 * argument, and onCreateView builds the ad and the player before setLayout prepares the media
 * source. Playback runs only while both isStarted and isVisible are true, and the lifecycle
 * callbacks and setUserVisibleHint re-check that pair. The mute flag lives in BMAppManager and is
 * shared across pages through BMNotificationManager under "notiKeyMute", while panel focus arrives
 * under "notiKeyDetailFocus". onDetach releases the player and destroys the ad.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.BMDetailArtistActivity;
import com.dradeno.groovo.ui.BMPurchaseActivity;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.common.BMAbstractAdListener;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.ui.widget.OnSingleClickListener;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class BMDetailViewFragment extends Fragment implements BMNotificationListner {

    /**
     * Set true in onStart. Together with isVisible it decides whether playback may run, and
     * onNotified uses it to ignore focus changes that arrive before the page has started.
     */
    private Boolean isStarted = false;
    /**
     * Mirrors the last pager visibility hint. It stays false until setUserVisibleHint reports
     * true, so an off-screen page never starts playing.
     */
    private Boolean isVisible = false;
    public static BMDetailViewFragment fragment;
    /**
     * Post rendered by this page, read back from the KEY_EXTRA_DETAIL_DATA argument in onCreate.
     */
    public BMGroovoVideo mGroovoVideo;
    private static final String TAG = "BMDetailViewFragment";

    /**
     * Created in onCreateView and released in onDetach, so the start, stop and mute helpers guard
     * against it being null before the view exists.
     */
    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;

    Context mContext;

    ImageView mThumnailImageView;
    RelativeLayout mTouchLayout;
    ImageView mMuteIv;
    ImageView mCrownBadgeIv;


    RelativeLayout mAlbumLy;
    LinearLayout mAlbumLyUserdetial;
    ImageView mAlbumCoverIv;
    TextView mMusicTitleTv;
    TextView mArtistNameTv;

    /**
     * Held only while attached to a host that implements the interface, and cleared in onDetach.
     */
    BMFragmentCallback.DetailTouchFocusChangeListner mDetailFocuschangelistener;
    /**
     * Kept as a field so destrodyAd can destroy the banner when the fragment detaches.
     */
    com.facebook.ads.AdView adView;

    public BMDetailViewFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the page index and the post into the argument Bundle, so the framework can hand the
     * post back in onCreate after it recreates the fragment.
     */
    public static BMDetailViewFragment newInstance(int page, BMGroovoVideo video) {
        BMDetailViewFragment fragment = new BMDetailViewFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_EXTRA_DETAIL_PAGE_KEY", page);
        args.putParcelable("KEY_EXTRA_DETAIL_DATA", video);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mGroovoVideo stays null. setLayout and setAlbumLayout check for that
        // case.
        if (getArguments() != null) {
            mGroovoVideo = getArguments().getParcelable("KEY_EXTRA_DETAIL_DATA");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_view, container, false);

        // The spinner stays visible until the ad listener reports either a loaded ad or an error.
        final ProgressBar mAdProgressBar = rootView.findViewById(R.id.ad_progress);
        mAdProgressBar.setVisibility(View.VISIBLE);

        // The ad's cancel button opens BMPurchaseActivity instead of just closing the ad.
        ImageButton mCancelBtn = rootView.findViewById(R.id.ad_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BMMainApplication.getContext(), BMPurchaseActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout bannerContainer = rootView.findViewById(R.id.banner_container);
        LinearLayout adContainer = rootView.findViewById(R.id.ad_container);

        String id = BMMainApplication.getContext().getResources().getString(R.string.fb_banner_feeddetail_ad_id);

        // The banner uses the 250-high rectangle format. Its placement id is read from a string
        // resource.
        adView = new com.facebook.ads.AdView(BMMainApplication.getContext(), id, AdSize.RECTANGLE_HEIGHT_250);

        // Set an AdListener for the AdView
        adView.setAdListener(new BMAbstractAdListener(BMAnalyticsManager.VALUE_VIEW.detail.name()) {
                                 @Override
                                 public void onError(Ad ad, AdError adError) {
                                     super.onError(ad, adError);
                                     mAdProgressBar.setVisibility(View.GONE);
                                 }

                                 @Override
                                 public void onAdLoaded(Ad ad) {
                                     super.onAdLoaded(ad);
                                     mAdProgressBar.setVisibility(View.GONE);
                                 }

                                 @Override
                                 public void onAdClicked(Ad ad) {
                                     super.onAdClicked(ad);
                                 }


                                 @Override
                                 public void onInterstitialDisplayed(Ad ad) {
                                     super.onInterstitialDisplayed(ad);
                                 }

                                 @Override
                                 public void onInterstitialDismissed(Ad ad) {
                                     super.onInterstitialDismissed(ad);
                                 }

                                 @Override
                                 public void onLoggingImpression(Ad ad) {
                                     super.onLoggingImpression(ad);
                                 }
                             });

        // The view is attached to its container before the request is made, so the ad has a place
        // to render when it loads.
        adContainer.addView(adView);
        adView.loadAd();
        mThumnailImageView = rootView.findViewById(R.id.detail_thumnail);

        /* 영상이 로딩되는 동안 썸네일을 보여주고, 로딩이 끝나면 없애준다.*/
        mThumnailImageView.setVisibility(View.VISIBLE);


        /* ExoPlayer 설정*/
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Track selection adapts to bandwidth measured by the meter.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        // REPEAT_MODE_ONE loops the single clip. playWhenReady starts as true, but startVideoView
        // and stopVideoView reset it as visibility changes.
        mPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);
        mPlayer.setPlayWhenReady(true);

        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d(TAG, "isLoading: " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(TAG, "playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);
                // 정말 영상이 시작되었는지 알기 위해서는 playbackState 가 3일때를 알아야함.
                if (playbackState == Player.STATE_READY) {
                    mThumnailImageView.setVisibility(View.GONE);
                    mute();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "error : " + error.toString());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        mPlayerView = rootView.findViewById(R.id.player_view);
        mPlayerView.setPlayer(mPlayer);
        // An image post keeps the thumbnail as its only content and hides the player surface. Any
        // other type, including a null type, gets the video view.
        if (mGroovoVideo.type != null && mGroovoVideo.type.equals("image")) {
            mThumnailImageView.setVisibility(View.VISIBLE);
            mPlayerView.setVisibility(View.GONE); // 이미지의 경우 동영상 뷰를 숨긴다.
        } else {
            mPlayerView.setVisibility(View.VISIBLE);
        }

        mTouchLayout = rootView.findViewById(R.id.touch_layout);
        mAlbumLy = rootView.findViewById(R.id.album_ly);
        mAlbumLyUserdetial = rootView.findViewById(R.id.album_ly_userdetial);

        // Consume touches on the user detail area
        mAlbumLyUserdetial.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes every touch on the user detail area, so it does not fall
            // through to the touch layout behind it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }

        });

        mAlbumCoverIv = rootView.findViewById(R.id.album_cover_iv);
        mMusicTitleTv = rootView.findViewById(R.id.trac_title_tv);
        mArtistNameTv = rootView.findViewById(R.id.artist_name_tv);
        mMuteIv = rootView.findViewById(R.id.mute_iv);
        mCrownBadgeIv = rootView.findViewById(R.id.album_cover_crown_iv);

        OnSingleClickListener musicClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Toggles the shared mute flag, broadcasts it with this post's reshare_id so that
                // other listeners can follow, and then updates this page's icon and volume.
                if (v.getId() == R.id.mute_iv) {
                    BMAppManager.getInstance().setMuteFlag(!BMAppManager.getInstance().getMuteFlag());
                    BMNotificationManager.getInstance().notify("notiKeyMute", new BMNotiMessage(mGroovoVideo.reshare_id, BMAppManager.getInstance().getMuteFlag()));
                    setMuteIcon(BMAppManager.getInstance().getMuteFlag());
                }

            }
        };

        // Runs after the player has been created, because setLayout prepares the media source on
        // mPlayer.
        setLayout();
        mMuteIv.setOnClickListener(musicClickListener);

        // Only a BMDetailArtistActivity host changes the panel. Highlight mode always hides it,
        // while normal mode applies the host's current focus state.
        if (getActivity() instanceof BMDetailArtistActivity) {
            BMDetailArtistActivity parentActivity = (BMDetailArtistActivity) getActivity();
            switch (parentActivity.mDetailMode) {
                case MODE_HIGHLIGHT:
                    mAlbumLy.setVisibility(View.GONE);
                    break;
                case MODE_NORMAR:
                    setDetailFocusUI();
                    break;
            }
        }

        return rootView;

    }

    /**
     * Returns early when the view has not been inflated yet, because onNotified may call this
     * before onCreateView has run.
     */
    private void setAlbumLayout(BMUIUtils.detail_focus detailFocus) {
        if (mAlbumLy == null) {
            return;
        }

        if (mGroovoVideo == null) {
            mAlbumLy.setVisibility(View.GONE);
            return;
        }
        // NONE hides the panel. FOCUS fills it from the track, or, when there is no track, shows a
        // "no track" text for a video and hides the panel for an image.
        switch (detailFocus) {
            case NONE:
                mAlbumLy.setVisibility(View.GONE);
                break;
            case FOCUS:
                mAlbumLy.setVisibility(View.VISIBLE);
                if (mGroovoVideo.track != null) {
                    mAlbumCoverIv.setVisibility(View.VISIBLE);
                    GlideApp.with(BMMainApplication.getContext())
                            .load(mGroovoVideo.track.getThumbnail_url())
                            .centerCrop()
                            .into(mAlbumCoverIv);
                    mMusicTitleTv.setText(mGroovoVideo.track.getTitle());
                    mMusicTitleTv.setSelected(true);
                    mMusicTitleTv.setHorizontallyScrolling(true);

                    mArtistNameTv.setText(mGroovoVideo.track.getArtist_name());
                    mMuteIv.setVisibility(View.VISIBLE);
                    // Sets the icon for the current flag. setMuteIcon also calls mute(), so the
                    // volume stays in step with the icon.
                    setMuteIcon(BMAppManager.getInstance().getMuteFlag());
                    if (mGroovoVideo.is_artist_highlighted) {
                        mCrownBadgeIv.setVisibility(View.VISIBLE);
                        mCrownBadgeIv.setImageResource(R.drawable.crown_badge);
                    } else {
                        mCrownBadgeIv.setVisibility(View.GONE);
                    }
                } else {
                    if (mGroovoVideo.type != null && mGroovoVideo.type.equals("image")) {
                        // photo 에는 track 이없기 때문에 layout 자체를 숨긴다.
                        mAlbumLy.setVisibility(View.GONE);
                    } else {
                        mAlbumCoverIv.setVisibility(View.VISIBLE);
                        mMusicTitleTv.setText(BMMainApplication.getContext().getResources().getString(R.string.THERES_NO_TRACK));
                        mArtistNameTv.setText("");

                    }

                    // Without a track there is nothing to credit, so the mute toggle and the crown
                    // badge are both hidden.
                    mMuteIv.setVisibility(View.GONE);
                    mCrownBadgeIv.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Picks the sources. A non-null streaming_url means remote playback with the remote
     * thumbnail_url, for example an https stream plus its jpg. Otherwise both come from the local
     * paths given by getInternalVideoPath and getInternalThumbnailPath.
     */
    public void setLayout() {
        if (mGroovoVideo == null) {
            return;
        }

        Uri uri = null;
        String thumnailUrl = null;
        if (mGroovoVideo.streaming_url != null) {
            thumnailUrl = mGroovoVideo.thumbnail_url;
            if (mGroovoVideo.streaming_url != null)
                uri = Uri.parse(mGroovoVideo.streaming_url);
        } else {
            uri = Uri.parse(mGroovoVideo.getInternalVideoPath());
            thumnailUrl = mGroovoVideo.getInternalThumbnailPath();
        }

        if (thumnailUrl != null) {
            Log.v(TAG, "thumbnailUrl :: " + thumnailUrl);
            // fitCenter keeps the whole frame inside the placeholder, while the album cover
            // elsewhere uses centerCrop.
            GlideApp.with(getContext())
                    .load(thumnailUrl)
                    .fitCenter()
                    .into(mThumnailImageView);
            mGroovoVideo.getHeight();

        }

        if (uri != null) {
            // The data source factory handles both remote and local file URIs, using "groovo" as
            // the user agent. ExtractorMediaSource plays progressive files such as MP4.
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getContext(), "groovo");
            ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
            mPlayer.prepare(mediaSource);
        }

    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * A pager can call this before onStart. In that case isStarted is still false, so the else
     * branch only pauses, and stopVideoView checks for a null player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("DetailFragment", "setUserVisibleHint  isVisibleToUser :: " + isVisibleToUser);
        isVisible = isVisibleToUser;
        // On becoming visible, the page restarts playback and refreshes the mute icon, because
        // another page may have changed the shared flag while this one was hidden.
        if (isStarted && isVisible) {
            startVideoView();
            setMuteIcon(BMAppManager.getInstance().getMuteFlag());
        } else {
            stopVideoView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("DetailFragment", "onStart");
        isStarted = true;
        // Covers a page that was already marked visible before the fragment started.
        if (isVisible && isStarted) {
            startVideoView();
        } else {
            stopVideoView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("DetailFragment", "onResume");
        // Re-checked on resume, because returning from another activity calls onResume again while
        // the visibility hint is unchanged.
        if (isVisible && isStarted) {
            startVideoView();

        } else {
            stopVideoView();
        }
    }

    @Override
    public void onPause() {
        Log.v("DetailFragment", "onPause");

        // Every pause stops playback, whatever the visibility state.
        super.onPause();
        stopVideoView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v("DetailFragment", "onAttach");
        mContext = context;
        // The page listens for focus changes for as long as it is attached. It listens for mute
        // changes only while it is playing, through startVideoView.
        BMNotificationManager.getInstance().register("notiKeyDetailFocus", this);
        if (context instanceof BMFragmentCallback.DetailTouchFocusChangeListner) {
            mDetailFocuschangelistener = (BMFragmentCallback.DetailTouchFocusChangeListner) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the player's decoders and resources. After this call the player cannot be
        // prepared again.
        mPlayer.release();
        Log.v("DetailFragment", "onDetach");
        stopVideoView();
        // Only this page stops listening; the other pages alive in the pager keep their focus key.
        BMNotificationManager.getInstance().removeNotification(this);
        if (mDetailFocuschangelistener != null) {
            mDetailFocuschangelistener = null;
        }
        // Drops the mute subscription, which stopVideoView also removes when playback stops.
        BMNotificationManager.getInstance().removeNotification("notiKeyMute");
        destrodyAd();
    }

    private void updateUI(BMGroovoVideo music) {
    }

    /**
     * Frees the banner's resources when the page detaches. It does nothing if the ad was never
     * created.
     */
    public void destrodyAd() {
        Log.i(TAG, "destrodyAd :: ");
        if (adView != null) {
            adView.destroy();
        }
    }


    /**
     * Applies the host activity's current focus state. Other hosts leave the panel as inflated.
     */
    private void setDetailFocusUI() {
        if (getActivity() instanceof BMDetailArtistActivity) {
            setAlbumLayout(((BMDetailArtistActivity) getActivity()).mDetailFocus);
        }
    }

    /**
     * Resumes playback, reapplies the shared volume, and subscribes to mute broadcasts so that
     * only a playing page reacts to them.
     */
    public void startVideoView() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mute();
            BMNotificationManager.getInstance().register("notiKeyMute", this);
        }
    }

    /**
     * Pauses rather than releases, so the prepared source and position are kept for the next
     * startVideoView.
     */
    public void stopVideoView() {
        Log.v("DetailFragment", "stopVideoView mVideoView ");
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            BMNotificationManager.getInstance().removeNotification("notiKeyMute");
        }
    }

    /**
     * A true global flag always silences the player. A false flag gives volume 1 only in
     * MODE_NORMAR. For example, an unmuted flag in MODE_HIGHLIGHT still sets volume 0, and a host
     * that is not BMDetailArtistActivity leaves the volume as it was.
     */
    private void mute() {
        if (BMAppManager.getInstance().getMuteFlag()) {
            Log.v(TAG, "mute  get volume :: " + mPlayer.getVolume());
            mPlayer.setVolume(0);
        } else {
            Log.v(TAG, "unmute  get volume :: " + mPlayer.getVolume());
            if (getActivity() instanceof BMDetailArtistActivity) {
                BMDetailArtistActivity parentActivity = (BMDetailArtistActivity) getActivity();
                switch (parentActivity.mDetailMode) {
                    case MODE_HIGHLIGHT:
                        mPlayer.setVolume(0);
                        break;
                    case MODE_NORMAR:
                        mPlayer.setVolume(1);
                        break;
                }
            }

        }
    }

    /**
     * Updates the icon first and then the volume, so the audio matches the shown state.
     */
    public void setMuteIcon(boolean isMute) {
        if (isMute) {
            mMuteIv.setImageResource(R.drawable.mute);
        } else {
            mMuteIv.setImageResource(R.drawable.unmute);
        }
        mute();
    }

    @Override
    public void onNotified(String key, BMNotiMessage message) {
        Log.v(TAG, "onNotified message :: " + message.data);
        // A mute broadcast reapplies the volume from BMAppManager instead of reading message.data.
        if (key.equals("notiKeyMute")) {
            mute();
        } else if (key.equals("notiKeyDetailFocus")) {
            // Focus messages carry a BMUIUtils.detail_focus value in message.data. They are
            // applied only once the fragment has started, when the panel views exist.
            if (isStarted) {
                setAlbumLayout((BMUIUtils.detail_focus) message.data);
            }

        }
    }
}
