// Stand-in for the Fast Android Networking library, written for this project from its callers.
// Tag and priority are only stored. A request runs asynchronously on the OkHttp client;
// every callback is posted to the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest<T> {
    private final String url;
    private final Object tag;
    private final Priority priority;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    public ANRequest(GetRequestBuilder<?> builder) {
        url = builder.url;
        tag = builder.tag;
        priority = builder.priority;
        dirPath = null;
        fileName = null;
    }

    private ANRequest(DownloadBuilder<?> builder) {
        url = builder.url;
        tag = builder.tag;
        priority = Priority.MEDIUM;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        getText(body -> {
            try {
                JSONObject json = new JSONObject(body);
                post(() -> listener.onResponse(json));
            } catch (JSONException e) {
                post(() -> listener.onError(new ANError(e)));
            }
        }, listener::onError);
    }

    public void getAsString(StringRequestListener listener) {
        getText(body -> post(() -> listener.onResponse(body)), listener::onError);
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    public void startDownload(DownloadListener listener) {
        File file = new File(dirPath, fileName);
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (!response.isSuccessful()) {
                        ANError error = new ANError("HTTP " + response.code(), response.code());
                        post(() -> listener.onError(error));
                        return;
                    }
                    long total = response.body().contentLength();
                    // About four progress updates when the length is known, one per MiB otherwise.
                    long step = total > 0 ? Math.max(total / 4, 1) : 1 << 20;
                    long done = 0;
                    long reported = -1;
                    new File(dirPath).mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (done - reported >= step) {
                                reported = done;
                                progress(done, total);
                            }
                        }
                    }
                    if (reported != done) progress(done, total);
                    post(listener::onDownloadComplete);
                } catch (IOException e) {
                    file.delete();
                    post(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    private void progress(long done, long total) {
        DownloadProgressListener listener = progressListener;
        if (listener != null) post(() -> listener.onProgress(done, total));
    }

    /** Hands a 2xx body to onBody on the network thread; anything else becomes an error on the main thread. */
    private void getText(Consumer<String> onBody, Consumer<ANError> onError) {
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        onBody.accept(body);
                    } else {
                        // The body read above is dropped here. In the library, an error response's
                        // body stays available from the ANError as its error body, while this stub
                        // keeps only the status code and an "HTTP" message.
                        ANError error = new ANError("HTTP " + response.code(), response.code());
                        post(() -> onError.accept(error));
                    }
                } catch (IOException e) {
                    post(() -> onError.accept(new ANError(e)));
                }
            }
        });
    }

    private void enqueue(Callback callback) {
        AndroidNetworking.client().newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class GetRequestBuilder<T> {
        private final String url;
        private Priority priority = Priority.MEDIUM;
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder<T> setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public GetRequestBuilder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }

    public static class DownloadBuilder<T> {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest<?> build() {
            return new ANRequest<>(this);
        }
    }
}
