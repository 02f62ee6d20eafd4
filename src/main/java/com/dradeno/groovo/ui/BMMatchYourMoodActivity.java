package com.dradeno.groovo.ui;

import android.Manifest;
import android.content.Intent;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.gallery.BMGalleryData;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.media.BMMusicPlayManager;
import com.dradeno.groovo.ui.adapter.BMMusicRecycleAdapter;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.ui.fragment.BMGroovoGalleryFragment;
import com.dradeno.groovo.ui.fragment.BMRawMaterialFragment;
import com.dradeno.groovo.ui.interfaceCallback.BMAdapterInterface;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Home and create screen: pick a track, then one raw material for it or photos from the gallery,
 * and open the editor with them. It is also where settings, notifications, people search, liked
 * and saved videos, the profile and the sign-in sheet are opened.
 */
public class BMMatchYourMoodActivity extends BMActivity implements View.OnClickListener,
        BMFragmentCallback.RawFragmentClickListener, BMFragmentCallback.GalleryFragmentClickListener {
    private static final String TAG = BMMatchYourMoodActivity.class.getSimpleName();
    private static final String TAG_RAW_MATERIAL = "rawMaterial";
    private static final String TAG_GALLERY = "gallery";

    /**
     * The track the raw materials are listed for and the editor gets. BMRawMaterialFragment reads
     * it from here.
     */
    public BMTrack mSelectTrack;

    ImageButton toolbarRightBtn;
    TextView mProfileBtn;
    TextView mRawMaterialTab;
    TextView mGalleryTab;

    BMMusicRecycleAdapter mTrackAdapter;
    /**
     * The tracks picked on this screen, the latest first.
     */
    List<BMTrack> mTrackListItems = new ArrayList<>();
    BMMusicPlayManager bmMusicPlayManager;

    BMRawMaterialFragment mRawMaterialFragment;
    BMGroovoGalleryFragment mGalleryFragment;
    boolean mShowGallery = false;

    BMRawMeterial mSelectRawMeterial;
    ArrayList<BMGalleryData> mSelectGalleryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_your_mood);

        mCenterProgressBar = findViewById(R.id.center_progressbar);
        toolbarRightBtn = findViewById(R.id.toolbar_right_btn);
        mProfileBtn = findViewById(R.id.profile_btn);
        mRawMaterialTab = findViewById(R.id.raw_material_tab);
        mGalleryTab = findViewById(R.id.gallery_tab);

        toolbarRightBtn.setOnClickListener(this);
        mProfileBtn.setOnClickListener(this);
        mRawMaterialTab.setOnClickListener(this);
        mGalleryTab.setOnClickListener(this);
        findViewById(R.id.notification_btn).setOnClickListener(this);
        findViewById(R.id.search_profile_btn).setOnClickListener(this);
        findViewById(R.id.liked_btn).setOnClickListener(this);
        findViewById(R.id.saved_videos_btn).setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);

        bmMusicPlayManager = new BMMusicPlayManager();
        setTrackRecyclerView();

        // Started with a track ("create with this track"), its raw materials are listed at once.
        BMTrack track = (BMTrack) getIntent().getSerializableExtra(BMUIUtils.KEY_EXTRA_MATCH_YOUR_MOOD_TRACK);
        if (track != null) {
            addSelectTrack(track);
        }

        // Remote config "album" puts the gallery first; otherwise the raw materials come first.
        boolean albumFirst = getIntent().getBooleanExtra("remoteType", false);
        if (albumFirst) {
            LinearLayout tabLayout = findViewById(R.id.tab_ly);
            tabLayout.removeView(mGalleryTab);
            tabLayout.addView(mGalleryTab, 0);
        }

        // Fragments restored with the activity are taken back rather than added twice.
        mRawMaterialFragment = (BMRawMaterialFragment) getSupportFragmentManager().findFragmentByTag(TAG_RAW_MATERIAL);
        mGalleryFragment = (BMGroovoGalleryFragment) getSupportFragmentManager().findFragmentByTag(TAG_GALLERY);
        if (albumFirst) {
            showGallery();
        } else {
            showRawMaterial();
        }

        updateProfileUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bmMusicPlayManager != null) {
            bmMusicPlayManager.doPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bmMusicPlayManager != null) {
            bmMusicPlayManager.doStop();
            bmMusicPlayManager.release();
            bmMusicPlayManager = null;
        }
    }

    private void setTrackRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.musicRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        mTrackAdapter = new BMMusicRecycleAdapter(recyclerView, mTrackListItems, bmMusicPlayManager);
        mTrackAdapter.setOnRecyclerAdapterListener(new BMAdapterInterface.OnRecyclerAdapterListener() {
            @Override
            public void onAdapterItemClick(View v, int position) {
                if (v.getId() == BMUIUtils.TRACK_VIEW_SEARCH_ID) {
                    openMoreTrack();
                } else {
                    // A row plays or pauses the track's preview and lists its raw materials.
                    BMTrack track = mTrackAdapter.getItem(position);
                    bmMusicPlayManager.doPlayOrPause(track);
                    if (track != mSelectTrack) {
                        mSelectTrack = track;
                        reloadRawMaterial();
                    }
                }
            }

            @Override
            public void onLoadMore() {
                Log.i(TAG, "onLoadMore");
            }

            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh");
            }
        });
        recyclerView.setAdapter(mTrackAdapter);
    }

    /**
     * The track becomes the selected one, at the head of the list. A track already in the list
     * (same id) moves there instead of being added again.
     */
    private void addSelectTrack(BMTrack track) {
        for (int i = 0; i < mTrackListItems.size(); i++) {
            if (mTrackListItems.get(i).getTrack_id().equals(track.getTrack_id())) {
                mTrackListItems.remove(i);
                break;
            }
        }
        mTrackListItems.add(0, track);
        mTrackAdapter.notifyDataSetChanged();
        mSelectTrack = track;
    }

    private void openMoreTrack() {
        bmMusicPlayManager.doStop();
        Intent intent = new Intent(this, BMMoreTrackActivity.class);
        startActivityForResult(intent, BMUIUtils.REQUEST_CODE_SEARCH_TRACK);
    }

    /**
     * Shows the raw materials, added the first time. Raw materials and gallery are kept, hidden,
     * while the other one shows, so each keeps its selection.
     */
    private void showRawMaterial() {
        mShowGallery = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mRawMaterialFragment == null) {
            mRawMaterialFragment = BMRawMaterialFragment.newInstance();
            transaction.add(R.id.match_your_mood_framelayout, mRawMaterialFragment, TAG_RAW_MATERIAL);
        } else {
            transaction.show(mRawMaterialFragment);
        }
        if (mGalleryFragment != null) {
            transaction.hide(mGalleryFragment);
        }
        transaction.commit();
        updateTabUI();
    }

    /**
     * Shows the gallery. It lists the device's pictures only with the storage permission, which is
     * asked for here; once granted, onRequestPermissionsResult loads them.
     */
    private void showGallery() {
        mShowGallery = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mGalleryFragment == null) {
            mGalleryFragment = BMGroovoGalleryFragment.newInstance();
            transaction.add(R.id.match_your_mood_framelayout, mGalleryFragment, TAG_GALLERY);
        } else {
            transaction.show(mGalleryFragment);
        }
        if (mRawMaterialFragment != null) {
            transaction.hide(mRawMaterialFragment);
        }
        transaction.commit();
        updateTabUI();

        int checkStorageResult = BMUIUtils.checkExternalStoragePermission(this);
        if (checkStorageResult == BMUIUtils.STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN) {
            BMUIUtils.permissionStoragePopup(this);
        } else if (checkStorageResult != BMUIUtils.STATE_PERMISSION_ALLOW) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The raw material list loads for mSelectTrack when its fragment is created, so a new track
     * gets a new fragment. The old selection goes with the old list.
     */
    private void reloadRawMaterial() {
        mSelectRawMeterial = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mRawMaterialFragment != null) {
            transaction.remove(mRawMaterialFragment);
        }
        mRawMaterialFragment = BMRawMaterialFragment.newInstance();
        transaction.add(R.id.match_your_mood_framelayout, mRawMaterialFragment, TAG_RAW_MATERIAL);
        if (mShowGallery) {
            transaction.hide(mRawMaterialFragment);
        }
        transaction.commit();
        updateTabUI();
    }

    private void updateTabUI() {
        mRawMaterialTab.setTextColor(getColor(mShowGallery ? R.color.white_40 : R.color.bright_sea_green));
        mGalleryTab.setTextColor(getColor(mShowGallery ? R.color.bright_sea_green : R.color.white_40));
        updateCheckBtn();
    }

    /**
     * The editor opens with the shown tab's choice: one raw material, or at least one picture.
     */
    private void updateCheckBtn() {
        boolean on = mShowGallery ? mSelectGalleryList.size() > 0 : mSelectRawMeterial != null;
        toolbarRightBtn.setEnabled(on);
        toolbarRightBtn.setBackgroundResource(on ? R.drawable.check : R.drawable.check_unable);
    }

    /**
     * Signed in, the profile button edits the profile; signed out, it opens the sign-in sheet.
     */
    private void updateProfileUI() {
        if (BMAppManager.getInstance().getProfile() != null) {
            mProfileBtn.setText(R.string.EDIT_PROFILE);
        } else {
            mProfileBtn.setText(R.string.SIGN_IN);
        }
    }

    @Override
    public void onRawFragmentClickListener(BMRawMeterial index) {
        Log.d(TAG, "select raw material: " + index.getId());
        mSelectRawMeterial = index;
        updateCheckBtn();
    }

    @Override
    public void onGalleryFragmentClickListener(ArrayList<BMGalleryData> index) {
        Log.d(TAG, "select gallery items: " + index.size());
        mSelectGalleryList = index;
        updateCheckBtn();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_right_btn) {
            // Without a track the editor has no music to cut to, so the track is chosen first.
            if (mSelectTrack == null) {
                openMoreTrack();
            } else if (mShowGallery) {
                startEffectWithGallery();
            } else {
                startEffectWithRawMaterial(mSelectRawMeterial);
            }
        } else if (id == R.id.raw_material_tab) {
            showRawMaterial();
        } else if (id == R.id.gallery_tab) {
            showGallery();
        } else if (id == R.id.profile_btn) {
            if (BMAppManager.getInstance().getProfile() != null) {
                startActivityForResult(new Intent(this, BMEditProfileActivity.class), BMUIUtils.REQUEST_CODE_EDIT_PROFILE);
            } else {
                startActivityForResult(new Intent(this, BMSignActivity.class), BMUIUtils.REQUEST_CODE_SIGN);
            }
        } else if (id == R.id.notification_btn) {
            startActivity(new Intent(this, BMNotificationActivity.class));
        } else if (id == R.id.search_profile_btn) {
            startActivity(new Intent(this, BMSearchProfileActivity.class));
        } else if (id == R.id.liked_btn) {
            startActivity(new Intent(this, BMLikedGroovoActivity.class));
        } else if (id == R.id.saved_videos_btn) {
            startActivity(new Intent(this, BMMyProfileActivity.class));
        } else if (id == R.id.settings_btn) {
            startActivityForResult(new Intent(this, BMSettingsActivity.class), BMUIUtils.REQUEST_CODE_SETTING);
        }
    }

    /**
     * The editor edits the shared BMGroovoData: it is emptied and gets one item per picture, in
     * the order they were picked.
     */
    private void startEffectWithGallery() {
        BMGroovoData groovoData = BMGroovoData.getInstance();
        groovoData.resetGroovoDataSet();
        for (BMGalleryData galleryData : mSelectGalleryList) {
            BMVideoSourceItem item;
            if (galleryData.isVideo()) {
                item = new BMVideoSourceItem(galleryData.getFilePath(), BMVideoSourceItem.MEDIA_TYPE_VIDEO);
            } else {
                // Pictures are not probed, so their size comes from the gallery.
                item = new BMVideoSourceItem(galleryData.getFilePath(), BMVideoSourceItem.MEDIA_TYPE_IMAGE);
                item.width = galleryData.width;
                item.height = galleryData.height;
            }
            item.rawData = galleryData;
            groovoData.add(item);
        }
        startEffectActivity(null);
    }

    /**
     * The raw material is downloaded into the edit folder first; the editor gets it as the one
     * item of the shared BMGroovoData. A failed download offers a retry. A download that ends
     * after the screen is destroyed is dropped.
     */
    private void startEffectWithRawMaterial(final BMRawMeterial rawMeterial) {
        // Emptying the session also deletes the edit folder, so it comes before the download.
        BMGroovoData.getInstance().resetGroovoDataSet();

        final String sourceURL = rawMeterial.getSource_url();
        showProgressBar();
        BMResourceManager.getInstance().downloadResource(sourceURL, null, new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                if (isDestroyed()) return;
                hideProgressBar();
                String path = BMResourceManager.getInstance().getPath(sourceURL, BMResourceManager.BMResourceStorageType.INTERNAL);
                BMVideoSourceItem item;
                if (rawMeterial.getMediaType() == BMRawMeterial.BMRawMeterialType.Video) {
                    item = new BMVideoSourceItem(path, BMVideoSourceItem.MEDIA_TYPE_VIDEO);
                } else {
                    // Images and GIFs are shown as a picture, sized as the server gives them.
                    item = new BMVideoSourceItem(path, BMVideoSourceItem.MEDIA_TYPE_IMAGE);
                    item.width = rawMeterial.getWidth();
                    item.height = rawMeterial.getHeight();
                }
                item.rawData = rawMeterial;
                BMGroovoData.getInstance().add(item);
                startEffectActivity(rawMeterial);
            }

            @Override
            public void onError(ANError anError) {
                if (isDestroyed()) return;
                hideProgressBar();
                BMResult.printANError(anError, "download raw material");
                BMUIUtils.errorMessagePopup(BMMatchYourMoodActivity.this, R.string.FAILED_TO_LOAD_2,
                        () -> startEffectWithRawMaterial(rawMeterial), null);
            }
        });
    }

    private void startEffectActivity(BMRawMeterial rawMeterial) {
        bmMusicPlayManager.doStop();
        Intent intent = new Intent(this, BMEffectActivity.class);
        intent.putExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK, mSelectTrack);
        if (rawMeterial != null) {
            intent.putExtra(BMUIUtils.KEY_EXTRA_SELECT_RAWMATERRIAL, rawMeterial);
        }
        startActivityForResult(intent, BMUIUtils.REQUEST_CODE_EFFECT_COMPLETE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Marks that the question was asked, so a later refusal can be told from a first one.
            BMAppManager.getInstance().setPermissionNaverAskAgainFlag(true);
            refreshGallery();
        }
    }

    /**
     * Loads the gallery when the storage permission is there, e.g. granted just now.
     */
    private void refreshGallery() {
        if (mGalleryFragment != null && BMUIUtils.checkExternalStoragePermission(this) == BMUIUtils.STATE_PERMISSION_ALLOW) {
            mSelectGalleryList = new ArrayList<>();
            mGalleryFragment.refresh();
            updateCheckBtn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() request: " + requestCode + ", result: " + resultCode);
        switch (requestCode) {
            case BMUIUtils.REQUEST_CODE_SEARCH_TRACK:
                if (resultCode == RESULT_OK) {
                    addSelectTrack((BMTrack) data.getSerializableExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK));
                    reloadRawMaterial();
                }
                break;
            case BMUIUtils.REQUEST_CODE_SETTING:
                if (resultCode == BMUIUtils.RESULT_CODE_SIGNOUT) {
                    updateProfileUI();
                }
                break;
            case BMUIUtils.REQUEST_CODE_SIGN:
                updateProfileUI();
                break;
            case BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Back from the app's system settings page.
                refreshGallery();
                break;
        }
    }
}
