package fox.core.proxy.screenshot;

import android.graphics.Bitmap;

/**
 * The result of a screenshot, posted on EventBus: code "0" with the captured bitmap, or a failure.
 */
public class ScreenShotBackEvent {
    public String code;
    public String msg;
    public Bitmap bitmap;

    public ScreenShotBackEvent(String code, String msg, Bitmap bitmap) {
        this.code = code;
        this.msg = msg;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap, which has no useful text form.
        return "ScreenShotBackEvent{code=" + code + ", msg=" + msg + "}";
    }
}
