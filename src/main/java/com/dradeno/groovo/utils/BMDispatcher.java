/*
 * Runs tasks on the main thread through one shared Handler, or on a fresh single-thread scheduler
 * for each background call; only main-thread posts can be cancelled, by passing the same Runnable
 * to cancelTaskOnMain.
 */
package com.dradeno.groovo.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BMDispatcher
{

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable task)
    {
        mainHandler.post(task);
    }

    public static void runOnBack(Runnable task)
    {
        final ScheduledExecutorService sc = Executors.newSingleThreadScheduledExecutor();
        sc.schedule(task, 0, TimeUnit.MILLISECONDS);
        // Shutting down right after scheduling still lets the queued task run, and then the thread
        // ends.
        sc.shutdown();
    }

    public static Runnable runOnMain(Runnable run, int delay)
    {
        mainHandler.postDelayed(run, delay);
        // Returned so the caller can later cancel this exact instance.
        return run;
    }

    public static void runOnBack(Runnable task, int delay)
    {
        final ScheduledExecutorService sc = Executors.newSingleThreadScheduledExecutor();
        sc.schedule(task, delay, TimeUnit.MILLISECONDS);
        sc.shutdown();
    }

    public static void cancelTaskOnMain(Runnable task)
    {
        mainHandler.removeCallbacks(task);
    }
}
