/*
 * Validates and launches a photo preview screen. checkParam is the gate to run before
 * previewImageGo. It needs a non-empty photo list, a 1-based current position inside it, and one
 * of three indicator names. previewImageGo takes the topmost recorded activity and, on the UI
 * thread, starts the ARouter-resolved preview activity for result with request code 100. The photo
 * list, current position and indicator travel as intent extras, and the result goes to the
 * callback.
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

import java.util.ArrayList;

public class PreviewImageHelper {

    private static final String INDICATOR_NUMBER = "number";//显示页码
    public static final String INDICATOR_DEFAULT = "default";//显示小圆点
    private static final String INDICATOR_NONE = "none";//不显示

    public static boolean checkParam(int current, String indicator, ArrayList<String> photos){
        if(photos == null || photos.isEmpty()){
            return false;
        }
        // current counts from 1, so with 3 photos 1 to 3 are accepted.
        if(current < 1 || current > photos.size()){
            return false;
        }
        // Matching is exact and case-sensitive, so "number" passes while "Number" or a null
        // indicator returns false.
        if(INDICATOR_DEFAULT.equals(indicator) || INDICATOR_NUMBER.equals(indicator) || INDICATOR_NONE.equals(indicator)){
            return true;
        }
        return  false;
    }

    public static void previewImageGo(final int current, final ArrayList<String> photos, final String indicator, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        // No callback is made when there is no usable activity.
        if(activity==null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = createPreviewImageIntent(current, photos, indicator);
                ActivityResult.with(activity)
                        .setOnResultCallBack(callback)
                        .startActivityForResult(intent, 100);
            }
        });
    }

    private static Intent createPreviewImageIntent(int current, ArrayList<String> photos, String indicator) {

        Postcard postcard = ARouter.getInstance().build("/core_ext_image/PhotoPreviewActivity");
        LogisticsCenter.completion(postcard);
        Class<?> previewActivity = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), previewActivity);

        if (photos != null) {
            intent.putExtra("extra_photos", photos);
        }

        // current is forwarded exactly as given, with no conversion between 1-based and 0-based
        // counting.
        intent.putExtra("extra_current_item", current);
        intent.putExtra("extra_indicator", indicator);

        return intent;
    }
}
