package com.github.lorronix.apngview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Util class for controller Dispatcher operation.
 */
public class Dispatcher {

    private final static String TAG = Dispatcher.class.getSimpleName();

    /**
     * Bound to the main looper when the class loads, so runOnMain can post from any thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts a runnable to be executed on the UI main thread
     *
     * @param r runnable to be executed.
     */
    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Posts a runnable to be executed on the background thread.
     *
     * @param r runnable to be executed.
     */
    public static void runOnBack(Runnable r) {
        // One attempt, plus one more only if scheduling throws OutOfMemoryError.
        runOnBack(r, 1, true);
    }


    /**
     * Posts a runnable to be executed on the UI main thread
     *
     * @param r runnable to be executed.
     * @param delay the delay for the runnable to be executed.
     * @return the runnable.
     */
    public static Runnable runOnMain(Runnable r, int delay) {
        mainHandler.postDelayed(r, delay);
        // Returned so the caller can pass it to cancelTaskOnMain.
        return r;
    }

    /**
     * Posts a runnable to be executed on the background thread
     *
     * @param r runnable to be executed.
     * @param delay the delay for the runnable to be executed.
     */
    public static void runOnBack(Runnable r, int delay) {
        // Each call gets its own single-thread executor, so tasks from separate calls run in no
        // fixed order.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(r, delay, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * Cancels a runnable posted on controller Dispatcher.
     *
     * @param r the runnable to be canceled.
     */
    public static void cancelTaskOnMain(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /**
     * Only OutOfMemoryError, such as a failure to start the thread, triggers an immediate retry;
     * other exceptions are logged and the runnable is dropped.
     */
    private static void runOnBack(Runnable r, int retryCount, boolean retryable) {
        try {
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(r, 0, TimeUnit.MILLISECONDS);
            executor.shutdown();
        } catch (Exception e) {
            Log.w(TAG, "dispatcher error. : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "dispatcher error. : " + e.getLocalizedMessage());
            e.printStackTrace();

            if (retryable) {
                Log.w(TAG, "retry: " + retryCount + ", retryable: " + retryable);
                if (retryCount > 0) {
                    runOnBack(r, retryCount - 1, true);
                }
            }
        }
    }
}
