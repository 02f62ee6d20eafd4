package com.dradeno.groovo.ui;

import android.content.ContentValues;
import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.view.GLPreview;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.StickerView;
import android.groovo.videoeditor.VideoEditor;
import android.groovo.videoeditor.core.VideoEditPreview;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.editor.StickerOverlay;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.purchaseutil.IabHelper;
import com.dradeno.groovo.purchaseutil.IabResult;
import com.dradeno.groovo.purchaseutil.Inventory;
import com.dradeno.groovo.purchaseutil.Purchase;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMLoadingFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.ui.widget.BMGroovoProgressCircle;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.InterstitialAd;

import java.util.concurrent.Future;

import np.dcc.protect.EntryPoint;

/**
 * Editor screen for previewing a clip with filters, stickers and music, then saving or sharing it.
 * Most methods are native. The helper classes in this package reach its package-private fields
 * directly, so renaming or hiding those fields breaks them.
 */
public class BMEffectActivity extends BMActivity
        implements View.OnClickListener, BMFragmentCallback.RoadingFragmentListener, StickerView.StickerViewCallback {
    final static String TAG = BMEffectActivity.class.getSimpleName();

    // Registers the native implementations of this class's methods.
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
        public boolean onFrameAvailable(long timeUs) {
            // The cast to int keeps the value exact only below 2^31. For example, 12,000,000
            // microseconds fits easily.
            mPb.setProgress((int) (timeUs));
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

    private native void printScreenSize();
    public native void setToolbar();

    public native void setToolbar2();

    private native void setButtonLayout();

    @Override
    public native boolean onPrepareOptionsMenu(Menu menu);

    @Override
    public native boolean onCreateOptionsMenu(Menu menu);

    @Override
    public native boolean onOptionsItemSelected(MenuItem item);

    private native void setEditMode(EffectMode editMode, boolean show);

    public native void updateButton(boolean normal, boolean checked);

    private native void musicIconRotation(boolean isOnTabAnimate);

    @Override
    public native void onClick(View v);

    @Override
    public native void setEditing(boolean normal, boolean animate);

    @Override
    public native void setRemoveMode(boolean editmode);

    @Override
    public native void onLongTapped(StickerView stickerView);

    @Override
    public native void onOneTapped(StickerView stickerView);

    @Override
    public native void onTouchSticker(StickerView stickerView, MotionEvent event);

    public native void setOnTrashcan(boolean onTrashcan);

    private native void addProgressDividerView(Context context, Integer color);

    public native void resetProgressDivider();

    public native void updateAttachement(boolean isAttached);

    private native void updateCoverLayout();

    public native void updateGroovoDuration();

    public native void initEffect();

    public native void showSelectFilterText(BMGroovoFilterSet filterSet);

    public native void saveToAlbum(BMGroovoVideo groovoVideo);

    public native void saveToAlbum(BMGroovoVideo groovoVideo, Runnable callback);

    private native void shareInstagram(BMGroovoVideo groovoVideo);

    public native void shareToFacebookMessenger(BMGroovoVideo groovoVideo);

    private native void shareToMessage(BMGroovoVideo groovoVideo);

    private native void shareOthers(BMGroovoVideo groovoVideo);

    @Override
    public native void onSwipeLeft();

    @Override
    public native void onSwipeRight();

    @Override
    public native void onSwipeTop();

    @Override
    public native void onSwipeBottom();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    private native void changeFragment(Fragment fragment, boolean isAddStack, boolean isAnimation);

    private native void updatePlayItemText(int playItem);

    @Override
    protected native void onResume();

    @Override
    protected native void onPause();

    @Override
    public native void onBackPressed();

    @Override
    public native void onWindowFocusChanged(boolean hasFocus);

    private native int getCurrentFragmentId();

    @Override
    public native void onCompleted();

    @Override
    public native void onCanceled();

    @Override
    public native void onFailed(Exception e);

    public native void onBackPressed(boolean confirmed);

    @Override
    protected native void onDestroy();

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
