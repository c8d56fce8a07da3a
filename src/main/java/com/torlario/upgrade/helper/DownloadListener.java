package com.torlario.upgrade.helper;

/**
 * Progress of a DownloadTask, called on its download thread.
 */
public interface DownloadListener {
    /**
     * totalSize is -1 when the server sends no length.
     */
    void onStart(long totalSize);

    void onProgress(long totalSize, long currentSize);

    void onFinish(String localPath);

    void onError(String errorStr);
}
