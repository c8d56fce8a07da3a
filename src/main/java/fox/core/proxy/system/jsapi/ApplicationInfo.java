/*
 * Each action takes the page's bare argument, checks it, and either answers an ApplicationCode
 * failure through fail or starts an intent from the application context and answers "0" through
 * start. webScreenShot answers differently: it registers the given subscriber on EventBus, then
 * draws on the UI thread and posts a ScreenShotBackEvent.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.resource.utils.FileOperate;
import fox.core.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The Application module's own actions: open a file, a link in the browser or in a new page
 * window, and screenshots of the page. Each action's data is the bare path or URL.
 */
public class ApplicationInfo {

    /** Opens a document of the app's files with the viewer the system has for its type. */
    public static void openDocument(String param, ICallback callback) {
        // The same action as openFile under another name.
        openFile(param, callback);
    }

    /** Opens a file of the app's files ("_doc/a.pdf" or an absolute path) with an app for its type. */
    public static void openFile(String param, ICallback callback) {
        if (TextUtils.isEmpty(param)) {
            fail(callback, GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY);
            return;
        }
        // isFile is false both for a missing path and for a directory, and either one answers
        // APPLICATIO_PARAM_ERROR.
        File file = new File(FileOperate.convert2AbsFullPath(param));
        if (!file.isFile()) {
            fail(callback, GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR);
            return;
        }
        Context context = Platform.getInstance().getApplicationContext();
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, AppUtils.getPackageName(context) + ".share.fileProvider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the receiving app read the content Uri, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, callback);
    }

    /** Opens an http(s) link in the system browser. */
    public static void openURL(String param, ICallback callback) {
        if (TextUtils.isEmpty(param)) {
            fail(callback, GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY);
        } else if (!LauncherUtil.isNetworkUrl(param)) {
            fail(callback, GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR);
        } else {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(param)), callback);
        }
    }

    /** Opens the link in a new page window above the main page. */
    public static void openWeb(String param, ICallback callback) {
        if (TextUtils.isEmpty(param)) {
            fail(callback, GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY);
        } else {
            Platform.getInstance().getWebViewManager().pushNewWebWindow(param, null);
            // Success is answered as soon as the window is requested; nothing here waits for the
            // page to load.
            callback.run("0", "", "");
        }
    }

    /**
     * Captures the top screen (a region of it, or the whole page of its web view when isLong is
     * "1") into opt.path, on the UI thread, and posts the ScreenShotBackEvent to callBack.
     */
    public static void webScreenShot(final IScreenCallBack callBack, final ScreenShotOpt opt) {
        // Registered before the capture is queued, so the subscriber is already listening when the
        // event is posted.
        EventBus.getDefault().register(callBack);
        // Views may only be drawn on the UI thread, and the whole capture, file write included,
        // runs there.
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenShotBackEvent event;
                try {
                    Activity activity = Platform.getInstance().getTopRecordActivity();
                    View root = activity.getWindow().getDecorView();
                    // The web view is searched for only when isLong is "1"; if none is found, the
                    // code falls back to the screen capture branch.
                    WebView web = "1".equals(opt.isLong) ? findWebView(root) : null;
                    Bitmap bitmap;
                    if (web != null) {
                        View page = web.getView();
                        // Taller of the visible height and the scaled content height: content
                        // height 2000 at scale 2.0 gives 4000 px, which wins over a 1800 px view.
                        int height = Math.max(page.getHeight(), (int) (web.getContentHeight() * web.getScale()));
                        bitmap = draw(page, page.getWidth(), height);
                    } else {
                        bitmap = draw(root, root.getWidth(), root.getHeight());
                        // Region values are page pixels, so they are scaled by density. At density
                        // 3, left 10, top 20, right 110, bottom 70 gives a 300x150 crop at (30,
                        // 60).
                        float density = activity.getResources().getDisplayMetrics().density;
                        // A region with no positive width or height, including all zeros, keeps
                        // the whole screen.
                        if (opt.right > opt.left && opt.bottom > opt.top) {
                            bitmap = Bitmap.createBitmap(bitmap, (int) (opt.left * density), (int) (opt.top * density),
                                    (int) ((opt.right - opt.left) * density), (int) ((opt.bottom - opt.top) * density));
                        }
                    }
                    File file = new File(FileOperate.convert2AbsFullPath(opt.path));
                    // Creates the missing folders of the target path before the write.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality argument 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    event = new ScreenShotBackEvent("0", "", bitmap);
                } catch (Exception e) {
                    // Any failure, including a region outside the bitmap, becomes code "2".
                    // String.valueOf turns a null message into "null".
                    event = new ScreenShotBackEvent("2", String.valueOf(e.getMessage()), null);
                }
                // Posted on both the success and the failure path, so the subscriber always gets
                // one event per capture.
                EventBus.getDefault().post(event);
            }
        });
    }

    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Depth-first in child order, returning the first web view found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView web = findWebView(group.getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    private static void start(Intent intent, ICallback callback) {
        // Required because the intent is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Platform.getInstance().getApplicationContext().startActivity(intent);
        callback.run("0", "", "");
    }

    private static void fail(ICallback callback, String code) {
        // The message comes from ApplicationCode's table, so only codes registered there resolve
        // to text.
        callback.run(code, GlobalCode.ApplicationCode.getMsgByCode(code), "");
    }
}
