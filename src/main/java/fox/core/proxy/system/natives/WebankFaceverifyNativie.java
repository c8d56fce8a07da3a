/*
 * Starts face verification for the "faceVerifyService" action once camera and external-storage
 * permissions are granted, handing the raw param string and the callback to TenFaceInfo.start. If
 * permission is declined, the callback gets code "111000" with the message looked up under that
 * code in GlobalCode.WebankCode.webBankMap. Any other action returns without calling the callback.
 */
package fox.core.proxy.system.natives;

import android.Manifest;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.TenFaceInfo;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

public class WebankFaceverifyNativie implements INative {
    @Override
    public void call(String actionId, final String param, final ICallback callback) throws YUParamsException {

        if ("faceVerifyService".equalsIgnoreCase(actionId)) {
            // The two arrays line up by index, so each description explains the permission at the
            // same position.
            String[] permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            String[] permissionDesc = new String[]{ResourseUtil.getStringById(R.string.camera), ResourseUtil.getStringById(R.string.storage)};
            PermissionHelper.requestPermissions(permissionArray, permissionDesc, new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    // 跳转到微众人脸核身界面
                    TenFaceInfo.start(param, callback);
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    // The same "111000" string serves as both the reply code and the lookup key
                    // for its message.
                    callback.run("111000", GlobalCode.WebankCode.webBankMap.get("111000"), "");
                }
            });
        }
    }
}
