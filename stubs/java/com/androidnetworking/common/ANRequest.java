// Stand-in for Fast Android Networking (com.androidnetworking, not served): a request, made by one of
// the builders below, that runs for real over HTTP through the served OkHttp 3 client. Each builder
// class declares its own build(), which callers may look up by reflection. Listeners are told on
// the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.androidnetworking.core.PriorityThreadFactory;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;

public class ANRequest {
    private static final String TAG = "ANRequest";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int CHUNK_SIZE = 8192;

    /**
     * A bare OkHttp client with OkHttp's default timeouts and no cache, unlike the library, whose
     * default client sets its own timeouts and a disk cache.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService downloadExecutor =
            Executors.newCachedThreadPool(new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
    private static volatile boolean logging;

    private final String method;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<>();
    private JSONObject jsonBody;
    private String dirPath;
    private String fileName;
    private DownloadProgressListener downloadProgressListener;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static void enableLogging() {
        // Only sets a flag read by newRequest and log, which write plain platform log lines; the
        // library instead adds an OkHttp logging interceptor to its client.
        logging = true;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    /**
     * Runs the request on the calling thread and reads the answer as a JSON object. A download
     * request saves its file instead and succeeds with an empty object.
     */
    public ANResponse<JSONObject> executeForJSONObject() {
        if (fileName != null) {
            ANResponse<String> download = executeForDownload();
            return download.isSuccess() ? ANResponse.success(new JSONObject()) : ANResponse.failed(download.getError());
        }
        try (Response response = client.newCall(newRequest()).execute()) {
            log(response);
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return ANResponse.failed(new ANError(response.code(), body, ANError.RESPONSE_FROM_SERVER_ERROR, null));
            }
            return ANResponse.success(new JSONObject(body));
        } catch (JSONException e) {
            return ANResponse.failed(new ANError(0, null, ANError.PARSE_ERROR, e));
        } catch (IOException | RuntimeException e) {
            return ANResponse.failed(new ANError(0, null, ANError.CONNECTION_ERROR, e));
        }
    }

    /**
     * Saves the answer's body as dirPath/fileName on the calling thread; the result is the file's
     * path. A failed download leaves no file behind.
     */
    public ANResponse<String> executeForDownload() {
        File file = new File(dirPath, fileName);
        try (Response response = client.newCall(newRequest()).execute()) {
            log(response);
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                return ANResponse.failed(new ANError(response.code(), body.string(), ANError.RESPONSE_FROM_SERVER_ERROR, null));
            }
            file.getParentFile().mkdirs();
            long totalBytes = body.contentLength();
            long bytesDownloaded = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesDownloaded += count;
                    reportDownloadProgress(bytesDownloaded, totalBytes);
                }
            }
            return ANResponse.success(file.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            file.delete();
            return ANResponse.failed(new ANError(0, null, ANError.CONNECTION_ERROR, e));
        }
    }

    /**
     * Downloads on a background thread, then tells the listener on the main thread.
     */
    public void startDownload(DownloadListener listener) {
        downloadExecutor.execute(() -> {
            ANResponse<String> response = executeForDownload();
            onMain(() -> {
                if (response.isSuccess()) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(response.getError());
                }
            });
        });
    }

    private Request newRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, newBody());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        if (logging) {
            Log.d(TAG, method + " " + urlBuilder.build());
        }
        return builder.build();
    }

    private static void log(Response response) {
        if (logging) {
            Log.d(TAG, response.code() + " " + response.request().method() + " " + response.request().url());
        }
    }

    /**
     * The JSON body, else the form of body parameters, else nothing (an empty body where the
     * method needs one).
     */
    private RequestBody newBody() {
        if (jsonBody != null) {
            return new ProgressBody(JSON, jsonBody.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!bodyParameters.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = form.build();
            Buffer buffer = new Buffer();
            try {
                formBody.writeTo(buffer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new ProgressBody(formBody.contentType(), buffer.readByteArray());
        }
        if (method.equals("POST") || method.equals("PUT")) {
            return new ProgressBody(null, new byte[0]);
        }
        return null;
    }

    private void reportDownloadProgress(long bytesDownloaded, long totalBytes) {
        DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            onMain(() -> listener.onProgress(bytesDownloaded, totalBytes));
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A request body sent in chunks, telling the upload progress listener after each one.
     */
    private class ProgressBody extends RequestBody {
        private final MediaType contentType;
        private final byte[] content;

        ProgressBody(MediaType contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return content.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            UploadProgressListener listener = uploadProgressListener;
            for (int offset = 0; offset < content.length; offset += CHUNK_SIZE) {
                int count = Math.min(CHUNK_SIZE, content.length - offset);
                sink.write(content, offset, count);
                if (listener != null) {
                    long bytesUploaded = offset + count;
                    onMain(() -> listener.onProgress(bytesUploaded, content.length));
                }
            }
        }
    }

    //=== builders ===//
    public abstract static class RequestBuilder<B extends RequestBuilder<B>> {
        final ANRequest request;

        RequestBuilder(String method, String url) {
            request = new ANRequest(method, url);
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B addHeaders(Map<String, String> headers) {
            request.headers.putAll(headers);
            return self();
        }

        public B addHeaders(String key, String value) {
            request.headers.put(key, value);
            return self();
        }

        public B addQueryParameter(String key, String value) {
            request.queryParameters.put(key, value);
            return self();
        }

        /**
         * Fills "{key}" in the URL.
         */
        public B addPathParameter(String key, String value) {
            request.url = request.url.replace("{" + key + "}", value);
            return self();
        }

        /**
         * Requests are run as they are made and not cancelled by tag, so the tag changes nothing.
         */
        public B setTag(Object tag) {
            return self();
        }

        /**
         * Requests are run as they are made, so the priority changes nothing.
         */
        public B setPriority(Priority priority) {
            return self();
        }
    }

    public static class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super("GET", url);
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

        public PostRequestBuilder(String url) {
            this("POST", url);
        }

        PostRequestBuilder(String method, String url) {
            super(method, url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            request.bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            request.jsonBody = jsonObject;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {

        public PutRequestBuilder(String url) {
            super("PUT", url);
        }

        @Override
        public ANRequest build() {
            return request;
        }
    }

    public static class DeleteRequestBuilder extends PostRequestBuilder {

        public DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }

        @Override
        public ANRequest build() {
            return request;
        }
    }

    public static class DownloadBuilder extends RequestBuilder<DownloadBuilder> {

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super("GET", url);
            request.dirPath = dirPath;
            request.fileName = fileName;
        }

        public ANRequest build() {
            return request;
        }
    }
}
