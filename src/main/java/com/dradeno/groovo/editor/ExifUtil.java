/*
 * Converts the EXIF orientation stored in an image file into a rotation in degrees:
 * getExifOrientation reads the tag and getImageRotation maps it to 0, 90, 180 or 270.
 */
package com.dradeno.groovo.editor;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    private static final String TAG = "ExifUtil";

    /**
     * Returns the tag value, ORIENTATION_NORMAL when the tag is absent, and 0 when the file cannot
     * be read.
     */
    private static int getExifOrientation(String filepath) {
        ExifInterface exif = null;

        int orientation = 0;

        try {
            exif = new ExifInterface(filepath);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientation;

    }

    public static int getImageRotation(String filepath) {
        int orientation = ExifUtil.getExifOrientation(filepath);
        int rotate=0;

        // Flipped or transposed orientations and unreadable files fall through to 0.
        switch(orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotate = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        return rotate;
    }

}
