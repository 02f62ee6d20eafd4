/*
 * Describes one sticker: catalog data (ids, URLs, thumbnail and original download status) and its
 * placement on the frame. The placement is kept in private fields as file path, rotation, scale,
 * normalized center and flip. New placements start centered at DEFAULT_SCALE with no rotation or
 * flip. Copies take the source placement shifted by 0.05 on both axes, so they land beside the
 * original.
 */
package android.glmediakit.glimage.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.groovo.videoeditor.StickerView;

import java.io.Serializable;

public class BMSticker implements Serializable {
    //다운로드시 진행 상황
    public enum BMStickerDownloadNotificationType {Unknown, Started, Finished, Failed, Cancelled, Progress};
    public enum BMStickerStatus {NotReady, Downloading, Ready, Failed};

    public static final float DEFAULT_SCALE = 0.5F;
    public enum BMStickerSource { Unknown, Dradeno, Giphy}
    public String name;
    public String sid;
    public String product_id;
    public String sudate;
    public int is_new;
    public String origin_url;
    public String thumbnail_url;

    public float width = 0;
    public float height = 0;

    public BMStickerSource source;
    public transient StickerView stickerView;    // We don't need Sticker View serialized

    public BMStickerStatus thumbnailStatus = BMStickerStatus.NotReady;
    public BMStickerStatus originStatus = BMStickerStatus.NotReady;

    public String thumbnailSubPath;
    public String originSubPath;

    private String mFilePath;   // 현재 사용하고 있는 파일 위치
    private float mRotation;
    private float mScale;
    private float mCenterX;
    private float mCenterY;
    private boolean mFlip;

    public BMSticker() {}

    /**
     * Copies only the placement; catalog fields such as name, sid and source stay unset.
     */
    public BMSticker(BMSticker sticker) {
        this.mFilePath = sticker.mFilePath;
        this.mRotation = sticker.mRotation;
        this.mScale = sticker.mScale;
        this.mCenterX = sticker.mCenterX + 0.05f;
        this.mCenterY = sticker.mCenterY + 0.05f;
        this.mFlip = sticker.mFlip;
    }

    public BMSticker(String filePath) {
        mFilePath = filePath;
        mRotation = 0f;
        mScale = DEFAULT_SCALE;
        mCenterX = 0.5f;
        mCenterY = 0.5f;
        mFlip = false;
    }

    public void addSticker(String filePath) {
        mFilePath = filePath;
        mRotation = 0f;
        mScale = DEFAULT_SCALE;
        mCenterX = 0.5f;
        mCenterY = 0.5f;
        mFlip = false;
    }

    /**
     * Unlike the copy constructor, this also carries over product_id; the other catalog fields
     * keep their current values.
     */
    public void copySticker(BMSticker other) {
        mFilePath = other.mFilePath;
        mRotation = other.mRotation;
        mScale = other.mScale;
        mCenterX = other.mCenterX + 0.05f;
        mCenterY = other.mCenterY + 0.05f;
        mFlip = other.mFlip;
        this.product_id = other.product_id;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * Accepts whole degrees only; the overlays negate the value and pass it to Matrix.rotateM,
     * which takes degrees.
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    /**
     * Coordinates are normalized to 0..1 and mapped by the overlays to -1..1, so (0.5, 0.5) is the
     * frame center.
     */
    public void setCenter(float x, float y) {
        mCenterX = x;
        mCenterY = y;
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
    }

    public boolean getFlip() {
        return mFlip;
    }

    /**
     * This is an overload taking a path, not an override of Object.equals, so collections never
     * call it.
     */
    public boolean equals(String filePath) {
        return mFilePath.equals(filePath);
    }

    /**
     * Decodes a new bitmap on every call; BitmapFactory returns null if it cannot decode the file.
     * The caller owns the result, and GLOverlaySticker recycles it after upload.
     */
    public Bitmap getBitmap()
    {
        Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);

        return bitmap;
    }

    /**
     * Keys join the source name and sid; e.g. source Giphy with sid "42" gives
     * "sticker_thumbnail_Giphy_42", and a null source prints as "null".
     */
    public String getThumbnailNotiKey() {
        return String.format("sticker_thumbnail_%s_%s", source, sid);
    }

    public String getOriginNotiKey() {
        return String.format("sticker_origin_%s_%s", source, sid);
    }
}
