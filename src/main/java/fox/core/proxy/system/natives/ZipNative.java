/*
 * Zips or unzips on the app's background pool. call accepts only "zip" or "unzip" and resolves the
 * page's "src" and "dest" paths to absolute files. It then runs the work on a thread named after
 * the action. Packing walks src recursively into one ZipOutputStream, and unpacking is left to
 * FileUtil.unzip. Success answers "0"; an IOException is logged and answered as "2" with its
 * message, and the callback runs on that background thread.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.resource.utils.FileOperate;
import fox.core.threadpool.YuExecutors;
import fox.core.util.FileUtil;
import fox.core.util.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zip: packs a file or folder into a zip file ({src, dest}) and unpacks one into a folder, on a
 * background thread.
 */
public class ZipNative implements INative {
    private Logger logger = LoggerFactory.getLogger(ZipNative.class);

    @Override
    public void call(final String action, String params, final ICallback callback) {
        // Computed once and captured by the task, so the action string is not compared again on
        // the worker thread.
        final boolean zip = "zip".equalsIgnoreCase(action);
        if (!zip && !"unzip".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        final File src;
        final File dest;
        try {
            JSONObject json = JsonHelper.parser(params);
            src = new File(FileOperate.convert2AbsFullPath(json.getString("src")));
            // Both keys are required; a missing one answers the data error code before any thread
            // is used.
            dest = new File(FileOperate.convert2AbsFullPath(json.getString("dest")));
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (zip) {
                        zip(src, dest);
                    } else {
                        FileUtil.unzip(src, dest);
                    }
                    callback.run("0", "", "");
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                    callback.run("2", e.getMessage(), "");
                }
            }
        }, action);
    }

    private static void zip(File src, File dest) throws IOException {
        // Checked up front so a missing source fails with a clear message before dest is created.
        if (!src.exists()) {
            throw new IOException(src + " does not exist");
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            // Creates missing folders above dest; the result of mkdirs is ignored, so a failure
            // surfaces when the FileOutputStream opens.
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            // The root entry is named after src itself: zipping folder "photos" gives entries such
            // as "photos/" and "photos/a.jpg".
            add(out, src, src.getName());
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a directory entry, which keeps empty folders in the
            // archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder can't be read; that folder is then kept as an
            // empty entry.
            for (File child : children == null ? new File[0] : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            FileUtil.copy(in, out);
        }
        out.closeEntry();
    }
}
