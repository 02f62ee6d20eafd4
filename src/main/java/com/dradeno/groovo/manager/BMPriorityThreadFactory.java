/*
 * Creates unstarted threads that set their own priority before running the given task.
 */
package com.dradeno.groovo.manager;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that run at the given Linux thread priority (e.g.
 * Process.THREAD_PRIORITY_BACKGROUND).
 */
public class BMPriorityThreadFactory implements ThreadFactory {
    private final int mThreadPriority;

    public BMPriorityThreadFactory(int threadPriority) {
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Set inside the new thread because setThreadPriority without a thread id
                    // changes the calling thread; a failure is printed and the task still runs.
                    Process.setThreadPriority(mThreadPriority);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
