// Stand-in for Fast Android Networking (com.androidnetworking, not served): the end of a download started with
// ANRequest.startDownload, told on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
