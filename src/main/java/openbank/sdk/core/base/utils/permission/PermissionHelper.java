/*
 * Builds a request with with(activity) and permission(...), then request checks each permission.
 * If every permission is already granted, the callback gets them all at once with all set to true.
 * If any is missing, a headless RequestFragment asks for the whole list, reports the granted and
 * denied groups, and then removes itself. startPermissionActivity opens the app's system settings
 * page for permissions the user must turn on by hand.
 */
package openbank.sdk.core.base.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：已全部授予时直接回调，否则通过无界面的Fragment申请
 */
public class PermissionHelper {
    public Activity activity;
    /**
     * Empty by default, so request without permission() reports onGranted([], true) at once.
     */
    public String[] permissions = new String[0];

    public static PermissionHelper with(Activity activity) {
        PermissionHelper helper = new PermissionHelper();
        helper.activity = activity;
        return helper;
    }

    public PermissionHelper permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionCallback callback) {
        for (String permission : permissions) {
            // One missing permission is enough to ask again for the whole list, including
            // permissions already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.callback = callback;
                // Committing while allowing state loss lets the request go ahead even after the
                // activity has saved its state; the fragment's onCreate then asks.
                activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
                return;
            }
        }
        callback.onGranted(Arrays.asList(permissions), true);
    }

    /**
     * 跳转到应用的权限设置页
     */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class RequestFragment extends Fragment {
        public String[] permissions;
        public PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // never turns true if any denied permission has no rationale to show, which
                    // after a denial is how Android marks "don't ask again".
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // Mixed answers call both methods: CAMERA granted and RECORD_AUDIO denied gives
            // onGranted([CAMERA], false), then onDenied([RECORD_AUDIO], never). With empty result
            // arrays, neither method is called.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
            // The fragment is removed after answering, so the next request adds a fresh one.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
