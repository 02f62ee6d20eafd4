// Stand-in for Fast Android Networking (com.androidnetworking, not served): bytes of the request body sent so far,
// told on the main thread.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
