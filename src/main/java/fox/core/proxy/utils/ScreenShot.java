/*
 * Detects screenshots by watching the external images table of the media store. Each change looks
 * up the newest image and reports its path when it contains "screenshot", ignoring case. One
 * shared instance holds the observer: register must come before any report, and unregister stops
 * them.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new images; one whose file path names a screenshot is reported to
 * the listener, once per path.
 */
public class ScreenShot {
    private static final ScreenShot instance = new ScreenShot();

    private Context context;
    private ContentObserver observer;
    /**
     * The last reported path; the media store can signal several changes for one file, and this
     * keeps a path from being reported twice in a row.
     */
    private String lastPath;

    public interface CallbackListener {
        void onShot(String path);
    }

    public static ScreenShot getInstance() {
        return instance;
    }

    /** Starts watching; a second register replaces the listener. */
    public synchronized void register(Context context, final CallbackListener listener) {
        unregister();
        // Keeps the application context, so the shared instance does not hold an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
        // A main-looper handler makes onChange, and so the listener, run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // When a change comes without a uri, the whole images table is queried.
                String path = latestImagePath(uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri);
                if (path != null && !path.equals(lastPath)
                        && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                    lastPath = path;
                    listener.onShot(path);
                }
            }
        };
        this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public synchronized void unregister() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private String latestImagePath(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            // A query that throws a runtime exception counts as no image, so that change is
            // ignored.
            return null;
        }
    }
}
