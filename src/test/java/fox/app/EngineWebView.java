package fox.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web engine's part: its view takes the frame the layout gives it, as a device's engine does,
 * and every script sent to a page is kept, not just the last.
 */
@Implements(WebView.class)
public class EngineWebView extends ShadowWebView {
    /**
     * Static and thread-safe, so a test can read every script any WebView was sent; nothing in
     * this class clears it.
     */
    static final List<String> sent = new CopyOnWriteArrayList<>();
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before the shadow's own handling, so its last-evaluated record keeps working
        // too.
        sent.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Runs View's own setFrame past every shadow, so the view keeps the size the layout gives
        // it.
        return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
