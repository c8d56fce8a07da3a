/*
 * Hosts a full-screen YuWebView inside a fragment and loads a start URL taken from its arguments
 * or its saved state, while a stack of pooled WebViewDialogFragment popups can sit on top of it.
 * setStartUrl stores the URL before onCreate reads it; onCreateView then builds the web view,
 * registers the bridge and clients, and loads the page. An IWebViewManager registered with
 * Platform lets other code create, show, hide, close, reload and push dialog web views, all kept
 * in the shared WebViewDialogPool singleton. The back key first dismisses the newest pooled
 * dialog, then walks web history, and finally needs a second press within two seconds to finish
 * the activity.
 */
package fox.core.view;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torlario.mobile.webview.R;

import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.resource.utils.FileOperate;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.protocol.ProtocolUtil;
import fox.core.view.tencentweb.H5FaceWebChromeClient;
import fox.core.view.tencentweb.WBH5FaceVerifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class WebViewFragment extends Fragment {
    private static final String EXTRA_KEY_START_URL = "extra_key_start_url";
    private static final String EXTRA_KEY_FILE_EXIST = "extra_key_file_exist";
    private YuWebView webView;
    /**
     * Holds the class object rather than a string because LogHelper takes it as the log tag.
     */
    private Class TAG = WebViewFragment.class;
    private String startUrl;
    private boolean exist;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    /**
     * Set to true when page progress reaches 100; postValue hands the value to the main thread, so
     * the web callbacks may post it from any thread.
     */
    private final MutableLiveData<Boolean> loadCompleteObservable = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLoadCompleteObservable() {
        return loadCompleteObservable;
    }
    /**
     * The URL is normalised before it is stored, and onCreate reads both keys back from the
     * arguments.
     */
    public void setStartUrl(String startUrl,boolean exist) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_START_URL, formatUrl(startUrl));
        bundle.putBoolean(EXTRA_KEY_FILE_EXIST, exist);
        setArguments(bundle);
    }
    /**
     * Same as the two-argument form with exist forced to true, so a local start page is always
     * loaded.
     */
    public void setStartUrl(String startUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_START_URL, formatUrl(startUrl));
        bundle.putBoolean(EXTRA_KEY_FILE_EXIST, true);
        setArguments(bundle);
    }


    private String formatUrl(String url){
        if(url.startsWith("http://") == false && url.startsWith("https://") == false && url.startsWith("file:///") == false){
            url = "file:///" + FileOperate.convert2AbsFullPath(url);
        }
        return url;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the arguments bundle supplies the same two
        // keys; after recreation the values written in onSaveInstanceState are used instead.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            startUrl = savedInstanceState.getString(EXTRA_KEY_START_URL);
            // A missing flag reads as false, so a local page stays unloaded unless the flag was
            // set.
            exist = savedInstanceState.getBoolean(EXTRA_KEY_FILE_EXIST, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_webview_fragment, null);
        FrameLayout frameLayout = view.findViewById(R.id.webViewFl);
        // Clears any views already in the container, so only the newly created YuWebView fills it.
        if (frameLayout.getChildCount() > 0) {
            frameLayout.removeAllViews();
        }
        webView = new YuWebView(getContext());
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Registered before initWeb and the first load, so the manager is already in place once
        // the page starts.
        setWebViewManager();
        AndroidBug5497Workaround.assistActivity(getActivity());
        initWeb();
        // startUrl must be non-null here, or this throws. A local page loads only when exist is
        // true; otherwise the web view stays blank until startWeb is called from elsewhere.
        if (startUrl.startsWith("file:///")) {
            if(exist){
                startWeb();
            }
        } else {
            startWeb();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading is stopped before destroy. The pool is cleared because its dialogs were shown
        // through this fragment's child fragment manager.
        stopWeb();
        webView.destroy();
        WebViewDialogPool.getInstance().clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(EXTRA_KEY_START_URL, startUrl);
            outState.putBoolean(EXTRA_KEY_FILE_EXIST, exist);
        }
    }

    private void initWeb() {
        // This is a static setting, so it turns off web-contents debugging for the whole process
        // and not just this view.
        YuWebView.setWebContentsDebuggingEnabled(false);
        // The bridge and the __FOX_NATIVE_CALL__ interface are installed before any page loads, so
        // the first page's scripts can already reach them.
        YUBridgeManager.getInstance().initWVBridge(webView);



        webView.setWebViewClient(new WebViewClient() {
            // Referer header used for the next payment-page load; after each load it becomes that
            // page's URL, so every redirect carries the page before it.
            String referer = "http://h5.portal.example";

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                LogHelper.info(TAG,"xwaikview client======onPageStarted"+url);
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogHelper.info(TAG,"xwaikview client======onPageFinished");
                super.onPageFinished(webView, url);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                LogHelper.info(TAG,"xwaikview client======onLoadResource:"+url);
                super.onLoadResource(webView, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogHelper.info(TAG,"xwaikview client======shouldOverrideUrlLoading:"+url);
                // Two external app URL schemes are handed to the system as ACTION_VIEW intents; if
                // startActivity throws, returning false lets the web view handle the URL itself.
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        WebViewFragment.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                 //处理微信拉起H5
                 if (url.contains("https://wx.tenpay.com")) {
                     Map<String, String> extraHeaders = new HashMap();
                     extraHeaders.put("Referer", referer);
                     // The page is loaded here by hand with the stored Referer and true is
                     // returned, because returning false would let the web view load it without
                     // that header.
                     webView.loadUrl(url, extraHeaders);
                     referer = url;
                     return true;
                 }
                return false;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                LogHelper.info(TAG,"xwaikview client======shouldInterceptRequest:"+url);
                // Any URL ending in foxsdk.js, on any host, is served from the bundled asset
                // version/sdkjs/fox.sdk.umd.js; if the asset cannot be opened, the null response
                // lets the web view fetch the URL normally.
                if(url.endsWith("foxsdk.js")){
                    WebResourceResponse response = null;
                    try {
                        response = new WebResourceResponse("application/javascript", "UTF-8", webView.getContext().getAssets().open("version/sdkjs/fox.sdk.umd.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                } else return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the request, so pages with certificate errors do not
                // load.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                LogHelper.info(TAG,"xwaikview client======onReceivedLoadError");
            }
        });
        // startWeb replaces this chrome client with H5FaceWebChromeClient, so this progress hook
        // only applies until startWeb runs.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if(newProgress==100){
                    loadCompleteObservable.postValue(true);
                }

            }
        });
    }

    private void setWebViewManager() {
        // Platform holds one manager, so each new fragment's onCreateView replaces the one
        // registered before.
        Platform.getInstance().setWebViewManager(new IWebViewManager() {
            @Override
            public void getWebViewById(String containerId) {


            }

            @Override
            public void createWebView(String startUrl, String containerId, HashMap<String, String> options) {
                LogHelper.info(TAG, "createWebView");
                // Creating a dialog touches fragments and views, so the call is posted to the UI
                // thread; the result is only pooled, not shown, until showWebView is called.
                Platform.getInstance().runOnUiThread(() -> {
                    create(startUrl, containerId, options, null);
                });
            }

            @Override
            public void showWebView(String containerId) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().get(containerId);
                    if (dialogFragment != null) {
                        dialogFragment.show(getChildFragmentManager(), containerId);
                    }
                });
                // This log runs right after posting, before the dialog has actually been shown.
                LogHelper.info(TAG, "showWebView");
            }

            @Override
            public void hideWebView(String containerId) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().get(containerId);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                });
                LogHelper.info(TAG, "hideWebView");
            }

            @Override
            public void closeWebView(String containerId) {
                Platform.getInstance().runOnUiThread(() -> {
                    // remove takes the dialog out of the pool, unlike hideWebView, so a later
                    // showWebView with the same id finds nothing.
                    WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().remove(containerId);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                });
                LogHelper.info(TAG, "closeWebView");
            }

            @Override
            public void openWebView(String startUrl, String containerId, HashMap<String, String> options) {
                Platform.getInstance().runOnUiThread(() -> {
                    WebViewDialogFragment dialogFragment = create(startUrl, containerId, options, null);
                    if (dialogFragment != null) {
                        dialogFragment.show(getChildFragmentManager(), containerId);
                    }
                });

            }

            @Override
            public void reloadWebView(String containerId) {
                Platform.getInstance().runOnUiThread(() -> {
                    // The last id in the list is treated as the topmost dialog; with no dialogs,
                    // the fragment's own web view reloads instead.
                    ArrayList<String> ids = WebViewDialogPool.getInstance().getWebViews();
                    if (ids != null && ids.size() > 0) {
                        WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().get(ids.get(ids.size() - 1));
                        if (dialogFragment != null) {
                            dialogFragment.reloadWeb();
                        }
                    } else {
                        reloadWeb();
                    }
                });
            }

            @Override
            public ArrayList<String> getAllWebView() {
                // Reads the pool directly on the calling thread, without going through
                // runOnUiThread.
                return WebViewDialogPool.getInstance().getWebViews();
            }

            @Override
            public void pushNewWebWindow(String startUrl, String animationType) {
                Platform.getInstance().runOnUiThread(() -> {
                    // The URL serves as both container id and fragment tag, so pushing the same
                    // URL twice reuses one pool key.
                    WebViewDialogFragment dialogFragment = create(startUrl, startUrl, null, animationType);
                    if (dialogFragment != null) {
                        dialogFragment.show(getChildFragmentManager(), startUrl);
                    }
                });
            }

            @Override
            public boolean webViewIsExist(String containerId) {
                return WebViewDialogPool.getInstance().get(containerId) != null;
            }


            // Returns null when the fragment has no context, and every caller checks for that
            // before showing.
            private WebViewDialogFragment create(String startUrl, String containerId, HashMap<String, String> options, String animationType) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                int width = 0;
                int height = 0;
                if (options != null) {
                    try {
                        // Sizes are in dp and converted by dp2px. Integer.parseInt throws on a
                        // missing key too, so {"width":"300"} with no height keeps width 300 and
                        // height 0; without options both stay 0.
                        width = Integer.parseInt(options.get("width"));
                        height = Integer.parseInt(options.get("height"));
                    } catch (NumberFormatException e) {
                        // missing or invalid sizes keep what was parsed so far
                    }
                }
                WebViewDialogFragment dialogFragment = new WebViewDialogFragment.Builder().
                        setContainerId(containerId).setStartUrl(startUrl).setHeight(AppUtils.dp2px(height, context))
                        .setWidth(AppUtils.dp2px(width, context)).setAnimationType(animationType).onCreate();
                // The dialog is pooled before it is shown, so later lookups by containerId find
                // it.
                WebViewDialogPool.getInstance().put(containerId, dialogFragment);
                return dialogFragment;
            }
        });
    }


    /**
     * The same prefix check as formatUrl, which leaves already-formatted URLs unchanged.
     */
    public boolean startWeb() {
        if (startUrl.startsWith("http://") == false && startUrl.startsWith("https://") == false && startUrl.startsWith("file:///") == false) {
            startUrl = "file:///" + FileOperate.convert2AbsFullPath(startUrl);
        }
        // Replaces the chrome client installed in initWeb, passing it the same load-complete
        // observable and the start URL.
        webView.setWebChromeClient(new H5FaceWebChromeClient(getActivity(), loadCompleteObservable, startUrl));
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webView, Platform.getInstance().getApplicationContext());
        webView.loadUrl(startUrl, null);
        return true;
    }

    /**
     * Returns false when onCreateView has not yet created the web view.
     */
    public boolean reloadWeb() {
        if (webView != null) {
            webView.reload();
            return true;
        }
        return false;
    }

    private boolean stopWeb() {
        // false clears only the in-memory cache and keeps disk files.
        webView.clearCache(false);
        webView.stopLoading();
        return true;
    }

    /**
     * Returns true when the back key is consumed, and false for other keys or when the fragment
     * has no context, so the caller can fall back to default handling.
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (getContext() == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ArrayList<String> ids = WebViewDialogPool.getInstance().getWebViews();
            if (ids.size() > 0) {
                WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().remove(ids.get(ids.size() - 1));
                // The dialog is dismissed only while a fragment manager exists, but it has already
                // been removed from the pool either way.
                if (getFragmentManager() != null) {
                    dialogFragment.dismiss();
                }
            } else {
                if (webView.canGoBack()&& webView != null) {
                        webView.goBack();
                        return true;
                    }
                // Exit needs a double press: a press more than 2000 ms after the last hint shows
                // the toast and records the time. For example, presses at 0 and 1500 ms finish the
                // activity, while presses at 0 and 2500 ms show the hint twice.
                if ((System.currentTimeMillis() - mExitTime) > 2000L) {
                    Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    getActivity().finish();
                }
            }
            return true;
        }
        return false;

    }

    /**
     * Passes this fragment to ProtocolUtil, which builds the dialog.
     */
    public void showProtocol(){
        ProtocolUtil.initDialog(this);
    }

}
