// Stand-in for the Fast Android Networking library, written for this project from its callers.
// Holds the OkHttp client every request uses.
package com.androidnetworking;

import android.content.Context;
import com.androidnetworking.common.ANRequest;
import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client set by initialize, or a plain one if none was set. */
    public static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static ANRequest.DownloadBuilder<?> download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder<>(url, dirPath, fileName);
    }
}
