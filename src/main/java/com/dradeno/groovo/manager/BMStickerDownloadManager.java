/*
 * Downloads zipped sticker thumbnails on background thread pools, unpacks them into the sticker
 * folder and reports each sticker's status change through BMNotificationManager. A single shared
 * instance owns two fixed-size pools. One is sized to the processor count for on-demand requests,
 * and the other has two threads for pre-downloads. Both are fed by unbounded queues, so extra
 * tasks wait instead of starting threads. A task checks that the zip name stays inside the sticker
 * folder, marks the sticker Downloading, downloads, unzips, then marks it Ready or Failed. Static
 * counters shared by all tasks track running tasks and total download time under locks.
 */
package com.dradeno.groovo.manager;

import android.glmediakit.glimage.sticker.BMSticker;
import android.os.Process;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BMStickerDownloadManager {
    private static final String TAG = "BMStickerDownloadManager";

    /**
     * Static initializers run in source order, so this constructor runs before the initializers
     * written below it. Fields initialized further down (KEEP_ALIVE_TIME, NUMBER_OF_CORES,
     * countRunning) are reset after the constructor returns, so NUMBER_OF_CORES reads 1
     * afterwards. Both pools are already built by then.
     */
    private static final BMStickerDownloadManager instance = new BMStickerDownloadManager();

    public static BMStickerDownloadManager getInstance() {
        return instance;
    }

    private static TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static int KEEP_ALIVE_TIME = 0;
    private static int NUMBER_OF_CORES = 1;

    /**
     * The thumbnail pool serves downloadStickerThumbnail and downtest; the pre-download pool
     * serves preDownloadStickerThumbnail.
     */
    private ThreadPoolExecutor mThumbnailThreadPool;
    private ThreadPoolExecutor mPreDownloadThreadPool;


    private static LinkedBlockingQueue<Runnable> mThumbnailQueue;
    private static LinkedBlockingQueue<Runnable> mPreDownloadQueue;

    /**
     * Resets the shared timing counters, builds both pools around one thread factory and logs the
     * pool settings.
     */
    private BMStickerDownloadManager() {
        Log.d(TAG, "==================initialized =======================");
        sum = 0;
        time = 0;
        downloadedCount = 0;
        BMPriorityThreadFactory bmPriorityThreadFactory = null;
        try {
            bmPriorityThreadFactory = new BMPriorityThreadFactory(-8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        KEEP_ALIVE_TIME = 0;
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        mThumbnailQueue = new LinkedBlockingQueue<Runnable>();
        mPreDownloadQueue = new LinkedBlockingQueue<Runnable>();
        countRunning = 0;
        // Core and max size are equal, and the queue is unbounded. On a 4-core device four
        // downloads run at once and a fifth waits in mThumbnailQueue; the zero keep-alive does not
        // stop idle core threads.
        mThumbnailThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES,       // Initial pool size
                (NUMBER_OF_CORES * 1),       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mThumbnailQueue,
                bmPriorityThreadFactory);

        // Two fixed threads, so pre-fetching a whole pack list never runs more than two downloads
        // at a time.
        mPreDownloadThreadPool = new ThreadPoolExecutor(
                2,       // Initial pool size
                2,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mPreDownloadQueue,
                bmPriorityThreadFactory);

        printThreadPoolInfo();
    }

    private void printThreadPoolInfo() {
        Log.d(TAG, String.format("core: %d\n poolSize: %d\naliveTime: %d", NUMBER_OF_CORES, (NUMBER_OF_CORES * 1), KEEP_ALIVE_TIME));
    }

    /**
     * Resolves both paths canonically and requires the target to sit strictly below the base; any
     * IOException counts as outside. With folder "/s" and name "12_3.zip", "/s/12_3.zip" starts
     * with "/s/" and passes. The name "../a.zip" resolves to "/a.zip" and fails. An empty name
     * resolves to "/s" itself, which also fails.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void resetStickerFiles() {
        Log.d(TAG, "reset sticker files");
        String stickerPath = BMResourceManager.getInstance().getStickerPath();
        BMResourceManager.getInstance().removeFileOrDirectory(new File(stickerPath));
    }

    /**
     * Both public entry points use the HttpURLConnection-based task and differ only in the pool
     * they queue on.
     */
    public void downloadStickerThumbnail(BMSticker sticker) {
        StickerThumbnailDownloadTaskDirect task = new StickerThumbnailDownloadTaskDirect();
        task.sticker = sticker;
        instance.mThumbnailThreadPool.execute(task);
    }

    public void preDownloadStickerThumbnail(BMSticker sticker) {
        StickerThumbnailDownloadTaskDirect task = new StickerThumbnailDownloadTaskDirect();
        task.sticker = sticker;
        instance.mPreDownloadThreadPool.execute(task);
    }

    /**
     * Queues the AndroidNetworking-based task on the thumbnail pool.
     */
    public void downtest(int index, String name) {
        StickerThumbnailDownloadTask task = new StickerThumbnailDownloadTask();
        task.index = index;
        task.name = name;
        instance.mThumbnailThreadPool.execute(task);
    }

    /**
     * Counts itself in countRunning on entry, and each exit path decrements it again. The sticker
     * field must be set before the task runs.
     */
    public class StickerThumbnailDownloadTask implements Runnable {
        public int index;
        public String name;
        public BMSticker sticker;

        @Override
        public void run() {

            int tid = Process.myTid();
            Log.d(TAG, String.format("tid: %d, =========== start running: %d========", tid, addRunning(1)));
            Date dd = new Date();


            String sticker_path = BMResourceManager.getInstance().getStickerPath();
            String targetFile = String.format("%s_%s.zip", sticker.sid, sticker.sudate);

            String zipFilePath = sticker_path + "/" + targetFile;
            // The zip name is built from sid and sudate, so a value holding path separators could
            // point outside the sticker folder; such a sticker is marked Failed without
            // downloading.
            if (!isInsideFolder(sticker_path, targetFile)) {
                Log.e(TAG, "invalid sticker file name: " + targetFile);
                sticker.thumbnailStatus = BMSticker.BMStickerStatus.Failed;
                BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
                addRunning(-1);
                return;
            }
            sticker.thumbnailStatus = BMSticker.BMStickerStatus.Downloading;
            BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
            ANRequest request =
                    AndroidNetworking
                            .download(sticker.thumbnail_url, sticker_path, targetFile)
                            .build()
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                }
                            });

            // executeForDownload is synchronous, so this pool thread blocks until the download
            // ends.
            ANResponse<String> response = request.executeForDownload();
            if (response.isSuccess()) {
                Log.d(TAG, "success download: " + sticker.sid);
                Log.d(TAG, "unzip file: " + sticker.name);
                // The unzip result alone decides between Ready and Failed once the download
                // succeeded.
                if(BMResourceManager.getInstance().unzip(zipFilePath, sticker_path)) {
                    sticker.thumbnailStatus = BMSticker.BMStickerStatus.Ready;
                    BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
                }
                else {
                    sticker.thumbnailStatus = BMSticker.BMStickerStatus.Failed;
                    BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
                }
                Log.d(TAG, "remove zip file");
            } else {
                Log.d(TAG, "download failed: " + sticker.sid);
                sticker.thumbnailStatus = BMSticker.BMStickerStatus.Failed;
                BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
            }

            Log.d(TAG, "remain queue size: " + mThumbnailQueue.size());
            Date ds = new Date();
            long mills = ds.getTime() - dd.getTime();
            long sec = TimeUnit.MILLISECONDS.toSeconds(mills);
            Log.d(TAG, String.format("tid: %d  =========== end running: %d, time: %d ========", tid, addRunning(-1), (int) sec));

            // addRunning(0) reads the count without changing it. The folder listing is printed
            // when nothing is queued and at most one task is still counted.
            if (mThumbnailQueue.size() == 0 && addRunning(0) <= 1) {
                BMResourceManager.getInstance().printFilesList(new File(sticker_path));
            }
        }

    }

    private static int countRunning = 0;

    /**
     * Returns the updated count. It is synchronized because tasks on several pool threads adjust
     * it at the same time.
     */
    private static synchronized int addRunning(int delta) {
        countRunning += delta;
        return countRunning;
    }




    /**
     * Static nested task used by both public download methods. It skips stickers already cached
     * and times each download into the shared average.
     */
    public static class StickerThumbnailDownloadTaskDirect implements Runnable {
        public int index;
        public String name;
        public BMSticker sticker;

        @Override
        public void run() {

            Process.myTid();
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

            // Returns without touching thumbnailStatus or sending a notification.
            if(BMResourceManager.getInstance().isCachedThumbnail(sticker)) {
                Log.d(TAG, "already downloaded sticker: " + sticker.name);
                return;
            }

            Date dd = new Date();

            String sticker_path = BMResourceManager.getInstance().getStickerPath();
            String targetFile = String.format("%s_%s.zip", sticker.sid, sticker.sudate);

            String zipFilePath = sticker_path + "/" + targetFile;
            if (!isInsideFolder(sticker_path, targetFile)) {
                Log.e(TAG, "invalid sticker file name: " + targetFile);
                sticker.thumbnailStatus = BMSticker.BMStickerStatus.Failed;
                BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
                return;
            }
            sticker.thumbnailStatus = BMSticker.BMStickerStatus.Downloading;
            BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
            sticker.getThumbnailNotiKey();

            // A one-element array lets the anonymous callback write a result back. downloadFile
            // calls compelted before it returns, so the value is set by the time the status is
            // chosen.
            final boolean[] unzipped = {false};
            downloadFile(sticker.thumbnail_url, zipFilePath, new BMProgress() {
                @Override
                public void updateProgress(int progress) {
                }

                @Override
                public void compelted(String message) {
                    String sticker_path = BMResourceManager.getInstance().getStickerPath();
                    // compelted also runs after a failed or partial download, so unzip is tried on
                    // whatever file exists; a false result leads to Failed.
                    unzipped[0] = BMResourceManager.getInstance().unzip(zipFilePath, sticker_path);
                }
            });

            sticker.thumbnailStatus = unzipped[0] ? BMSticker.BMStickerStatus.Ready : BMSticker.BMStickerStatus.Failed;
            BMNotificationManager.getInstance().notify(sticker.getThumbnailNotiKey(), null);
            Date ds = new Date();

            long mills = ds.getTime() - dd.getTime();
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            long total;
            long count;
            // sum and downloadedCount change together under the class lock, so total and count
            // form a matching pair even with both pools running.
            synchronized (BMStickerDownloadManager.class) {
                sum += mills;
                total = sum;
                count = ++downloadedCount;
            }
            calculateAvetime(mills, total, count);

        }

        /**
         * Average in milliseconds per download: a total of 3000 over 4 downloads gives 750.0.
         */
        public void calculateAvetime(long mills, long sum, long count) {
            double ave = (double) sum / count;

            Log.d(TAG, String.format("##### t: %d ########## time: %d, ave: %f, %d, total: %d", Thread.currentThread().getPriority() , mills, ave, count, sum));

        }
    }

    /**
     * Shared by every task; updated only inside the class-level lock.
     */
    private static volatile long sum;
    private static long time;
    private static long downloadedCount;



    /**
     * compelted is called exactly once per downloadFile call, from its finally block.
     */
    private interface BMProgress {
        void updateProgress(int progress);
        void compelted(String message);
    }

    // Downloads fileURL into path; completion is reported even when the download fails.
    public static void downloadFile(String fileURL, String path, BMProgress progress) {
        // Streams the response in 4 KB chunks, overwriting any existing file at path.
        Log.d(TAG, "download start: " + path);
        HttpURLConnection urlConnection = null;
        OutputStream output = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(fileURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // A non-200 reply returns early, but the finally block still closes the connection and
            // calls compelted.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String msg = "Server returned HTTP " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage();

                Log.e(TAG, msg);
                return;
            }

            Log.i("DownloadTask", "Response " + urlConnection.getResponseCode());

            // getContentLength returns -1 when the length is unknown, and then no progress is
            // reported. With 8000 bytes, after 4096 bytes the percent is 4096*100/8000 = 51.
            int fileSize = urlConnection.getContentLength();
            inputStream = urlConnection.getInputStream();

            File file = new File(path);
            Log.d(TAG, "22222   file: " + file.exists() + ", fileName: " + path);
            // false replaces any previous file instead of appending to it.
            output = new FileOutputStream(file, false);

            byte data[] = new byte[1024*4];
            long total = 0;
            int bytesRead;
            while ((bytesRead = inputStream.read(data)) != -1) {
                total += bytesRead;

                if (fileSize > 0) { // only if total length is known
                    int percent = (int) (total * 100 / fileSize);
                    progress.updateProgress(percent);
                }

                output.write(data, 0, bytesRead);
            }
        } catch (Exception e) {
            Log.e(TAG, "error........ " + e.getMessage());
            e.printStackTrace();
        } finally { // so this is for buffer and connection closing

            try {
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "errro.........");
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Called after the streams and connection are closed, so the file is complete on disk
            // when the callback unzips it.
            progress.compelted("");
        }
    }


}
