package android.glmediakit.glimage;

import android.glmediakit.utils.ImageUtil;
import android.graphics.Bitmap;

/**
 * Draws a still image from a file or a bitmap. The image is uploaded to a texture once on the GL
 * thread and then reused as the input on every draw.
 */
public class GLFrameImage extends GLFrameRotate {
    /**
     * Pixel limit passed to ImageUtil.decompressFile for file sources: 1280 * 720 = 921600 pixels.
     */
    private static final int MAX_NUM_OF_PIXELS = 1280 * 720;
    public enum ImageSource {
        FILE, BITMAP
    }

    public class ImageHolder {

        private ImageSource mSourceType;
        private String mFilePath = null;
        private Bitmap mBitmap = null;
        private int mRotation = 0;
        /**
         * Only the bitmap constructor changes this, so bitmaps decoded from a file are always
         * recycled.
         */
        private boolean mRecycle = true;
        public ImageHolder(Bitmap bitmap, boolean recycle) {
            mBitmap = bitmap;
            mRecycle = recycle;
            mSourceType = ImageSource.BITMAP;
        }
        public ImageHolder(String srcPath) {
            mFilePath = srcPath;
            mSourceType = ImageSource.FILE;
        }

        public void recycleBitmap() {
            if (mBitmap != null && !mBitmap.isRecycled() && mRecycle) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }

        public Bitmap getBitmap() {
            if (mSourceType == ImageSource.FILE) {
                // A FILE source decodes again on every call. The result is stored in mBitmap so
                // that recycleBitmap can free it.
                mBitmap = GlUtil.resizeBitmapIfNeeded(ImageUtil.decompressFile(mFilePath, MAX_NUM_OF_PIXELS), true);
            }
            return mBitmap;
        }

        public int getImageRotation() {
            if (mSourceType == ImageSource.FILE) {
                return ImageUtil.getImageRotation(mFilePath);
            }
            // Neither constructor sets mRotation, so bitmap sources report 0.
            return mRotation;
        }
    }

    private int mBitmapTexture = 0;

    private ImageHolder mImage = null;

    public GLFrameImage() {
        super();
        setFlipVertical();
    }

    /**
     * Set image from file path
     *
     * @param filePath
     *            decompress from filepath
     */
    public synchronized void setFilePath(String filePath) {
        // The new holder takes effect at once. The old texture is deleted later on the GL thread,
        // after which onPreDraw sees 0 and uploads the new image.
        mImage = new ImageHolder(filePath);
        if (mBitmapTexture != 0) {
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteBitmapTexture();
                }
            });
        }
    }

    /**
     * Set image from bitmap
     *
     * @param bitmap input bitmap
     * @param recycle whether recycle the bitmap automatically
     */
    public synchronized void setBitmap(Bitmap bitmap, boolean recycle) {
        mImage = new ImageHolder(bitmap, recycle);
        if (mBitmapTexture != 0) {
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteBitmapTexture();
                }
            });
        }
    }

    private void deleteBitmapTexture() {
        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
        }
    }

    @Override
    public void init() {
        super.init();
        // Forgets the old id without deleting it, so the next onPreDraw uploads the image again.
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        deleteBitmapTexture();
        if (mImage != null) {
            mImage.recycleBitmap();
            mImage = null;
        }
        super.destroy();
    }

    @Override
    protected void onPreDraw() {
        // Uploads once per image and again after init. Afterwards mBitmapTexture is non-zero and a
        // bitmap decoded from a file has been released; a bitmap source is kept for the next
        // upload.
        if (mImage != null && mBitmapTexture == 0) {
            Bitmap bitmap = mImage.getBitmap();
            if (bitmap != null) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                mBitmapTexture = GlUtil.createBitmapTexture(bitmap);
                setInputSize(width, height);
                // Frees a bitmap decoded from a file right after upload; the file is decoded
                // again when needed. A bitmap source is freed on destroy unless the caller passed
                // recycle = false.
                if (mImage.mSourceType == ImageSource.FILE) mImage.recycleBitmap();
                int rotate = mImage.getImageRotation();
                if (rotate != 0) {
                    // Undoes the stored rotation by turning the other way. For example, 90 gives
                    // setAngle(270).
                    setAngle(360 - rotate);
                }
                bindOutputFrameBuffer();
            }
        }
        if (mBitmapTexture != 0) {
            setInputTexture(mBitmapTexture);
        }
        super.onPreDraw();
    }
}
