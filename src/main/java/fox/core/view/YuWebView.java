package fox.core.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view the app's pages run in, with scripts, storage and local files enabled.
 */
public class YuWebView extends WebView {

    /**
     * Every instance gets these settings when it is built, so pages can use scripts, DOM storage
     * and local files without further setup.
     */
    public YuWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
