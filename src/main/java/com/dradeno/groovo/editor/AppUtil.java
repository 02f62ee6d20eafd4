package com.dradeno.groovo.editor;

import android.content.Context;
import android.content.res.AssetManager;

import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Each file is copied independently. A failure is only printed and does not stop the rest.
     */
    public static void copyFilesFromAsset(Context context, String[] filenames, String destpath) {
        for (String filename : filenames) {
            copyFileFromAsset(context, filename, destpath);
        }
    }

    /**
     * Null or empty names are skipped.
     */
    public static void copyFileFromAsset(Context context, String filename, String destpath) {

        if (filename == null || filename.isEmpty()) {
            return;
        }

        // Plain concatenation, so destpath must end with a separator: "/data/x/" + "a.png" gives
        // "/data/x/a.png".
        String dest = destpath + filename;
        File destFile = new File(dest);
        // Any existing file is kept as is and never overwritten.
        if (destFile.exists()) {
            return;
        }

        InputStream istream = null;
        FileOutputStream ostream = null;

        try {
            AssetManager am = context.getAssets();
            istream = am.open(filename);

            // The directory must exist before the FileOutputStream opens. The mkdirs result is not
            // checked.
            File destDir = new File(destpath);
            if (!destDir.exists() || !destDir.isDirectory()) {
                destDir.mkdirs();
            }
            ostream = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = istream.read(buffer)) != -1) {
                ostream.write(buffer, 0, read);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

}
