/*
 * Provides file helpers for the bitmap caches. They size a cache from the volume's total and free
 * space, close streams without throwing, and delete or log a directory tree recursively.
 */
package com.github.lorronix.apngview;

import android.os.StatFs;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class BMUtils {

    private static final String TAG = BMUtils.class.getSimpleName();

    public static long getCacheSizeInBytes(File cacheDir, float spacePercentage, long desiredBytes) {
        // Returns 0 when the directory is null or cannot be created; mkdir creates only the last
        // path level.
        if (cacheDir == null || !(cacheDir.exists() || cacheDir.mkdir())) {
            return 0;
        }
        long actualSize = 0;
        // StatFs throws IllegalArgumentException for an unusable path, which leaves the result at
        // 0.
        try {
            StatFs stats = new StatFs(cacheDir.getPath());
            long totalSpace = stats.getBlockCountLong() * stats.getBlockSizeLong();
            long freeSpace = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
            // Caps the request at spacePercentage of the whole volume, for example 0.6 of 32 GB is
            // 19.2 GB.
            desiredBytes = Math.min((long) (spacePercentage * totalSpace), desiredBytes);

            Log.d(TAG, "total: " + totalSpace + ", free: " + freeSpace + ", desireByte" + desiredBytes);

            // When the request exceeds free space, only half the free space is used, so 1 GB
            // wanted with 600 MB free gives 300 MB.
            actualSize = desiredBytes > freeSpace ? freeSpace / 2 : desiredBytes;
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
        return actualSize;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // Do nothing.
            }
        }
    }
    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. The directory branch returns true even if its own delete failed, while
     * a file returns delete's result.
     */
    public static boolean removeFileOrDirectory(File fileOrDirectory){
        if(fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                boolean result = removeFileOrDirectory(child);
                if(!result){
                    Log.w(TAG, "can't remove file: " + child.getAbsolutePath());
                }
            }
            boolean result = fileOrDirectory.delete();
            Log.d(TAG, "directory removed: " +result);
            return true;
        }else{
            boolean result = fileOrDirectory.delete();
            if(result) {
                Log.d(TAG, "success remove file: " + fileOrDirectory.getAbsolutePath());
            } else{
                Log.w(TAG, "can't remove file: " + fileOrDirectory.getAbsolutePath());
            }
            return result;
        }
    }

    /**
     * Logs every directory and file under target, walking depth-first.
     */
    public static void printFilesList(File target){
        if(target.isDirectory()){
            Log.d(TAG, "Directory:  " +target.getAbsolutePath());
            for(File c : target.listFiles()){
                printFilesList(c);
            }
        }else{
            Log.d(TAG, "file : " + target.getAbsolutePath());
        }
    }

}
