package android.glmediakit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers for the GL frames: read-back conversion, bounded decoding and EXIF rotation.
 */
public class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Builds an ARGB bitmap from pixels read with GlUtil.readPixels, whose ints hold the bytes R,
     * G, B, A in memory order. Rows are taken in the order given.
     */
    public static Bitmap pixelBufferToBitmap(int[] pixels, int width, int height) {
        int[] argb = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // swap red and blue, keep alpha and green
            argb[i] = (pixel & 0xff00ff00) | ((pixel & 0x000000ff) << 16) | ((pixel >> 16) & 0x000000ff);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the file, halving the size until it has at most maxNumOfPixels pixels. Returns null
     * if the file can't be decoded.
     */
    public static Bitmap decompressFile(String path, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
                sampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Clockwise rotation in degrees stored in the file's EXIF orientation; 0 when there is none or
     * the file can't be read.
     */
    public static int getImageRotation(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
