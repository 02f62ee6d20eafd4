/*
 * Singleton that lays out the app's working folders (edit, upload, sticker, cache and a DCIM
 * saving folder) from an Android Context, builds file paths inside them, downloads remote files
 * into the edit folder, and offers copy, move, recursive delete, zip and unzip helpers.
 * getInstnace(Context) must run before init(), because init reads the static context. init() must
 * run before any path, download or remove method, because those read directory fields that are
 * only set there. Folders are created lazily by checkDir when a path getter needs them. Downloads
 * and getPath use the same naming (MD5 of the URL, or the track id, inside the edit folder), so a
 * later getPath call finds an earlier download.
 */
package com.dradeno.groovo.manager;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;
import android.os.Environment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BMResourceManager {
    private static final String TAG = "BMResourceManager";
    /**
     * Created eagerly; both getInstance and getInstnace return this one object, so every caller
     * shares the directory fields below.
     */
    private static final BMResourceManager instnace = new BMResourceManager();
    /**
     * Held statically and set only by getInstnace(Context); init and removeTrash read it, so they
     * fail with a null context if it was never set.
     */
    private static Context mContext;
    /**
     * Read and write chunk size for zip, 6 * 1024 = 6144 bytes.
     */
    private static int BUFFER_SIZE = 6 * 1024;
    /**
     * Folder "groovo" under the internal cache, used for cached feed videos; set in init.
     */
    public File groovoCacheDir;
    private File internalDir;
    private File externalSavingDir;
    /**
     * Points to the app's external cache, or to the internal cache when no external cache is
     * available.
     */
    private File externalCacheDir;
    private File internalCacheDir;
    private File editDir;
    private File stickerDir;
    private File uploadDir;

    /**
     * Filled by init with the folders it resolved; each init call builds a new list.
     */
    private ArrayList<File> managingFolders;

    //=== main methods ===///
    private BMResourceManager() {

    }

    public static BMResourceManager getInstance() {
        return instnace;
    }

    /**
     * Stores the context for the shared instance; a later call replaces the context seen by every
     * user of the instance.
     */
    public static BMResourceManager getInstnace(Context context) {
        BMResourceManager.mContext = context;
        return instnace;
    }

    /**
     * Only resolves File objects for each folder and creates nothing on disk; folders are made
     * later by checkDir. Calling it again recomputes every field from the current context.
     */
    public void init() {
        //- init folders -//
        //- get Internal Directory -//
        internalDir = mContext.getFilesDir();
        editDir = new File(internalDir.getAbsolutePath() + "/edit");

        Log.d(TAG, "internal dir: " + internalDir.getAbsolutePath());

        //- get Cache Directory -//
        String path = mContext.getCacheDir().getAbsolutePath();
        // getExternalCacheDir returns null when external storage is not available, which is why
        // the fallback below exists.
        File extPath = mContext.getExternalCacheDir();
        Log.d(TAG, "getCache: " + path);
        Log.d(TAG, "getExternal Cache " + extPath);

        internalCacheDir = new File(path);
        if (extPath != null) {
            externalCacheDir = extPath;
        } else {
            externalCacheDir = new File(path);
        }

        //- get external Public Directory

        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        // User-visible folder DCIM/Groovo, used by generateExternalSavingPath.
        externalSavingDir = new File(dcim + "/Groovo");

        //- get Internal Cache Directory

        stickerDir = new File(internalCacheDir.getAbsolutePath() + "/sticker");
        // Holds upload videos and their PNG thumbnails, both named by feed_id.
        uploadDir = new File(internalDir.getAbsolutePath() + "/upload"); //- saving direcotyr
        groovoCacheDir = new File(internalCacheDir.getAbsolutePath() + "/groovo");

        managingFolders = new ArrayList<>();
        managingFolders.add(internalDir);
        managingFolders.add(editDir);
        managingFolders.add(uploadDir);

        managingFolders.add(stickerDir);

        managingFolders.add(internalCacheDir);
        managingFolders.add(externalCacheDir);
        managingFolders.add(groovoCacheDir);

        managingFolders.add(externalCacheDir);

        for (int idx = 0; idx < managingFolders.size(); idx++) {
        }

    }

    /**
     * Recursively deletes the "trash" folder under the internal cache; any exception is printed
     * and swallowed, so callers get no signal of failure.
     */
    public void removeTrash() {
        Log.d(TAG, "");
        try {
            String trashPath = mContext.getCacheDir() + "/trash";
            File trashFile = new File(trashPath);
            removeFileOrDirectory(trashFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the file by the MD5 of the URL, so getPath(String, type) computes the same location
     * later. The download runs asynchronously: progress and completion arrive only through the two
     * listeners, and the request is tagged "download:" plus the URL.
     */
    public void downloadResource(String sourceURL, DownloadProgressListener progressListener, DownloadListener listener) {
        String filename = BMUtils.md5(sourceURL);

        Log.d(TAG, "dir: " + editDir.getAbsolutePath() + ", filename: " + filename);
        //- Android Network KIT Downloading -||
        ANRequest resource = AndroidNetworking.download(sourceURL, editDir.getAbsolutePath(), filename)
                .setTag("download:" + sourceURL)
                .setPriority(Priority.HIGH)
                .build();

        resource.setDownloadProgressListener(progressListener);
        resource.startDownload(listener);
    }

    /**
     * Saves the track's preview under its track id in the edit folder, matching getPath(BMTrack);
     * no progress listener is attached.
     */
    public void downloadAudioFile(BMTrack track, DownloadListener listener) {

        String filename = track.getTrack_id();

        //- Android Network KIT Downloading -||
        ANRequest resource = AndroidNetworking.download(track.getPreview_url(), editDir.getAbsolutePath(), filename)
                .setTag("trackid:" + track.getTrack_id())
                .setPriority(Priority.HIGH)
                .build();
        resource.startDownload(listener);
    }

    //- get downloaded file path to string(sourceURL, InternalStorage)
    public String getPath(BMTrack track) {
        String path = editDir.getAbsolutePath() + "/" + track.getTrack_id();
        Log.d(TAG, path);
        return path;
    }

    /**
     * Rebuilds the location that downloadResource uses for the same URL.
     */
    public String getPath(String sourceURL, BMResourceStorageType type) {
        String path = editDir.getAbsolutePath() + "/" + BMUtils.md5(sourceURL);
        Log.d(TAG, path);
        return path;
    }

    /**
     * The file name joins sid and sudate, so sid "12" with sudate "5" gives "sticker/12_5.zip"; a
     * new sudate produces a new zip name.
     */
    public String getThumbnailZipPath(BMSticker sticker) {
        return stickerDir.getAbsolutePath() + "/" + String.format("%s_%s.zip", sticker.sid, sticker.sudate);
    }

    /**
     * Goes through getStickerPath, so just asking for the path creates the sticker folder if it is
     * missing.
     */
    public String getThumbnailLocalPath(BMSticker sticker) {
        return getStickerPath() + "/" + sticker.name + "_thumbnail.png";
    }

    /**
     * True only when the PNG thumbnail exists; because it calls getStickerPath, it can also create
     * the sticker folder.
     */
    public boolean isCachedThumbnail(BMSticker sticker) {
        return isExist(getThumbnailLocalPath(sticker));
    }

    /**
     * Returns null when the upload folder cannot be created; otherwise feed_id 42 gives
     * ".../upload/42.mp4".
     */
    public String getSavingPathForUploading(BMGroovoVideo video) {
        String path = uploadDir.getAbsolutePath();
        if (!checkDir(path))
            return null;

        new File(path);
        path = uploadDir.getAbsolutePath() + "/" + video.feed_id + ".mp4";
        Log.d(TAG, "uploading path: " + path);
        return path;
    }

    /**
     * The name comes from the current time at one-second resolution, so two calls in the same
     * second return the same path. checkDir uses mkdir, so the DCIM folder must already exist for
     * the Groovo subfolder to be made.
     */
    public String generateExternalSavingPath(BMGroovoVideo video) {
        String path = externalSavingDir.getAbsolutePath();

        if (!checkDir(path))
            return null;

        long time = System.currentTimeMillis();
        Date mDate = new Date(time);
        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "groovo_" + fileNameFormat.format(mDate);
        path = String.format("%s/%s.mp4", path, fileName);
        Log.d(TAG, "external path: " + path);
        return path;
    }

    /**
     * Same scheme as the upload path but in the groovo cache folder, for example
     * ".../cache/groovo/42.mp4"; null when that folder cannot be made.
     */
    public String getCachedVideoPath(BMGroovoVideo video) {
        String path = groovoCacheDir.getAbsolutePath();
        if (!checkDir(path))
            return null;

        new File(path);
        path = groovoCacheDir.getAbsolutePath() + "/" + video.feed_id + ".mp4";
        Log.d(TAG, "cache video path: " + path);
        return path;
    }

    /**
     * Thumbnail sits next to the upload video with the same feed_id, such as "42.png" beside
     * "42.mp4".
     */
    public String getThumbnailPath(BMGroovoVideo video) {
        if (!checkDir(uploadDir.getAbsolutePath()))
            return null;
        return uploadDir.getAbsolutePath() + "/" + video.feed_id + ".png";
    }

    //- check Directory is exist or not

    private boolean checkDir(String path) {
        // mkdir creates only the last path element, so this returns false when a parent folder is
        // missing. It returns true whenever something exists at the path, even a plain file.
        File f = new File(path);

        if (!f.exists()) {
            Log.d(TAG, "try to make dir: " + f.getAbsolutePath());
            if (!f.mkdir()) {
                Log.w(TAG, "Can't create dir: " + f.getAbsolutePath());
                return false;
            }
            Log.d(TAG, "generate dir: " + f.getAbsolutePath());
        }
        return true;
    }

    private boolean isExist(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * The checkDir result is ignored, so the path is returned even if the folder could not be
     * created.
     */
    public String getStickerPath() {
        checkDir(stickerDir.getAbsolutePath());
        return stickerDir.getAbsolutePath();
    }

    public void printAllFiles() {
        Log.d(TAG, "print internal dir...");
        Log.d(TAG, "print edit internal dir...");
        Log.d(TAG, "print cache dir...");
        Log.d(TAG, "print upload dir...");
    }

    /**
     * Walks the tree depth-first, logging each directory before its contents and each file by its
     * absolute path.
     */
    public void printFilesList(File dir) {

        if (dir.isDirectory()) {
            Log.d(TAG, "Directory:  " + dir.getAbsolutePath());

            File[] files = dir.listFiles();

            for (File file : files) {
                printFilesList(file);
            }
        } else {
            Log.d(TAG, "file : " + dir.getAbsolutePath());
        }
    }

    //=== File IO methods (copy, move) ===//
    //- just copy with given file path
    public boolean copyFile(String from, String to) {
        // Becomes false only when copy throws an IOException; the outcome and both paths are
        // logged either way.
        boolean success = true;

        File orignal = new File(from);
        File copy = new File(to);

        try {
            copy(orignal, copy);

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        Log.d(TAG, "success: " + success + ", src: " + from +", dest: " + to);
        return success;
    }

    /**
     * The nested finally blocks close the output before the input, and the input still closes if
     * opening the output throws. The whole source length is passed to a single transferTo call.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream fis = new FileInputStream(src);
        try {
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                FileChannel iChannel = fis.getChannel();
                FileChannel oChannel = fos.getChannel();

                long lengthToTransfere = iChannel.size();
                iChannel.transferTo(0, lengthToTransfere, oChannel);
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
    }

    /**
     * Returns the result of renameTo, which can be false, for example when source and destination
     * are on different file systems. The fresh File only re-checks whether the source still
     * exists, for the log.
     */
    public boolean moveFile(String src, String dest) {
        boolean success = false;

        File from = new File(src);
        File to = new File(dest);

        Log.d(TAG, "from: " + src + "\nto: " + dest);
        success = from.renameTo(to);

        from = new File(from.getAbsolutePath());
        Log.d(TAG, "changed dir: " + from.getAbsolutePath());
        Log.d(TAG, "from is exist: " + from.exists());

        Log.d(TAG, "success: " + success + ", old file path exist: " + from.exists());

        return success;
    }

    /**
     * Creates destDir (one level only) before renaming; if that fails, renameTo simply returns
     * false.
     */
    public boolean moveFile(String src, String destDir, String filename) {
        boolean success = false;
        File from = new File(src);
        File toDir = new File(destDir);
        File to = new File(destDir + "/" + filename);

        checkDir(destDir);
        Log.d(TAG, "from: " + src + "\nto: " + toDir);
        success = from.renameTo(to);

        from = new File(from.getAbsolutePath());
        Log.d(TAG, "changed dir: " + from.getAbsolutePath());
        Log.d(TAG, "from is exist: " + from.exists());

        Log.d(TAG, "success: " + success + ", old file path exist: " + from.exists());

        return success;
    }

    //=== remove methods ===//

    //- directories always report success, even if some children could not be removed
    public boolean removeFileOrDirectory(File dir) {
        boolean success = false;
        // Children are removed first because File.delete fails on a directory that is not empty.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                if (!removeFileOrDirectory(file)) {
                    Log.w(TAG, "can't remove file: " + file.getAbsolutePath());
                }
            }
            boolean deleted = dir.delete();
            Log.d(TAG, "directory removed: " + deleted);
            success = true;
        } else {
            success = dir.delete();
            if (!success) {
                Log.w(TAG, "can't remove file: " + dir.getAbsolutePath());
            }
        }
        return success;
    }

    /**
     * Deletes the edit folder itself, not just its contents; for a directory the result is true as
     * long as the walk finishes.
     */
    public boolean removeEditFiles() {
        boolean success = false;

        success = removeFileOrDirectory(editDir);

        return success;
    }

    /**
     * Removes the upload folder itself; later upload path getters recreate it through checkDir.
     */
    public boolean removeUploadFiles() {
        boolean success = false;

        success = removeFileOrDirectory(uploadDir);

        return success;
    }

    /**
     * Each file is stored flat under the name after its last "/", so "/a/b/clip.mp4" becomes entry
     * "clip.mp4". Two inputs with the same name raise ZipException for the duplicate entry, which
     * makes the result false. An empty array writes an empty archive and returns false.
     */
    public boolean zip(String[] files, String zipFile) {
        ZipOutputStream zos = null;
        boolean result = false;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                    zipFile)));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {

                // Opened outside the inner try, so a missing input file jumps to the outer catch
                // and ends the loop.
                FileInputStream fis = new FileInputStream(files[i]);
                BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);

                try {
                    String pathString = files[i];

                    zos.putNextEntry(new ZipEntry(pathString.substring(pathString.lastIndexOf("/") + 1)));

                    int count;

                    while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    // True once any single file has been fully written. A later failing file ends
                    // the loop and clears it in the catch below.
                    result = true;
                } finally {
                    bis.close();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            try {
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //- returns false if the archive could not be opened or any entry failed to extract
    public boolean unzip(String zipFile, String location) {
        boolean result = false;
        try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            // Set as soon as the archive opens. A later failure on any entry clears it in the catch
            // below and leaves the entries already written in place.
            result = true;
            try {
                // The trailing separator makes the prefix test strict: target "/data/out" will not
                // accept "/data/outside/x".
                String canonicalLocation = f.getCanonicalPath() + File.separator;
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Built from location as given; the canonical check below resolves any ".." in
                    // the entry name before comparing.
                    String path = location + File.separator + ze.getName();

                    //- skip entries that would be written outside the target directory
                    if (!new File(path).getCanonicalPath().startsWith(canonicalLocation)) {
                        Log.w(TAG, "skip zip entry outside target dir: " + ze.getName());
                        continue;
                    }

                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // Parent directories are made here, since a file entry's folder may not
                        // come from an earlier directory entry.
                        new File(path).getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try {
                            // Copies one byte per read and write call, with no buffering.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }
                            zin.closeEntry();
                            Log.d(TAG, String.format("sucess, unzip: %s", path));
                        } finally {
                            fout.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unzip exception", e);
            result = false;
        }
        return result;
    }

    /**
     * Storage kinds accepted as the second argument of getPath(String, BMResourceStorageType).
     */
    public enum BMResourceStorageType {
        DEFAULT, INTERNAL, EXTERNAL, CACHE
    }


}
