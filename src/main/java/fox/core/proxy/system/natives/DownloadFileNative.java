/*
 * Downloads a file for the page and reports its state through the same callback, often several
 * times. The action must be download, and the params must hold url and filename. A DownloadTask
 * gets a listener whose progress answers code 1 with byte counts, whose finish answers code 0 with
 * the page-relative path, and whose error answers code 2 with the task's text. call returns before
 * any of these, because the task starts on a YuExecutors thread.
 */
package fox.core.proxy.system.natives;

import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadTask;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.resource.utils.BaseInfo;
import fox.core.resource.utils.FileOperate;
import fox.core.threadpool.YuExecutors;
import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloader: fetches a URL into the downloads folder, answering progress ("1") and then the
 * page's path of the file.
 */
public class DownloadFileNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        if (!"download".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        String url;
        String filename;
        try {
            JSONObject json = JsonHelper.parser(params);
            url = json.getString("url");
            filename = json.getString("filename");
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        // The target path is plain string concatenation, so BaseInfo.sDownloadPath must already
        // end with a separator for the file to land inside that folder.
        final DownloadTask task = new DownloadTask(url, Platform.getInstance().getApplicationContext(), BaseInfo.sDownloadPath + filename, new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                try {
                    // Each progress event answers code 1, for example
                    // {"currentSize":512000,"totalSize":2048000}. The page must therefore accept
                    // many replies before the final 0 or 2.
                    callback.run("1", "", new JSONObject().put("currentSize", currentSize).put("totalSize", totalSize));
                } catch (JSONException ignored) {
                    // numbers always go into JSON
                }
            }

            @Override
            public void onFinish(String localPath) {
                try {
                    callback.run("0", "", new JSONObject().put("path", FileOperate.convert2RelPath(localPath)));
                } catch (JSONException e) {
                    callback.run("2", e.getMessage(), "");
                }
            }

            @Override
            public void onError(String errorStr) {
                callback.run("2", errorStr, "");
            }
        });
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.startDownload();
            }
        }, "download");
    }
}
