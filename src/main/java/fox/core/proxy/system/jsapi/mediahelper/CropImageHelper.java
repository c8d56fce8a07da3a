/*
 * Launches the crop screen registered under an ARouter path and routes its result to a
 * caller-supplied callback. crop takes the base activity and gives up silently if it is absent or
 * finishing. Otherwise, on the UI thread, it builds the intent with createCropIntent and starts it
 * for result through ActivityResult with request code 100.
 */
package fox.core.proxy.system.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.proxy.resultfragment.ActivityResult;
import fox.core.proxy.resultfragment.ResultCallBack;

public class CropImageHelper {

    public static final int CROP_TYPE_CAMERA = 0;//从摄像头
    public static final int CROP_TYPE_GALLERY = 1;//从相册选择

    private static final String URI_CROP = "torlario://open.crop";

    private static Intent createCropIntent(final int cropType) {
        Postcard router = ARouter.getInstance().build("/plugin_system/CropImageActivity");
        // completion resolves the route table entry so that getDestination below returns the
        // target activity class.
        LogisticsCenter.completion(router);
        Class<?> cropActivity = router.getDestination();
        Intent intent = new Intent(Platform.getInstance().getBaseContext(), cropActivity);
        // The crop screen reads the source from this extra; CROP_TYPE_CAMERA and CROP_TYPE_GALLERY
        // are the two values defined here.
        intent.putExtra("cropType", cropType);
        return intent;
    }

    public static void crop(final int cropType, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getBaseActivity();
        // In this case the callback is never invoked, so the caller gets no result at all.
        if(activity==null||activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = createCropIntent( cropType);
                ActivityResult.with(activity)
                        .setOnResultCallBack(callback)
                        .startActivityForResult(intent, 100);
            }
        });
    }
}
