package core.compress;

import java.io.File;

/**
 * Result of one asynchronous compression.
 */
public interface ResultCallback {
    /**
     * Called on the thread that ran the compression, not necessarily the main thread.
     */
    void onSuccess(File file);

    void onError(Throwable error);
}
