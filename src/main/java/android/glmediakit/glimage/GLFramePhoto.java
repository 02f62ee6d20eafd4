/*
 * Shows a photo file as the input texture, rotated upright from its EXIF orientation. The file is
 * decoded lazily on the GL thread in onPreDraw, uploaded once as a texture, and the bitmap is
 * freed; setFilePath queues deletion of the old texture so the next draw loads the new file.
 */
package android.glmediakit.glimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public class GLFramePhoto extends GLFrameRotate {
    private String mFilePath;
    private int mBitmapTexture = 0;

    public GLFramePhoto(String filePath) {
        super();
        setFlipVertical();
        setFilePath(filePath);
    }

    public GLFramePhoto() {
        this(null);
    }

    /**
     * Texture deletion is queued with addGLRunnable rather than done here; once it runs,
     * mBitmapTexture is 0 and the next onPreDraw decodes the new path.
     */
    public synchronized void setFilePath(String filePath) {
        mFilePath = filePath;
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
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        deleteBitmapTexture();
        super.destroy();
    }

    @Override
    protected void onPreDraw() {
        // Upload happens once per path, and again after init resets the texture id.
        if (mFilePath != null && mBitmapTexture == 0) {
            Bitmap bitmap = GlUtil.resizeBitmapIfNeeded(BitmapFactory.decodeFile(mFilePath), true);
            if (bitmap != null) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                mBitmapTexture = GlUtil.createBitmapTexture(bitmap);
                setInputSize(width, height);
                // The texture now holds the pixels, so the bitmap is freed at once; a later reload
                // decodes the file again.
                bitmap.recycle();
                // Turns the EXIF rotation back the other way, e.g. 90 gives angle 270; rotation 0
                // gives 360, which GLFrameRotate treats like 0 for output size.
                setAngle(360 - getImageRotation(mFilePath));
                bindOutputFrameBuffer();
            }
        }
        if (mBitmapTexture != 0) {
            setInputTexture(mBitmapTexture);
        }
        super.onPreDraw();
    }

    private static int getExifOrientation(String filepath) {
        int orientation;
        try {
            // A missing tag reads as 1 (normal) and an unreadable file gives 0; both map to
            // rotation 0 below.
            orientation = new ExifInterface(filepath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            e.printStackTrace();
            orientation = 0;
        }
        return orientation;
    }

    public static int getImageRotation(String filepath) {
        int exifOrientation = getExifOrientation(filepath);
        int rotate = 0;
        // Only the three pure rotations map to degrees; flipped or transposed orientations fall to
        // the default and give 0.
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
            default:
                break;
        }
        return rotate;
    }
}
