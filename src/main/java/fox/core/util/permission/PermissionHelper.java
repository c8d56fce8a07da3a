/*
 * Requests runtime permissions and routes each answer to the callback that asked. A request finds
 * the permissions still missing, files the callback and that list under a fresh request code, and
 * asks the system. The result handler takes both entries out by code and reports granted or
 * declined. The two shared arrays are guarded by locking pending.
 */
package fox.core.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import fox.core.Platform;
import fox.core.util.LogHelper;

/**
 * Asks for runtime permissions through the top activity; its onRequestPermissionsResult hands the
 * answer back here, to the callback of that request.
 */
public class PermissionHelper {
    /**
     * Codes start at 0x4000 (16384) and rise by one for each request sent to the user.
     */
    private static final int REQUEST_CODE_BASE = 0x4000;
    private static int nextRequestCode = REQUEST_CODE_BASE;
    /**
     * Holds the callback and the asked-for permissions of each request still waiting for an
     * answer, keyed by request code.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static final SparseArray<String[]> requested = new SparseArray<>();

    public static void requestPermissions(String[] permissions, String permissionAlias, PermissionCallback callback) {
        requestPermissions(permissions, new String[]{permissionAlias}, callback);
    }

    /**
     * Calls back at once when every permission is held already (or there is no screen to ask
     * from, which counts as declined); otherwise asks the user.
     */
    public static void requestPermissions(String[] permissions, String[] permissionAlias, PermissionCallback callback) {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        List<String> missing = new ArrayList<>();
        // Granted state is checked against the application context; the activity is needed only to
        // show the system dialog.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Platform.getInstance().getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return;
        }
        if (activity == null) {
            // Declined gets only the missing permissions; those already held are left out.
            callback.onPermissionDeclined(missing.toArray(new String[0]));
            return;
        }
        int requestCode;
        synchronized (pending) {
            // The code and both entries are set under one lock, so a result arriving on another
            // thread finds them complete.
            requestCode = nextRequestCode++;
            pending.put(requestCode, callback);
            requested.put(requestCode, missing.toArray(new String[0]));
        }
        LogHelper.info(PermissionHelper.class, "request " + missing + " for " + String.join(",", permissionAlias));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** An answer with no permissions is a request the system broke off: all count as declined. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        String[] asked;
        synchronized (pending) {
            callback = pending.get(requestCode);
            asked = requested.get(requestCode);
            // Entries are removed on first delivery, so a repeated or unknown code finds no
            // callback and is ignored.
            pending.remove(requestCode);
            requested.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        if (permissions.length == 0) {
            callback.onPermissionDeclined(asked);
            return;
        }
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as declined. CAMERA granted with
            // RECORD_AUDIO denied calls onPermissionDeclined with [RECORD_AUDIO] only.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }
        if (declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
        } else {
            callback.onPermissionDeclined(declined.toArray(new String[0]));
        }
    }
}
