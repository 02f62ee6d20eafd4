/*
 * Lets the user edit the profile held by BMAppManager. It fills the text fields and Glide image
 * views from that profile, marks the toolbar check button once text changes, and on save hands the
 * edited profile plus any new pictures to BMDradenoManager.editProfile on a background task. A
 * picture change runs a storage permission check, a gallery pick (request code 1), a MIME check, a
 * square crop into the cache, and a decode scaled to the screen and EXIF rotation. GelleryPicMode,
 * set on the tap, carries which picture is changing across these separate activity results.
 */
package com.dradeno.groovo.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.common.BMActivity;
import com.dradeno.groovo.utils.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Handles clicks for the toolbar and both picture controls, and watches the name and email fields
 * so that any edit arms the save button.
 */
public class BMEditProfileActivity extends BMActivity implements View.OnClickListener ,TextWatcher{
    private static final String TAG = BMEditProfileActivity.class.getSimpleName();

    /**
     * Its selected state is the only record of unsaved text edits and gates the save branch in
     * onClick.
     */
    ImageButton toolbarRightBtn;

    /**
     * Same object BMAppManager returned, not a copy, so saving edits it in place.
     */
    BMProfile mUserProfile;

    ImageView mUserCoverImageView;
    ImageView mUserImageView;

    ImageView  mUserImagePlusView;
    ImageView  mCoverImagePlusView;

    EditText mUserNameEV;
    EditText mEmailEV;
    EditText mBioEv;
    TextView mBioMaxTv;
    EditText mIinstaIdEV;
    EditText mYoutubeIdEV;
    EditText mSoundcIdEV;


    /**
     * Decoded crop results; each stays null until a crop for that slot succeeds, and a null is
     * passed as-is to the update task for a picture the user did not change.
     */
    Bitmap  mSelectedProfileBitmap;
    Bitmap  mSelectedCoverBitmap;

    /**
     * Values for GelleryPicMode: onClick stores one before opening the gallery and handleCrop
     * reads it after the crop returns, deciding which slot receives the bitmap.
     */
    int ProfilePic = 1;
    int CoverPic   = 2;

    /**
     * 0 matches neither mode, so a crop finishing before either picture control was tapped is
     * decoded but stored nowhere.
     */
    int GelleryPicMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setToolbar();

        // May be null; then every field below stays empty and no images are loaded.
        BMProfile profile = BMAppManager.getInstance().getProfile();

        mUserProfile = profile;

        mUserCoverImageView = (ImageView)findViewById(R.id.user_coverimageview);
        mUserImageView = (ImageView)findViewById(R.id.user_image_btn);
        mUserImagePlusView = (ImageView)findViewById(R.id.user_image_plus_btn);
        mCoverImagePlusView = (ImageView)findViewById(R.id.cover_image_plus_btn);
        mUserNameEV = (EditText)findViewById(R.id.username_ev);
        mEmailEV   = (EditText)findViewById(R.id.email_ev);
        mBioEv   = (EditText)findViewById(R.id.pw_ev);
        mBioMaxTv = (TextView) findViewById(R.id.bio_max_tv);

        mIinstaIdEV = (EditText)findViewById(R.id.insta_id_ev);
        mYoutubeIdEV = (EditText)findViewById(R.id.youtube_id_ev);
        mSoundcIdEV = (EditText)findViewById(R.id.soundc_id_ev);


        // Watchers are attached before the profile values are filled in, so the setText calls
        // below also run afterTextChanged and select the check button.
        mUserNameEV.addTextChangedListener(this);
        mEmailEV.addTextChangedListener(this);
        mBioEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int currentLength) {
                Log.v(TAG,"onTextChanged :: " + s + "   i  :"+i +",  nextfocus : "+i1 +"  ,currentLength ::"+currentLength);
                // Each text change redraws the bio counter from the full text length, not from the
                // change count.
                if(s != null){
                    setBioMaxTextView(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setChangeCheckBtn();
            }
        });

        mCoverImagePlusView.setOnClickListener(this);
        // Only the profile picture itself and the cover plus icon start a picture change; the
        // profile plus icon and cover image have no listener here.
        mUserImageView.setOnClickListener(this);

        if (profile != null){

            if(profile.profile_url != null){
                GlideApp
                        .with(getApplicationContext())
                        .load(profile.profile_url)
                .centerCrop()
                .circleCrop()
                .into(mUserImageView);
            }else{
                GlideApp
                        .with(getApplicationContext())
                        .load(R.drawable.profile_empty_big)
                        .centerCrop()
                        .circleCrop()
                        .into(mUserImageView);
            }

            if(profile.cover_url != null){
                GlideApp
                        .with(getApplicationContext())
                        .load(profile.cover_url)
                        .optionalFitCenter()
                        .into(mUserCoverImageView);
            }else{
                // With no cover URL, the profile picture is shown in the cover area as well.
                GlideApp
                        .with(getApplicationContext())
                        .load(profile.profile_url)
                        .optionalFitCenter()
                        .into(mUserCoverImageView);
            }

            mUserNameEV.setText(profile.name);
            mEmailEV.setText(profile.email);
            mBioEv.setText(profile.bio);

            if(mBioEv != null && mBioEv.getText() != null){
                setBioMaxTextView(mBioEv.getText().length());
            }
            mIinstaIdEV.setText(profile.instagram);
            mYoutubeIdEV.setText(profile.youtube);
            mSoundcIdEV.setText(profile.soundcloud);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        setChangeCheckBtn();
    }

    public void setBioMaxTextView(int currentLength){
        // Display only, nothing here limits input: 37 characters shows "37 / 200".
        mBioMaxTv.setText(String.format("%d / %d", currentLength, 200));
    }

    public void setToolbar(){
        TextView toolbarTitleTextView = (TextView)findViewById(R.id.toolbar_title_text);
        ImageButton toolbarLeftImageBtm = (ImageButton)findViewById(R.id.toolbar_left_btn);
        toolbarRightBtn = (ImageButton)findViewById(R.id.toolbar_right_btn);


        toolbarTitleTextView.setText(R.string.EDIT_PROFILE);

        toolbarLeftImageBtm.setVisibility(View.VISIBLE);
        toolbarLeftImageBtm.setBackgroundResource(R.drawable.cancel);
        toolbarLeftImageBtm.setOnClickListener(this);


        toolbarRightBtn.setVisibility(View.VISIBLE);
        // Starts unselected so a save tap does nothing until some watched text changes.
        toolbarRightBtn.setSelected(false);
        toolbarRightBtn.setBackgroundResource(R.drawable.select_check_btn);
        toolbarRightBtn.setOnClickListener(this);

    }

    public void setChangeCheckBtn(){
        toolbarRightBtn.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.user_image_btn) {
            //profile image change
            GelleryPicMode = ProfilePic;
            int checkStorageResult = BMUIUtils.checkExternalStoragePermission(this);
            // Any other result requests both storage permissions.
            if (checkStorageResult == BMUIUtils.STATE_PERMISSION_ALLOW) {
                // The result returns through onActivityResult under request code 1.
                openGallery(1);

            } else if (checkStorageResult == BMUIUtils.STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN) {
                BMUIUtils.permissionStoragePopup(this);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }else if(id == R.id.cover_image_plus_btn){
            //cover image change
            GelleryPicMode = CoverPic;
            // Same permission flow as the profile picture branch; only the stored mode differs.
            int checkStorageResult = BMUIUtils.checkExternalStoragePermission(this);
            if (checkStorageResult == BMUIUtils.STATE_PERMISSION_ALLOW) {
                openGallery(1);

            } else if (checkStorageResult == BMUIUtils.STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN) {
                BMUIUtils.permissionStoragePopup(this);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        else if(id == R.id.toolbar_left_btn){
            finish();
        }
        else if(id == R.id.toolbar_right_btn){

            // Unselected means no watched text was edited since the screen opened, so the tap is
            // ignored.
            if(toolbarRightBtn.isSelected()){
                // Assigning into the shared profile changes it for BMAppManager users before
                // editProfile returns, and the changes remain even if the save fails.
                BMProfile profile = mUserProfile;
                profile.name = mUserNameEV.getText().toString();
                profile.bio = mBioEv.getText().toString();

                // Null text is skipped, leaving the previous value in place.
                if (mIinstaIdEV.getText() != null) {
                    profile.instagram = mIinstaIdEV.getText().toString();
                }
                if (mYoutubeIdEV.getText() != null) {
                    profile.youtube = mYoutubeIdEV.getText().toString();
                }

                if (mSoundcIdEV.getText() != null) {
                    profile.soundcloud = mSoundcIdEV.getText().toString();
                }

                // Runs off the main thread; the activity closes only when the task gets a non-null
                // profile back.
                new profileUpdateTask(profile, mSelectedProfileBitmap, mSelectedCoverBitmap).execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // This runs whether the permission was granted or denied. The
                // gallery is not reopened, so the user has to tap again.
                BMAppManager.getInstance().setPermissionNaverAskAgainFlag(true);
                BMUIUtils.checkExternalStoragePermission(this);

                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results bypass the RESULT_OK test so that handleCrop also sees failures and can
        // show the crop error.
        if(resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP){
            switch (requestCode) {
                case 1:
                    // Content URI of the picked image, used both for the MIME lookup and as the
                    // crop source.
                    Uri galleryImageUri = data.getData();

                    String mimeType =  getGalleryImageMimeType(galleryImageUri);

                    // Only JPEG, BMP and PNG types go on to cropping; a null type from a failed
                    // lookup falls to the toast.
                    if(  mimeType != null &&
                            (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg") || mimeType.equals("image/bmp") || mimeType.equals("image/png"))){

                        // Crops to a square into a fixed cache file, overwritten each time; this
                        // is safe because handleCrop decodes it into memory right away.
                        Crop.of(galleryImageUri, Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
                    }else{
                        // The rejected type, possibly null, is inserted into the NOT_SUPORT_FILE
                        // text.
                        Toast.makeText(this,String.format(getResources().getString(R.string.NOT_SUPORT_FILE),mimeType), Toast.LENGTH_SHORT).show();
                    }
                    break;


                // Runs when an activity started with the storage request code returns OK; it only
                // rechecks the permission and does not open the gallery.
                case BMUIUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                    BMUIUtils.checkExternalStoragePermission(this);
                    break;

                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;

            }
        }
    }


    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == RESULT_OK) {

            // This is the file URI given to Crop.of, so getPath yields the cache file path.
            Uri originalUri = Crop.getOutput(result);
            Log.v(TAG,"uri :"+originalUri);
            // A null decode leaves the current preview and stored bitmap unchanged, with no
            // message.
            Bitmap bitmap = getBitmap(originalUri.getPath());
            if(bitmap !=null){
                if(GelleryPicMode == ProfilePic){
                    mSelectedProfileBitmap = bitmap;

                    GlideApp
                            .with(getApplicationContext())
                            .load(mSelectedProfileBitmap)
                            .centerCrop()
                            .circleCrop()
                            .into(mUserImageView);
                } else if(GelleryPicMode == CoverPic){
                    mSelectedCoverBitmap = bitmap;

                    GlideApp
                            .with(getApplicationContext())
                            .load(mSelectedCoverBitmap)
                            .centerCrop()
                            .into(mUserCoverImageView);
                }

            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries an exception whose message is shown; a cancelled crop
            // falls through silently.
            Toast.makeText(this, Crop.getError(result).getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void openGallery(int requestCode){

        // Single-image pick limited to image types.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }



    //mime type check 소스

    public String  getGalleryImageMimeType(Uri galleryImageUri){
        // The same query gives the MIME type for any content URI that exposes this column.
        String[] filePathColumn = { MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE };
        String mime_type = null;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(galleryImageUri, filePathColumn, null, null, null);

            // A null or empty cursor leaves mime_type null.
            if (cursor != null && cursor.moveToFirst()) {

                int id_idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                if (id_idx >= 0) {
                    cursor.getString(id_idx);
                }
                // Throws if the column is missing; the catch then returns null.
                mime_type = cursor.getString(column_index);

            }

        } catch (Exception e) {

            // Any query failure is logged and turns into a null result, which the caller treats as
            // an unsupported file.
            Log.w(TAG, "error: " + e.getLocalizedMessage());

            e.printStackTrace();

        } finally {

            // Closing in finally releases the cursor on success, on an empty result and on error.
            if (cursor != null) {
                cursor.close();
            }
        }

        return mime_type;
    }


    //get Bitmap 소스
    private Bitmap getBitmap(String imagePath) {
        Log.e("inside of", "getBitmap = "+imagePath);

        int rotate = 0;
        Bitmap tmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface(imagePath);
            // -1 is returned when the tag is absent, which falls to default and keeps rotate at 0.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }

            matrix.postRotate(rotate);

            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Screen pixel size is the target box, so the result fits the display whatever the
                // source size.
                tmp = loadBitmap(imagePath, rotate, metrics.widthPixels, metrics.heightPixels);

            } catch (OutOfMemoryError e) {
            }
            System.gc();

            return tmp;
        } catch (Exception e) {
            // An unreadable EXIF file ends here and also yields null.
            Log.e(TAG,e.getMessage(),e);

        }
        return null;

    }

    /**
     * Decodes fileName, rotates it by rotate degrees, then scales it to fit inside reqWidth by
     * reqHeight while keeping its aspect ratio.
     */
    private static Bitmap loadBitmap(String fileName, int rotate, int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(fileName, options);
            int w = options.outWidth, h = options.outHeight;
            // For 90 or 270 degrees the sides swap, so the fit test uses the size after rotation.
            if (rotate == 90 || rotate==270) {
                w = options.outHeight;
                h = options.outWidth;
            }
            if(w > reqWidth || h > reqHeight){
                // Example: 4000x3000 photo rotated 90 on a 1080x1920 screen gives w 3000, h 4000,
                // s = max(2.78, 2.08) = 2.78, inSampleSize 2, so a 2000x1500 decode.
                float s = Math.max((float)w / (float)reqWidth, (float)h / (float)reqHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) s;
                bitmap = BitmapFactory.decodeFile(fileName, options);
            }else{
                bitmap = BitmapFactory.decodeFile(fileName);
            }
            // Continuing the example, rotation turns 2000x1500 into 1500x2000.
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }

            int dw = bitmap.getWidth(), dh = bitmap.getHeight();
            // Then ds = max(1500/1080, 2000/1920) = 1.389, giving 1080x1440; smaller images are
            // scaled up the same way, so 540x960 becomes 1080x1920.
            if(dw != reqWidth || dh != reqHeight){
                float ds = Math.max((float)dw / (float)reqWidth, (float)dh / (float)reqHeight);
                Bitmap dest = Bitmap.createScaledBitmap(bitmap, (int) ((float)dw / ds), (int) ((float)dh / ds), true);
                bitmap = dest;
            }
        } catch (Exception e) {


        }
        return bitmap;
    }
    //get Bitmap 소스 끝

    private class profileUpdateTask extends AsyncTask<Void, Void, BMProfile> {

        BMProfile mProfile;
        Bitmap mProfileBitmap;
        Bitmap mCoverBitmap;

        public profileUpdateTask(BMProfile profile, Bitmap profileBitmap, Bitmap coverBitmap)
        {
            mProfile = profile;
            mProfileBitmap = profileBitmap;
            mCoverBitmap = coverBitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected BMProfile doInBackground(Void... params) {


           // Bitmaps may be null when the user did not pick a new picture for that slot.
           BMProfile res = BMDradenoManager.getInstance().editProfile(mProfile, mProfileBitmap, mCoverBitmap);
            Log.v("Edit Profile", "profile"+res);

            return res;
        }

        @Override
        protected void onPostExecute(BMProfile result) {
            if(result == null)
            {
                Log.e("Edit Profile", "profile null");
            }
            else{
                finish();
            }
        }
    }
}
