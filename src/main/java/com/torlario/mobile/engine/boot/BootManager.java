/*
 * Runs the boot step that puts the H5 files in place. load skips the work if the www directory
 * already exists; otherwise it recursively copies the www asset tree there. On an IOException it
 * deletes whatever was copied and reports FAIL. Each outcome is one Status in a one-element array.
 */
package com.torlario.mobile.engine.boot;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fox.app.ProgressMonitor;
import fox.core.resource.utils.BaseInfo;
import fox.core.util.FileUtil;
import fox.core.util.LogHelper;

/**
 * Prepares the app before its page starts: on a fresh install the bundled H5 package (assets/www)
 * is copied to the app's www folder, where the start page is looked for.
 */
public class BootManager {
    private static final String WWW = "www";

    public static Status[] load(Context context, ProgressMonitor monitor) {
        monitor.step("h5 resources");
        File www = new File(BaseInfo.sWwwPath);
        // A copy that fails is deleted below, so an existing directory means a previous load
        // finished its copy.
        if (www.isDirectory()) {
            return new Status[]{new Status(Status.OK)};
        }
        try {
            copy(context.getAssets(), WWW, www);
            return new Status[]{new Status(Status.OK)};
        } catch (IOException e) {
            LogHelper.err(BootManager.class, "h5 resources: " + e);
            // Removing the partial folder means the next start sees no directory and copies again
            // from scratch.
            FileUtil.deleteAll(www);
            return new Status[]{new Status(Status.FAIL)};
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        // AssetManager.list gives the children of an asset folder. An empty or null list is taken
        // as a file and copied byte for byte.
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                FileUtil.copy(in, out);
            }
            return;
        }
        // Creates the folder only when it does not already exist; failure to create it aborts the
        // whole copy through the IOException.
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        for (String child : children) {
            // Asset paths always use "/"; the target is built with File so it follows the device's
            // own paths.
            copy(assets, path + "/" + child, new File(target, child));
        }
    }
}
