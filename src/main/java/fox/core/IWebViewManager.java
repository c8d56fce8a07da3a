package fox.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pop-up web views of the Webview module, managed by the main web view's fragment.
 */
public interface IWebViewManager {
    /**
     * Returns nothing despite its name.
     */
    void getWebViewById(String containerId);

    void createWebView(String startUrl, String containerId, HashMap<String, String> options);

    void showWebView(String containerId);

    void hideWebView(String containerId);

    void closeWebView(String containerId);

    void openWebView(String startUrl, String containerId, HashMap<String, String> options);

    void reloadWebView(String containerId);

    ArrayList<String> getAllWebView();

    void pushNewWebWindow(String startUrl, String animationType);

    /**
     * Every method here names a pop-up web view by the containerId it was created with.
     */
    boolean webViewIsExist(String containerId);
}
