/*
 * Base activity that makes the status bar transparent on creation and sends every activity launch
 * and finish through the ActivityBlockManager singleton. While the manager reports a block, the
 * intent or the activity is handed to it instead of being started or finished. Permission results
 * are forwarded to PermissionHelper. A back key press posts a BACK_BUTTON event on YUEventBus
 * before the default key handling runs.
 */
package fox.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import fox.core.ICallback;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.util.permission.PermissionHelper;

public class BaseActivity extends FragmentActivity {
    /**
     * Class object used as the log tag for the LogHelper calls in the back-event listener.
     */
    private final Class TAG = BaseActivity.class;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that overrides setStatusBar can change the
        // style or skip it.
        setStatusBar();
    }

    protected void setStatusBar()
    {
        StatusBarUtil.setTransparent(this);
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The block is checked on each launch; a blocked intent is cached and nothing is started
        // here, so requestCode and options are not kept.
        if (ActivityBlockManager.getInstance().isBlock()) {
            ActivityBlockManager.getInstance().cacheIntent(intent);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void finish() {
        // While blocked, this activity stays open and is only passed to the manager.
        if (ActivityBlockManager.getInstance().isBlock()) {
            ActivityBlockManager.getInstance().cacheFinishActivity(this);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to PermissionHelper, whichever request started it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is posted without consuming the key; returning super's result keeps the normal
        // back behaviour.
        postBackEvent(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    protected void postBackEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    // callback invoke
                    LogHelper.info(TAG, " postEvent callback ");
                    // Answers the event with code "0", message "OK" and an empty data string.
                    callback.run("0","OK","");
                    LogHelper.info(TAG, " YUEventBus postEvent BACK_BUTTON with data : ");
                }
            });
        }
    }
}
