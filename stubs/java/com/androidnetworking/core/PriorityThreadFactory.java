// Stand-in for Fast Android Networking (com.androidnetworking, not served): makes threads that run at the given
// Android thread priority (android.os.Process levels).
package com.androidnetworking.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int threadPriority;

    public PriorityThreadFactory(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            Process.setThreadPriority(threadPriority);
            runnable.run();
        });
    }
}
