/*
 * Downloads a URL to a local path through HttpURLConnection. Bytes go first to a ".part" file
 * beside the target, and that file is renamed once complete, so an interrupted download never sits
 * under the target name. The listener is called on the calling thread: onStart with the length,
 * onProgress after each chunk, then onFinish or onError.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to a local path; startDownload blocks, so it runs on a background thread.
 */
public class DownloadTask {
    private final String url;
    private final String localPath;
    private final DownloadListener listener;

    public DownloadTask(String url, Context context, String localPath, DownloadListener listener) {
        this.url = url;
        this.localPath = localPath;
        this.listener = listener;
    }

    public void startDownload() {
        File file = new File(localPath);
        File part = new File(localPath + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any final status other than 200 is reported through onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and listeners receive it unchanged.
            long total = connection.getContentLengthLong();
            listener.onStart(total);
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    listener.onProgress(total, current);
                }
            }
            // A failed rename becomes an IOException, so the catch below deletes the .part file
            // and calls onError.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + localPath);
            }
            listener.onFinish(localPath);
        } catch (IOException e) {
            // Removes the partial download so that no stale .part file remains.
            part.delete();
            listener.onError(String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
