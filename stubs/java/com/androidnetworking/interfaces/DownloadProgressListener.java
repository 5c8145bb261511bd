// Stand-in for the Fast Android Networking library, written for this project from its callers.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
