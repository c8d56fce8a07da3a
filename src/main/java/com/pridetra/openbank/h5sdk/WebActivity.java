/*
 * Hosts the card-opening page in a WebView whose address comes from the intent extra set by
 * LoadingActivity. A JavaScript interface built on JsCallback lets the page ask for the saved
 * public data and style the native title bar; calls back into the page go through runJavascript.
 * File inputs on the page open a chooser offering the image picker and a camera entry once storage
 * and camera permissions are granted. The pending ValueCallback waits in filePathCallback until
 * onActivityResult or a denial answers it. Back handling walks the WebView history before closing
 * the screen.
 */
package com.pridetra.openbank.h5sdk;

import openbank.sdk.core.base.BaseActivity;
import openbank.sdk.core.base.utils.SpUtils;
import openbank.sdk.core.base.utils.StatusBarUtils;
import openbank.sdk.core.base.utils.permission.PermissionCallback;
import openbank.sdk.core.base.utils.permission.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridetra.openbank.h5sdk.myInterface.AndroidInterface;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.pridetra.openbank.h5sdk
 * @Description: H5开通卡页面
 */
public class WebActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleView;
    public ImageView backButton;
    public ImageView homeButton;
    public RelativeLayout titleBar;
    public String url = "";
    /**
     * Static accessors used by the anonymous client, listener and callback classes below to reach
     * this instance's fields and methods.
     */
    public static ValueCallback setFilePathCallback(WebActivity webActivity, ValueCallback valueCallback) {
        webActivity.filePathCallback = valueCallback;
        return valueCallback;
    }
    public static WebView getWebView(final WebActivity webActivity) {
        return webActivity.webView;
    }
    public static void callJavascript(WebActivity webActivity, String function, JSONObject args) {
        webActivity.runJavascript(function, args);
    }
    public static boolean setLoading(WebActivity webActivity, boolean loading) {
        webActivity.loading = loading;
        return loading;
    }
    public static ProgressBar getProgressBar(WebActivity webActivity) {
        return webActivity.progressBar;
    }
    public static ValueCallback getFilePathCallback(WebActivity webActivity) {
        return webActivity.filePathCallback;
    }
    public static Intent getChooserIntent(WebActivity webActivity) {
        return webActivity.buildChooserIntent();
    }
    public static int getRequestCode(WebActivity webActivity) {
        return webActivity.requestCode;
    }
    public static TextView getTitleView(WebActivity webActivity) {
        return webActivity.titleView;
    }
    public static ImageView getBackButton(WebActivity webActivity) {
        return webActivity.backButton;
    }
    public static ImageView getHomeButton(WebActivity webActivity) {
        return webActivity.homeButton;
    }
    public static RelativeLayout getTitleBar(WebActivity webActivity) {
        return webActivity.titleBar;
    }
    /**
     * Set to false when a page finishes loading.
     */
    public boolean loading;
    /**
     * 文件上传回调对象
     */
    public ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Request code for the chooser started in onShowFileChooser; onActivityResult ignores other
     * codes.
     */
    public int requestCode = 1;
    /**
     * file: URI of the photo the camera was asked to write; it is refreshed each time the chooser
     * intent is built and used when the result carries no intent.
     */
    public String cameraImageUri = "";
    /**
     * Implemented in createJsInterface and handed to AndroidInterface. onDataRequested sends the
     * saved public data to the page, and onTitleConfigured takes a JSON string with titleText,
     * titleBackgroundColor and titleTextColor.
     */
    public interface JsCallback {
        void onDataRequested();
        void onTitleConfigured(String jsonMessage);
    }
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks loading as done once the page has finished.
            super.onPageFinished(view, url);
            // 页面加载完成时的处理
            setLoading(WebActivity.this,false);
        }
    };
    /**
     * 获取资源文件布局
     */
    @Override
    public Object getLayoutId() {
        return R.layout.activity_pridetra_web;
    }

    @Override
    public void initData() {
        //获取开通卡页面链接
        if (getIntent().getStringExtra(getResources().getString(R.string.url)) != null) {
            // Without the extra, url stays empty and that is what gets loaded.
            url = getIntent().getStringExtra(getResources().getString(R.string.url));
        }
        // The interface and clients are attached before loadUrl so the first page already sees
        // them; the JS object name comes from a string resource.
        webView.addJavascriptInterface(createJsInterface(), getResources().getString(R.string.pridetra));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(createChromeClient());
        webView.loadUrl(url);
        // Replaces the chrome client set above with one that adds file choosing; only progress
        // handling is forwarded, to a fresh createChromeClient instance.
        setupFileChooser();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        // initData uses webView and the other views found here.
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        homeButton = findViewById(R.id.iv_home);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        titleBar = findViewById(R.id.rl_title); // 初始化标题栏

        WebSettings webSettings = webView.getSettings();
        // https页面不加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is blocked on API 21 and above, where this setting exists.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 禁用所有类型的缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // 适应屏幕，内容将自动缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 支持JS交互
        webSettings.setJavaScriptEnabled(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        // 设置用户代理
        webSettings.setUserAgentString("APP/ZX-Android");
        // 获取返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebView(WebActivity.this).canGoBack()) {
                    getWebView(WebActivity.this).goBack();
                } else {
                    finish();
                }
            }
        });
        // 获取关闭按钮点击事件
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 调用H5页面的JS方法，参数以字符串传入
     */
    public final void runJavascript(String function, JSONObject args) {
        // The argument becomes a quoted JS string literal, so the page function receives text
        // rather than an object. For example, function f with {"a":1} yields
        // javascript:f("{\"a\":1}"), and a null args becomes the text null.
        final String finalJs = "javascript:" + function + "(" + JSONObject.quote(String.valueOf(args)) + ")";
        // loadUrl is posted to the WebView so it runs on the UI thread, whatever thread calls
        // this.
        webView.post(new Runnable() {
            @Override
            public void run() {
                getWebView(WebActivity.this).loadUrl(finalJs);
            }
        });
    }
    /**
     * 创建JS交互对象
     */
    public AndroidInterface createJsInterface() {
        return new AndroidInterface(this, new JsCallback() {

            @Override
            public void onDataRequested() {
                // Reads the JSON that OpenBank saved under the public-data key; if the stored text
                // is not a JSON object, the JSONException is printed and the page gets no call.
                String header_message = SpUtils.getString(WebActivity.this, getResources().getString(R.string.public_data), "");
                try {
                    JSONObject jsonObject=new JSONObject(header_message);
                    // The page function name is taken from a string resource.
                    callJavascript(WebActivity.this, getResources().getString(R.string.head_message), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTitleConfigured(String jsonMessage) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonMessage);
                    // optString gives an empty string for absent keys, so an absent title clears
                    // the text and an absent color fails the # check and is left unchanged.
                    String titleText = jsonObject.optString("titleText");
                    String titleBackgroundColor = jsonObject.optString("titleBackgroundColor");
                    String titleTextColor = jsonObject.optString("titleTextColor");

                    // 设置标题文本
                    getTitleView(WebActivity.this).setText(TextUtils.isEmpty(titleText) ? "" : titleText);

                    // 设置标题文本颜色
                    if (titleTextColor.startsWith("#")) {
                        // Color.parseColor throws IllegalArgumentException on a value such as #12.
                        // The last catch swallows it, so the remaining steps, including the
                        // background color, are skipped, while the title text already set stays.
                        getTitleView(WebActivity.this).setTextColor(Color.parseColor(titleTextColor));
                        // 仅当Android版本 >= 5.0 时更改图标颜色
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The same text color tints the back and close icons; image tinting
                            // needs API 21.
                            getBackButton(WebActivity.this).setImageTintList(ColorStateList.valueOf(Color.parseColor(titleTextColor)));
                            getHomeButton(WebActivity.this).setImageTintList(ColorStateList.valueOf(Color.parseColor(titleTextColor)));
                        }
                    }

                    // 设置标题背景颜色
                    if (titleBackgroundColor.startsWith("#")) {
                        // The status bar gets the title bar's background color.
                        getTitleBar(WebActivity.this).setBackgroundColor(Color.parseColor(titleBackgroundColor));
                        //设置状态栏颜色
                        StatusBarUtils.setColor(WebActivity.this, Color.parseColor(titleBackgroundColor));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

        });
    }
    /**
     * 创建WebChromeClient对象
     */
    public WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            // 监听加载进度
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 100 and shows again with the new value when a later load
                // reports less, for example after following a link.
                if (progress == 100) {
                    if (getProgressBar(WebActivity.this) != null) {
                        getProgressBar(WebActivity.this).setVisibility(View.GONE);
                    }
                } else {
                    if (null != getProgressBar(WebActivity.this) && View.GONE == getProgressBar(WebActivity.this).getVisibility()) {
                        getProgressBar(WebActivity.this).setVisibility(View.VISIBLE);
                    }
                    if (getProgressBar(WebActivity.this) != null) {
                        getProgressBar(WebActivity.this).setProgress(progress);
                    }
                }
                super.onProgressChanged(view, progress);
            }
            // 监听Title
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
    }
    // 创建意图（选择图片、拍摄图片）
    public final Intent buildChooserIntent() {
        final String imageSuffix = ".jpg"; // 图片后缀名
        // Photos go under the public DCIM/Camera directory with a random UUID name plus .jpg.
        String imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM + "/" + "Camera/"; // 拍摄图片保存路径
        Intent cameraIntent = null;
        Intent chooserIntent = null;
        File cameraFile = null;
        // Camera
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A camera output file and cameraImageUri are prepared only when some activity can handle
        // the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraFile = new File(imagePath + generateUniqueId() + imageSuffix);
            // If a file with that name already exists, the camera option is dropped rather than
            // writing to it.
            if (!cameraFile.exists()) {
                cameraImageUri = "file:" + cameraFile.getAbsolutePath();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            } else {
                cameraIntent = null;
            }
        }
        // Filesystem
        Intent[] interceptIntent = new Intent[]{};
        // The camera intent, when kept, is offered as an extra choice beside the image picker.
        if (cameraIntent != null) {
            interceptIntent = new Intent[]{cameraIntent};
        }
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");

        // Chooser
        chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // The image picker is the chooser's main target; EXTRA_INITIAL_INTENTS adds the camera
        // entry.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, interceptIntent);

        return chooserIntent;
    }
    /**
     * 生成图片唯一id
     */
    public final String generateUniqueId() {
        return UUID.randomUUID().toString();
    }
    /**
     * 获取文件路径信息
     */
    public final void setupFileChooser() {
        // A fresh progress client is wrapped so the progress bar keeps working under the
        // file-choosing client.
        final WebChromeClient progressClient = createChromeClient();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressClient.onProgressChanged(view, progress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A still-pending callback is answered with null first, so the page's earlier file
                // request is closed before the new one is stored.
                if (getFilePathCallback(WebActivity.this) != null) {
                    getFilePathCallback(WebActivity.this).onReceiveValue(null);
                }
                WebActivity.setFilePathCallback(WebActivity.this, filePathCallback);
                // Built before the permission request, so cameraImageUri already points at the new
                // photo file when the chooser starts.
                final Intent chooserIntent = getChooserIntent(WebActivity.this);
                // 申请存储和相机权限
                PermissionHelper.with(WebActivity.this)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .request(new PermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // 未选择文件
                                getFilePathCallback(WebActivity.this).onReceiveValue(null);
                                // Clearing the field after answering keeps a later chooser from
                                // answering this callback again.
                                WebActivity.setFilePathCallback(WebActivity.this, null);
                                // 被永久拒绝时跳转到权限设置页
                                if (never) {
                                    PermissionHelper.startPermissionActivity(WebActivity.this);
                                }
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Only a full grant opens the chooser; a partial grant leaves the
                                // stored callback pending until the next file request answers it
                                // with null.
                                if (all) {
                                    // 已通过
                                    startActivityForResult(chooserIntent, getRequestCode(WebActivity.this));
                                }
                            }
                        });
                // Returning true tells the WebView this activity will answer filePathCallback.
                return true;
            }
        });
    }
    // 选择文件后的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the chooser request with a pending callback are handled here.
        if (requestCode == this.requestCode && filePathCallback != null) {
            Uri[] results = null;
            // Any other result code, such as a cancel, sends null to the page.
            if (resultCode == Activity.RESULT_OK) {
                // 拍摄图片
                if (intent == null) {
                    if (cameraImageUri != null) {
                        results = new Uri[]{Uri.parse(cameraImageUri)};
                    }
                } else {
                    // 选择相册图片
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered once and then cleared, so a later chooser does not answer
            // it again.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }
    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // With history, only the page goes back; otherwise the screen finishes before the default
        // handling runs.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            finish();
        }
        super.onBackPressed();
    }
    /**
     * 监听返回键，如果WebView可以返回后退的页面，则会返回WebView的上一个页面，否则调用父类的onKeyDown事件，即退出当前Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while the WebView has history; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Pausing and resuming the WebView with the activity stops and restarts its page
        // processing while the screen is hidden.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy so its resources are released along
            // with the activity.
            webView.destroy();
        }
        super.onDestroy();
    }
}
