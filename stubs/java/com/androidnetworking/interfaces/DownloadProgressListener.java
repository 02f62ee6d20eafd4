// Stand-in for Fast Android Networking (com.androidnetworking, not served): bytes received so far, told on the main
// thread; totalBytes is -1 when the server does not say.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
