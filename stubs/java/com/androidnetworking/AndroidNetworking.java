// Stand-in for Fast Android Networking (com.androidnetworking, not served): the entry point that makes request
// builders. Requests run for real over HTTP through the served OkHttp 3 client (see ANRequest).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Nothing to set up: the shared HTTP client is made on first use.
     */
    public static void initialize(Context context) {
    }

    /**
     * Logs each request's method and URL and the answer's status from now on.
     */
    public static void enableLogging() {
        ANRequest.enableLogging();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    public static ANRequest.DeleteRequestBuilder delete(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }

    /**
     * The answer's body is saved as dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
