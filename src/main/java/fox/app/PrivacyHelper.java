/*
 * Gates app startup on privacy consent. If consent was already given, it requests storage
 * permission and calls the listener at once. Otherwise it shows a consent dialog. Confirming
 * requests storage with SDK initialization enabled and calls the listener. Cancelling opens a
 * second dialog, which either exits the app or shows the first dialog again. SDK initialization
 * happens only in the permission callbacks of a first-time request.
 */
package fox.app;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.device.nativeui.dialog.YuFragmentAgaingDialog;
import com.device.nativeui.dialog.YuFragmentDialog;

import fox.app.application.MainApplication;
import fox.app.utils.TraceUtil;
import fox.core.Platform;
import fox.core.util.PreferencesUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

public class PrivacyHelper {

    public interface onFinishListener {
        void onFinish();
    }

    /**
     * The listener may be null. It is called synchronously, without waiting for the permission
     * result.
     */
    public static void showDialog(FragmentActivity activity, onFinishListener onFinishListener) {
        if (MainApplication.hasAgreePrivacy()) {
            requestStorage(false, activity);
            if (null != onFinishListener) {
                onFinishListener.onFinish();
            }
            return;
        }

        YuFragmentDialog yuFragmentDialog = new YuFragmentDialog();
        yuFragmentDialog.showDialog(activity.getSupportFragmentManager(), "YuFragmentDialog");
        yuFragmentDialog.setOnClickListener(new YuFragmentDialog.OnClickListener() {
            @Override
            public void onCancle() {
                yuFragmentDialog.dismissAllowingStateLoss();
                YuFragmentAgaingDialog yuFragmentAgaingDialog = new YuFragmentAgaingDialog();
                yuFragmentAgaingDialog.showDialog(activity.getSupportFragmentManager(), "YuFragmentAgaingDialog");
                yuFragmentAgaingDialog.setOnClickListener(new YuFragmentAgaingDialog.OnClickListener() {
                    @Override
                    public void onCancle() {
                        yuFragmentDialog.dismissAllowingStateLoss();
                        // Stores true before exiting, whereas every requestStorage call stores
                        // false.
                        PreferencesUtil.getInstance().saveParam("isfirst", true);
                        Platform.getInstance().exitApp();
                    }

                    @Override
                    public void onConfirm() {
                        yuFragmentAgaingDialog.dismissAllowingStateLoss();
                        // Calls showDialog again. With consent still not given, the first dialog
                        // reappears, so the loop repeats until the user confirms or exits.
                        showDialog(activity, onFinishListener);
                    }
                });
            }

            @Override
            public void onConfirm() {
                yuFragmentDialog.dismissAllowingStateLoss();
                // isFirst is true only on this path, so SDK initialization is left to the
                // permission callback while onFinish runs immediately.
                requestStorage(true, activity);
                if (null != onFinishListener) {
                    onFinishListener.onFinish();
                }
            }
        });
    }


    /**
     * 申请手机存储权限
     * @param isFirst 是否是用户同意隐私协议后的第一次申请，是则在回调中初始化SDK
     */
    public static void requestStorage(boolean isFirst,Activity activity){
        // Runs on every request, both at first consent and on later launches.
        PreferencesUtil.getInstance().saveParam("isfirst", false);

        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Parallel to permissions by index. The read permission has an empty alias.
        String[] permissionAlias = {"手机存储", ""};
        PermissionHelper.requestPermissions(permissions, permissionAlias, new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] grantedPermissions) {
                // Both callbacks do the same thing, so SDK initialization and the consent trace do
                // not depend on whether storage was granted. With isFirst false, neither callback
                // does anything.
                if (isFirst){
                    SdkInitHelper.appSdkInit(activity.getApplication());
                    TraceUtil.eventTraceAgreePrivate();
                }
            }

            @Override
            public void onPermissionDeclined(String[] declinedPermissions) {
                if (isFirst){
                    SdkInitHelper.appSdkInit(activity.getApplication());
                    TraceUtil.eventTraceAgreePrivate();
                }
            }
        });
    }
}
