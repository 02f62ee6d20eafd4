package com.dradeno.groovo.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.sticker.BMSticker;
import android.glmediakit.view.GLPreview;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.StickerView;
import android.groovo.videoeditor.VideoEditor;
import android.groovo.videoeditor.core.VideoEditPreview;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.editor.StickerOverlay;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.purchaseutil.IabHelper;
import com.dradeno.groovo.purchaseutil.IabResult;
import com.dradeno.groovo.purchaseutil.Inventory;
import com.dradeno.groovo.purchaseutil.Purchase;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMChooseFilterFragment;
import com.dradeno.groovo.ui.fragment.BMLoadingFragment;
import com.dradeno.groovo.ui.fragment.BMStickerFragment;
import com.dradeno.groovo.ui.fragment.BMTrimFragment;
import com.dradeno.groovo.ui.fragment.BMTutorialFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.ui.widget.BMGroovoProgressCircle;
import com.dradeno.groovo.utils.BMConstant;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.InterstitialAd;

import java.util.concurrent.Future;

import np.dcc.protect.EntryPoint;

/**
 * Editor screen for previewing a clip with filters, stickers and music, then saving or sharing it.
 * The helper classes in this package reach its package-private fields
 * directly, so renaming or hiding those fields breaks them.
 */
public class BMEffectActivity extends BMActivity
        implements View.OnClickListener, BMFragmentCallback.RoadingFragmentListener, StickerView.StickerViewCallback {
    final static String TAG = BMEffectActivity.class.getSimpleName();

    // The code protector's entry point; no method of this class is native.
    static {
        EntryPoint.stub(20);
    }

    /**
     * 12 * 1000 = 12000.
     */
    private static final int MAX_DURATION = 12 * 1000;
    /**
     * 720 x 1280 is a portrait 9:16 output frame.
     */
    private static final int OUTPUT_WIDTH = 720;
    private static final int OUTPUT_HEIGHT = 1280;
    private static final int PROGRESS_BAR_MAX = 1000;

    /**
     * The four share request codes must stay distinct. ShareChooserRunnable and
     * InstagramShareRunnable keep their own copies of 6503 and 6500, so a change here must be
     * repeated there.
     */
    private final static int ACTIVITY_REQ_INSTAGRAM = 6500;
    private final static int ACTIVITY_REQ_FACEBOOK = 6501;
    private final static int ACTIVITY_REQ_FBMEESSENGER = 6502;
    private final static int ACTIVITY_REQ_OTHERS = 6503;

    private final static int REQUEST_CODE_PICK = 1001;
    final float scaleFactor = 2.0f;
    final int duration = 250;
    SurfaceTexture mSurfaceTexture = null;
    /**
     * Keeps the play index, the item text, the sticker playback and the progress circle in step
     * with the video preview.
     */
    private VideoEditPreview.IPlayerListener mPlayerListener = new VideoEditPreview.IPlayerListener() {
        private long mLastTime = 0;

        @Override
        public void onStarted(int playingItem) {
            Log.v(TAG, "onStarted");
            mPlayIndex = playingItem;
            updatePlayItemText(mPlayIndex);
            // Stickers restart on every playback start and are stopped again in onFinished.
            mEditController.playSticker();
        }

        @Override
        public void onFinished() {
            Log.v(TAG, "onFinished");
            mLastTime = 0;
            mEditController.stopSticker();
        }

        @Override
        public boolean onFrameAvailable(long progressMs) {
            // The cast to int keeps the value exact only below 2^31. For example, 12,000
            // milliseconds fits easily.
            mPb.setProgress((int) progressMs);
            return false;
        }

        @Override
        public void onPlayNext(int playingItem) {
            mPlayIndex = playingItem;
            // Stickers are restarted for the next item unless the player is both playing and in
            // repeat mode.
            if (!mVideoPlayer.isPlaying() || !mVideoPlayer.isRepeatMode()) mEditController.playSticker();
        }

        @Override
        public void onError(String message) {
            Log.e(TAG, "onError, " + message);
            Toast.makeText(BMEffectActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };
    ImageButton toolbarLeftBtn;
    TextView toolbarPostBtn;
    RelativeLayout toolbarPremiumBtn;
    ImageButton filterBtn;
    RelativeLayout filterNameLayout;
    TextView filterNameTv;
    ImageButton stickerBtn;
    ImageView musicChoiceBtn;
    RelativeLayout mProgressDividerLayout;
    RelativeLayout mCoverTop;
    RelativeLayout mCoverBottom;
    RelativeLayout mWatrmarkBtn;
    RelativeLayout mDefaultButtonLayout;
    Runnable hideTextTask;
    private String mVideoFilename;
    private String mFilePath;
    private ContentValues mCurrentVideoValues;
    private String mSampleFolder;
    private VideoEditor mVideoEditor;
    VideoEditPreview mVideoPlayer;
    private BMEditController mEditController;
    private Future<Void> mFuture;
    private BMGroovoProgressCircle mPb;
    private int mPlayIndex = 0;
    private int mStickerIndex = 0;
    private int mMusicIndex = 0;
    private boolean mIsEditing = false;
    private boolean mIsSignleItem = false;
    private boolean mRemoveMode = false;
    private boolean willEditingMode = false;
    private boolean mOnTrashcan = false;
    private ImageView filterNameLabel;
    private ImageButton checkBtn;
    private GLPreview mPreview;
    private StickerOverlay mStickerOverlay;
    private BMGroovoData mGroovoData;
    Rect mRectTrashCan;
    LinearLayout share_ly;

    BMGroovoVideo mGroovoVideo = null;

    Context mContext;
    InterstitialAd interstitialAd;

    public boolean mUsedPrmProduct_sticker = false;
    public boolean mUsedPrmProduct_effect = false;

    BMRawMeterial bmRawMeterial;
    BMTrack bmTrack;

    IabHelper mHelper;

    Animation mRotationAnim;
    boolean isFirstPlay = false;

    /**
     * Only the result callback acts; setup and purchase callbacks are ignored here.
     */
    public BMInAppManager.BMSubsListener mSubsListener = new BMInAppManager.BMSubsListener() {
        @Override
        public void onSetupFinishedListener() {

        }

        @Override
        public void onPurchaseFinishedListener(IabResult result, Purchase inventory) {

        }

        @Override
        public void onResultHelper(IabResult result, Inventory inventory) {
            // The purchase state is broadcast before the branches below, so listeners hear it even
            // when this screen moves on.
            BMNotificationManager.getInstance().notify("purchaseState", new BMNotiMessage("result", result));

            // Premium users, and users who applied no premium sticker or effect, pause the editor
            // and move on to the loading fragment.
            if (BMInAppManager.getInstance().isPremium()) {
                mEditController.pause();
                changeFragment(BMLoadingFragment.newInstance(), false, false);
            } else if (!mUsedPrmProduct_effect && !mUsedPrmProduct_sticker) {
                mEditController.pause();
                changeFragment(BMLoadingFragment.newInstance(), false, false);
            } else {
                // A non-premium user who used a premium sticker or effect stays in the editor and
                // only the buttons are refreshed.
                updateButton(mIsEditing, false);
            }
        }
    };

    private void printScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Log.d(TAG, "screen: " + metrics.widthPixels + " x " + metrics.heightPixels + ", density: " + metrics.density);
    }

    /**
     * The editing toolbar: back, post, and the premium button that only a free user with premium
     * content in use sees (updateButton decides).
     */
    public void setToolbar() {
        toolbarLeftBtn = findViewById(R.id.toolbar_left_btn);
        toolbarPostBtn = findViewById(R.id.toolbar_post_btn);
        toolbarPremiumBtn = findViewById(R.id.toolbar_premium_btn);

        toolbarLeftBtn.setOnClickListener(this);
        toolbarPostBtn.setOnClickListener(this);
        toolbarPremiumBtn.setOnClickListener(this);
        toolbarPremiumBtn.setVisibility(View.GONE);
    }

    /**
     * The toolbar of the saving screen: editing is over, so post, premium, the edit buttons and the
     * watermark hint go. onCompleted adds the share buttons.
     */
    public void setToolbar2() {
        toolbarPostBtn.setVisibility(View.GONE);
        toolbarPremiumBtn.setVisibility(View.GONE);
        mDefaultButtonLayout.setVisibility(View.GONE);
        checkBtn.setVisibility(View.GONE);
        mWatrmarkBtn.setVisibility(View.GONE);
    }

    private void setButtonLayout() {
        mDefaultButtonLayout = findViewById(R.id.default_btn_ly);
        filterBtn = findViewById(R.id.filterBtn);
        stickerBtn = findViewById(R.id.stikerBtn);
        musicChoiceBtn = findViewById(R.id.musicChoiceBtn);
        checkBtn = findViewById(R.id.check_btn);
        mWatrmarkBtn = findViewById(R.id.watermark_btn);
        share_ly = findViewById(R.id.share_ly);

        filterBtn.setOnClickListener(this);
        stickerBtn.setOnClickListener(this);
        musicChoiceBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        mWatrmarkBtn.setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);
        findViewById(R.id.instaButton).setOnClickListener(this);
        findViewById(R.id.facebookButton).setOnClickListener(this);
        findViewById(R.id.messageButton).setOnClickListener(this);
        findViewById(R.id.moreButton).setOnClickListener(this);
        share_ly.setVisibility(View.GONE);

        // The music button shows the cover of the session's track and turns while the editor is
        // in front.
        BMTrack track = mGroovoData.audioTrack;
        if (track != null) {
            GlideApp.with(getApplicationContext())
                    .load(track.getCover_image_url())
                    .centerCrop()
                    .circleCrop()
                    .into(musicChoiceBtn);
        }
        mRotationAnim = AnimationUtils.loadAnimation(this, R.anim.rotation);
        mRotationAnim.setAnimationListener(new RotationAnimationListener(this));
    }

    /**
     * The editor has no options menu; its actions are the toolbar buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the overlay of a mode, with its tutorial on top the first time. show false, or NONE,
     * closes every overlay and leaves editing.
     */
    private void setEditMode(EffectMode editMode, boolean show) {
        Log.d(TAG, "edit mode: " + editMode + ", show: " + show);
        if (!show || editMode == EffectMode.NONE) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setEditing(false, false);
            return;
        }

        String tutorialKey = null;
        int tutorialMode = 0;
        switch (editMode) {
            case EFFECT:
                changeFragment(BMChooseFilterFragment.newInstance(), true, true);
                updateAttachement(true);
                tutorialKey = BMConstant.KEY_IS_SEEN_STATIC_FILTER_TUTO;
                tutorialMode = BMUIUtils.TUTO_STATIC;
                break;
            case EFFECT_SWIPE:
                // Swiping needs no overlay; only its tutorial is shown.
                tutorialKey = BMConstant.KEY_IS_SEEN_DYNAMIC_FILTER_TUTO;
                tutorialMode = BMUIUtils.TUTO_DYNAMIC;
                break;
            case STICKER:
                changeFragment(BMStickerFragment.newInstance(), true, true);
                updateAttachement(true);
                break;
            case MUSIC:
            case TRIM:
                // The trim screen plays the track itself. BMTrimFragment unmutes the preview when
                // it is detached.
                mEditController.setMute(true);
                changeFragment(BMTrimFragment.newInstance(), true, true);
                tutorialKey = BMConstant.KEY_IS_SEEN_TRIMTRACK_TUTO;
                tutorialMode = BMUIUtils.TUTO_TRIM_TRACK;
                break;
        }

        SharedPreferences prefs = getSharedPreferences(BMConstant.NAME_PREF_APP, MODE_PRIVATE);
        if (tutorialKey != null && !prefs.getBoolean(tutorialKey, false)) {
            prefs.edit().putBoolean(tutorialKey, true).apply();
            changeFragment(BMTutorialFragment.newInstance(tutorialMode), true, false);
        }
    }

    /**
     * normal carries the editing flag (mSubsListener passes mIsEditing): while editing, the check
     * button replaces post and the edit buttons. checked shows the check as enabled.
     */
    public void updateButton(boolean normal, boolean checked) {
        mDefaultButtonLayout.setVisibility(normal ? View.GONE : View.VISIBLE);
        toolbarPostBtn.setVisibility(normal ? View.GONE : View.VISIBLE);
        checkBtn.setVisibility(normal ? View.VISIBLE : View.GONE);
        checkBtn.setImageResource(checked ? R.drawable.check : R.drawable.check_unable);

        // Only a free user's video gets the watermark. A free user with a premium filter or
        // sticker in use is shown the way to premium, because saving stops for them.
        boolean isPremium = BMInAppManager.getInstance().isPremium();
        boolean usedPremium = mUsedPrmProduct_effect || mUsedPrmProduct_sticker;
        mWatrmarkBtn.setVisibility(!normal && !isPremium ? View.VISIBLE : View.GONE);
        toolbarPremiumBtn.setVisibility(!normal && !isPremium && usedPremium ? View.VISIBLE : View.GONE);
    }

    private void musicIconRotation(boolean isOnTabAnimate) {
        // RotationAnimationListener restarts the animation while the button stays visible.
        if (isOnTabAnimate) {
            musicChoiceBtn.startAnimation(mRotationAnim);
        } else {
            musicChoiceBtn.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_left_btn) {
            onBackPressed();
        } else if (id == R.id.toolbar_post_btn) {
            // The store's answer reaches mSubsListener, which starts saving or keeps a free user
            // with premium content in the editor.
            BMInAppManager.getInstance().getSubsPurchase(mSubsListener);
        } else if (id == R.id.toolbar_premium_btn || id == R.id.watermark_btn) {
            startActivity(new Intent(this, BMPurchaseActivity.class));
        } else if (id == R.id.filterBtn) {
            setEditMode(EffectMode.EFFECT, true);
        } else if (id == R.id.stikerBtn) {
            setEditMode(EffectMode.STICKER, true);
        } else if (id == R.id.musicChoiceBtn) {
            setEditMode(EffectMode.MUSIC, true);
        } else if (id == R.id.check_btn) {
            setEditMode(EffectMode.NONE, false);
        } else if (id == R.id.saveButton) {
            saveToAlbum(mGroovoVideo);
        } else if (id == R.id.instaButton) {
            shareInstagram(mGroovoVideo);
        } else if (id == R.id.facebookButton) {
            shareToFacebookMessenger(mGroovoVideo);
        } else if (id == R.id.messageButton) {
            shareToMessage(mGroovoVideo);
        } else if (id == R.id.moreButton) {
            shareOthers(mGroovoVideo);
        }
    }

    /**
     * normal is the editing flag. While editing, the item being edited repeats, so its stickers
     * can be placed on it.
     */
    @Override
    public void setEditing(boolean normal, boolean animate) {
        mIsEditing = normal;
        mEditController.setRepeatMode(normal);
        updateButton(normal, animate);
    }

    /**
     * On while a sticker is held: the trash can shows, and its place is kept for onTouchSticker.
     */
    @Override
    public void setRemoveMode(boolean editmode) {
        mRemoveMode = editmode;
        View trashcan = findViewById(R.id.trashcan_iv);
        trashcan.setVisibility(editmode ? View.VISIBLE : View.INVISIBLE);
        if (editmode) {
            int[] location = new int[2];
            trashcan.getLocationOnScreen(location);
            mRectTrashCan = new Rect(location[0], location[1], location[0] + trashcan.getWidth(), location[1] + trashcan.getHeight());
        }
    }

    /**
     * A long tap leaves a copy of the sticker on the same item.
     */
    @Override
    public void onLongTapped(StickerView stickerView) {
        mEditController.copyStickerView(stickerView);
    }

    /**
     * A tap mirrors the sticker; the flip is kept on the sticker for the render.
     */
    @Override
    public void onOneTapped(StickerView stickerView) {
        BMSticker sticker = stickerView.sticker;
        if (sticker == null) return;

        sticker.setFlip(!sticker.getFlip());
        stickerView.setFlip(sticker.getFlip());
        stickerView.invalidate();
    }

    /**
     * Follows a held sticker over the trash can. Letting it go there removes it.
     */
    @Override
    public void onTouchSticker(StickerView stickerView, MotionEvent event) {
        if (!mRemoveMode || mRectTrashCan == null) return;

        boolean onTrashcan = mRectTrashCan.contains((int) event.getRawX(), (int) event.getRawY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (onTrashcan != mOnTrashcan) {
                    setOnTrashcan(onTrashcan);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mOnTrashcan) {
                    mEditController.removeSticker(stickerView);
                }
                setOnTrashcan(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                setOnTrashcan(false);
                break;
        }
    }

    /**
     * The trash can grows by scaleFactor while a sticker is over it.
     */
    public void setOnTrashcan(boolean onTrashcan) {
        mOnTrashcan = onTrashcan;
        float scale = onTrashcan ? scaleFactor : 1.0f;
        findViewById(R.id.trashcan_iv).animate().scaleX(scale).scaleY(scale).setDuration(duration);
    }

    /**
     * Adds the divider that ends the next item: the n-th child marks the n-th item's end, placed
     * by its per-mille end time on the progress bar, which spans the screen.
     */
    private void addProgressDividerView(Context context, Integer color) {
        int index = mProgressDividerLayout.getChildCount();
        int endTime = mGroovoData.itemSeparateTimes.get(index);

        View divider = new View(context);
        divider.setBackgroundColor(color);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                BMUIUtils.getPxFromDp(context, 2), ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = BMUIUtils.getScreenWidth() * endTime / PROGRESS_BAR_MAX;
        mProgressDividerLayout.addView(divider, params);
    }

    /**
     * One divider between each two items; the last item ends with the bar.
     */
    public void resetProgressDivider() {
        mProgressDividerLayout.removeAllViews();
        if (mGroovoData.itemSeparateTimes == null) return;

        for (int i = 0; i < mGroovoData.itemSeparateTimes.size() - 1; i++) {
            addProgressDividerView(this, getColor(R.color.white));
        }
    }

    /**
     * Told when an overlay opens or closes: an open one takes the place of post and the edit
     * buttons, and closing it ends editing.
     */
    public void updateAttachement(boolean isAttached) {
        if (isAttached) {
            mDefaultButtonLayout.setVisibility(View.GONE);
            toolbarPostBtn.setVisibility(View.GONE);
        } else {
            setEditing(false, false);
        }
    }

    /**
     * The output frame is as tall as the tallest item for its width (BMEditController.init), so the
     * covers hide the preview above and below that frame.
     */
    private void updateCoverLayout() {
        float maxRatio = 0;
        for (BMVideoSourceItem item : mGroovoData) {
            if (item.width > 0) {
                maxRatio = Math.max(maxRatio, item.height / item.width);
            }
        }
        int frameHeight = (int) (mPreview.getWidth() * maxRatio);
        int coverHeight = Math.max(0, (mPreview.getHeight() - frameHeight) / 2);

        mCoverTop.getLayoutParams().height = coverHeight;
        mCoverBottom.getLayoutParams().height = coverHeight;
        mCoverTop.requestLayout();
        mCoverBottom.requestLayout();
    }

    /**
     * The progress bar counts the session's milliseconds (onFrameAvailable reports the
     * presentation time in ms), with a divider at each item's end.
     */
    public void updateGroovoDuration() {
        mPb.setMax((int) mGroovoData.getTotalDurationMs());
        mPb.setProgress(0);
        resetProgressDivider();
    }

    /**
     * A new session starts with no filter on any item and no premium content in use.
     */
    public void initEffect() {
        for (BMVideoSourceItem item : mGroovoData) {
            item.setEffect(null);
        }
        mUsedPrmProduct_effect = false;
        mUsedPrmProduct_sticker = false;
    }

    /**
     * Shows the chosen filter's name for a second (FilterNameHideRunnable fades it out), with the
     * premium badge on a premium filter. Filters are kept per item, so premium use is counted over
     * all items.
     */
    public void showSelectFilterText(BMGroovoFilterSet filterSet) {
        boolean usedPremium = false;
        for (BMVideoSourceItem item : mGroovoData) {
            if (item.getEffect() != null && item.getEffect().isPremium) {
                usedPremium = true;
            }
        }
        mUsedPrmProduct_effect = usedPremium;

        filterNameTv.setText(filterSet.name);
        filterNameLabel.setVisibility(filterSet.isPremium ? View.VISIBLE : View.GONE);
        filterNameLayout.setVisibility(View.VISIBLE);

        if (hideTextTask != null) {
            filterNameLayout.removeCallbacks(hideTextTask);
        }
        hideTextTask = new FilterNameHideRunnable(this);
        filterNameLayout.postDelayed(hideTextTask, 1000);
    }

    /**
     * Exports the video to the gallery; SavingListener tells the user.
     */
    public void saveToAlbum(BMGroovoVideo groovoVideo) {
        Log.d(TAG, "feed id: " + groovoVideo.feed_id);
        showProgressBar();
        BMGroovoVideoManager.getInstance().saveToAlbum(groovoVideo, new SavingListener(this));
    }

    /**
     * Exports the video, then runs callback on the UI thread, so the share steps have the exported
     * URI.
     */
    public void saveToAlbum(BMGroovoVideo groovoVideo, Runnable callback) {
        Log.d(TAG, "feed id: " + groovoVideo.feed_id);
        showProgressBar();
        BMGroovoVideoManager.getInstance().saveToAlbum(groovoVideo, new SavingWithCallbackListener(this, callback));
    }

    private void shareInstagram(BMGroovoVideo groovoVideo) {
        saveToAlbum(groovoVideo, new InstagramShareRunnable(this, groovoVideo));
    }

    public void shareToFacebookMessenger(BMGroovoVideo groovoVideo) {
        saveToAlbum(groovoVideo, new FacebookShareRunnable(this, groovoVideo));
    }

    /**
     * Only saves the video; the message itself is sent from the gallery.
     */
    private void shareToMessage(BMGroovoVideo groovoVideo) {
        saveToAlbum(groovoVideo, new HideProgressRunnable(this));
    }

    private void shareOthers(BMGroovoVideo groovoVideo) {
        saveToAlbum(groovoVideo, new ShareChooserRunnable(this, groovoVideo));
    }

    /**
     * Swipes across the preview step through the filter list of the item playing.
     */
    @Override
    public void onSwipeLeft() {
        mEditController.setNextFilter();
    }

    @Override
    public void onSwipeRight() {
        mEditController.setPreviousFilter();
    }

    @Override
    public void onSwipeTop() {
        Log.d(TAG, "swipe top");
    }

    @Override
    public void onSwipeBottom() {
        Log.d(TAG, "swipe bottom");
    }

    /**
     * The home screen hands over the track and, for stock clips, the raw material as extras; the
     * items to edit are already in the shared BMGroovoData. The editor then plays them through
     * BMEditController on the GL preview, and the trim screen first fetches the track and its beat
     * data when the session has none yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        mContext = this;
        printScreenSize();

        bmTrack = (BMTrack) getIntent().getSerializableExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK);
        bmRawMeterial = (BMRawMeterial) getIntent().getSerializableExtra(BMUIUtils.KEY_EXTRA_SELECT_RAWMATERRIAL);
        mGroovoData = BMGroovoData.getInstance();
        if (bmTrack != null) {
            mGroovoData.audioTrack = bmTrack;
        }
        if (mGroovoData.isEmpty()) {
            Log.w(TAG, "error: nothing to edit");
            finish();
            return;
        }
        mIsSignleItem = mGroovoData.size() == 1;
        mGroovoData.refreshItemsDuration();

        mCenterProgressBar = findViewById(R.id.center_progressbar);
        mPreview = findViewById(R.id.glPreview);
        mStickerOverlay = findViewById(R.id.stickerOverlay);
        mProgressDividerLayout = findViewById(R.id.progress_divider_ly);
        mCoverTop = findViewById(R.id.cover_top);
        mCoverBottom = findViewById(R.id.cover_bottom);
        filterNameLayout = findViewById(R.id.filter_name_ly);
        filterNameTv = findViewById(R.id.filter_name_tv);
        filterNameLabel = findViewById(R.id.filter_name_label);
        mPb = new BMGroovoProgressCircle(findViewById(R.id.progress_play_ly), BMGroovoProgressCircle.VIEW_TYPE_PROGRESS_BAR_VIDEO_PLAY);
        mPb.startProgress(false);
        setToolbar();
        setButtonLayout();

        mEditController = BMEditController.getInstance(this, mGroovoData);
        mEditController.effectActivity = this;
        mEditController.setPreview(mPreview);
        mEditController.setStickerOverlay(mStickerOverlay);
        mVideoEditor = mEditController.getEditor();
        mVideoEditor.setRenderView(mPreview);
        mVideoPlayer = mEditController.getPlayer();
        mVideoPlayer.setListener(mPlayerListener);
        mStickerOverlay.setStickerViewCallback(this);
        mPreview.setSurfaceTextureListener(new SurfaceTextureHandler(this));

        initEffect();
        updateGroovoDuration();
        setEditing(false, false);

        // Tutorials and the trim screen stack up: the swipe tutorial waits under the trim screen.
        setEditMode(EffectMode.EFFECT_SWIPE, true);
        if (mGroovoData.mAudioData == null) {
            isFirstPlay = true;
            setEditMode(EffectMode.TRIM, true);
        } else {
            mEditController.setMute(false);
        }
    }

    /**
     * Overlays go on top of the editor and onto the back stack. The saving screen is the one kept
     * off the back stack: it goes under the share buttons and ends editing.
     */
    private void changeFragment(Fragment fragment, boolean isAddStack, boolean isAnimation) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isAnimation) {
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            if (isAddStack) {
                transaction.add(R.id.effect_framelayout, fragment);
                transaction.addToBackStack(null);
            } else {
                transaction.add(R.id.loading_framelayout, fragment);
                setToolbar2();
            }
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.w(TAG, "Unable to commit fragment: " + e.toString());
        }
    }

    /**
     * Shown as "2 / 3": the item playing out of all items. A single item needs no count.
     */
    private void updatePlayItemText(int playItem) {
        TextView playItemTv = findViewById(R.id.play_item_tv);
        playItemTv.setVisibility(mIsSignleItem ? View.GONE : View.VISIBLE);
        playItemTv.setText((playItem + 1) + " / " + mGroovoData.size());
    }

    /**
     * A surface kept from before the pause plays again at once; a new surface starts playing in
     * SurfaceTextureHandler. Nothing plays behind the saving screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        musicIconRotation(true);
        if (mSurfaceTexture != null && getSupportFragmentManager().findFragmentById(R.id.loading_framelayout) == null) {
            mEditController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        musicIconRotation(false);
        mEditController.pause();
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    /**
     * The preview's size is known once the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateCoverLayout();
        }
    }

    /**
     * Id of the top overlay's back stack entry, -1 when no overlay is open.
     */
    private int getCurrentFragmentId() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        return count > 0 ? fragmentManager.getBackStackEntryAt(count - 1).getId() : -1;
    }

    /**
     * The video is saved and queued for upload, and BMGroovoVideoManager put it first in the saved
     * videos. The share buttons come up, and the video goes to the gallery: at once for premium
     * users, after the interstitial ad for free users (InterstitialAdCallback).
     */
    @Override
    public void onCompleted() {
        mGroovoVideo = BMGroovoVideoManager.getInstance().getPublicGroovoVideos().get(0);
        Log.d(TAG, "saved feed id: " + mGroovoVideo.feed_id);
        share_ly.setVisibility(View.VISIBLE);

        if (BMInAppManager.getInstance().isPremium()) {
            saveToAlbum(mGroovoVideo);
        } else {
            showProgressBar();
            interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_effect_ad_id));
            interstitialAd.setAdListener(new InterstitialAdCallback(this));
            interstitialAd.loadAd();
        }
    }

    /**
     * The saving screen goes and editing goes on.
     */
    @Override
    public void onCanceled() {
        Fragment loading = getSupportFragmentManager().findFragmentById(R.id.loading_framelayout);
        if (loading != null) {
            getSupportFragmentManager().beginTransaction().remove(loading).commit();
        }
        setEditing(false, false);
        mEditController.resume();
    }

    @Override
    public void onFailed(Exception e) {
        Log.w(TAG, "saving failed: " + e);
        Toast.makeText(this, R.string.FAILED_TO_EXPORT, Toast.LENGTH_SHORT).show();
        onCanceled();
    }

    /**
     * An open overlay closes first and editing ends. Otherwise the editor closes: at once when
     * confirmed or when the video is already saved, else after the user agrees (PopupCallback).
     */
    public void onBackPressed(boolean confirmed) {
        if (getCurrentFragmentId() >= 0) {
            getSupportFragmentManager().popBackStackImmediate();
            setEditing(false, false);
            return;
        }

        if (confirmed || mGroovoVideo != null) {
            setResult(RESULT_OK);
            finish();
        } else {
            BMUIUtils.defaultMessagePopup(this, getString(R.string.EFFECT_DISCARD_GROOVO), new PopupCallback(this));
        }
    }

    /**
     * The controller's editor, player and overlay end with this screen, and an unfinished save is
     * cancelled. Late save callbacks find no context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hideTextTask != null) {
            filterNameLayout.removeCallbacks(hideTextTask);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (mEditController != null) {
            mEditController.destory();
        }
        mContext = null;
    }

    /**
     * Edit modes passed to setEditMode.
     */
    public enum EffectMode {
        NONE,
        EFFECT,
        EFFECT_SWIPE,
        STICKER,
        MUSIC,
        TRIM
    }

}
