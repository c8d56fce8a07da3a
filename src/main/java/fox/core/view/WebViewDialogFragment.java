/*
 * Shows a page in its own YuWebView inside a dialog. The Builder fills the fields of a new
 * fragment, and onCreateDialog sizes the window from them and loads the page. startUrl must be set
 * first, because it is read without a null check. A cancel removes the fragment's entry from
 * WebViewDialogPool under its container id.
 */
package fox.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import fox.core.resource.utils.FileOperate;

/**
 * A pop-up web view of the page (the Webview module): a dialog of the given size, or the whole
 * screen, showing its own page.
 */
public class WebViewDialogFragment extends DialogFragment {
    private String containerId;
    private String startUrl;
    private int width;
    private int height;
    private String animationType;
    /**
     * Made in onCreateDialog, so it stays null until the dialog exists.
     */
    private YuWebView webView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new YuWebView(getActivity());
        dialog.setContentView(webView);
        Window window = dialog.getWindow();
        if (window != null) {
            // A size of 0 or less fills the screen in that direction, so width 600 with height 0
            // gives a 600-pixel-wide, full-height window.
            window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
            // Only "bottom" docks the window at the bottom; any other value, null included,
            // centres it.
            window.setGravity("bottom".equals(animationType) ? Gravity.BOTTOM : Gravity.CENTER);
        }
        String url = startUrl;
        // Anything that is not an http, https or file address is taken as a local path and made
        // absolute through FileOperate.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:///")) {
            url = "file:///" + FileOperate.convert2AbsFullPath(url);
        }
        webView.loadUrl(url);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel drops the pool entry; a plain dismiss does not reach this method.
        WebViewDialogPool.getInstance().remove(containerId);
    }

    public void reloadWeb() {
        if (webView != null) {
            webView.reload();
        }
    }

    public static class Builder {
        private final WebViewDialogFragment fragment = new WebViewDialogFragment();

        public Builder setContainerId(String containerId) {
            fragment.containerId = containerId;
            return this;
        }

        public Builder setStartUrl(String startUrl) {
            fragment.startUrl = startUrl;
            return this;
        }

        public Builder setWidth(int width) {
            fragment.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            fragment.height = height;
            return this;
        }

        public Builder setAnimationType(String animationType) {
            fragment.animationType = animationType;
            return this;
        }

        public WebViewDialogFragment onCreate() {
            return fragment;
        }
    }
}
