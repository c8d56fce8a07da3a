package core.compress;

import android.content.Context;

/**
 * Compresses one task and reports the file, or the failure, to the compressor's callback.
 */
public class LoadRunnable implements Runnable {
    private final ImageCompressor compressor;
    private final Context context;
    private final FileInputTask task;

    public LoadRunnable(ImageCompressor compressor, Context context, FileInputTask task) {
        this.compressor = compressor;
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        // Any exception reaches onError; the callback runs on this runnable's thread.
        try {
            compressor.callback.onSuccess(compressor.compress(context, task));
        } catch (Exception e) {
            compressor.callback.onError(e);
        }
    }
}
