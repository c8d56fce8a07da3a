/*
 * Keeps one process-wide list of the dialogs registered by YuAlertDialog.show() and prunes it in
 * clear(). Both add and clear synchronize on the single instance, so they can be called from
 * different threads.
 */
package com.device.nativeui.util;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's dialogs on screen; clear() closes those whose activity is going away, so none outlives its window.
 */
public class DialogUtil {
    private static final DialogUtil instance = new DialogUtil();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogUtil getInstance() {
        return instance;
    }

    public synchronized void add(Dialog dialog) {
        dialogs.add(dialog);
    }

    public synchronized void clear() {
        for (Iterator<Dialog> it = dialogs.iterator(); it.hasNext(); ) {
            Dialog dialog = it.next();
            Activity owner = dialog.getOwnerActivity();
            // A dialog that is already closed is only dropped from the list. One that is still
            // showing is dismissed only when its owner activity is gone or finishing.
            if (!dialog.isShowing()) {
                it.remove();
            } else if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                dialog.dismiss();
                it.remove();
            }
        }
    }
}
