/*
 * Builds and updates a non-cancellable progress dialog for the APK download.
 * showProgressUpgradeDialog creates a bar and a text line on the platform's base context,
 * refreshDownloadInfo updates both, and dissDialog closes it. Refreshes that come before show or
 * after dismissal are ignored.
 */
package com.torlario.upgrade.helper;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.device.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;

import fox.core.Platform;
import fox.core.util.FileUtil;

/**
 * The dialog that shows how far the new APK's download has come; used on the main thread.
 */
public class DownloadProgressDialog {
    private final long totalSize;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView infoView;

    public DownloadProgressDialog(long totalSize) {
        this.totalSize = totalSize;
    }

    public void showProgressUpgradeDialog(String message) {
        Context context = Platform.getInstance().getBaseContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With the bar running from 0 to 100, refreshDownloadInfo expects a percentage, not a byte
        // count.
        progressBar.setMax(100);
        infoView = new TextView(context);
        // The total size, formatted by FileUtil, shows only until the first refresh replaces this
        // text.
        infoView.setText(message + " " + FileUtil.getPrintSize(totalSize));
        layout.addView(progressBar);
        layout.addView(infoView);
        dialog = new YuAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.upgrade_downloading))
                .setView(layout)
                .setCloseButtonEnable(false)
                .create();
        // With no close button and no cancel, the user cannot leave the dialog while the download
        // runs.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void refreshDownloadInfo(int percent, String sizeInfo, String message) {
        // A null dialog means it is not shown yet or already closed, so late progress updates are
        // dropped.
        if (dialog != null) {
            progressBar.setProgress(percent);
            infoView.setText(percent + "%  " + sizeInfo + " " + message);
        }
    }

    public void dissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so later refreshes do nothing.
        dialog = null;
    }
}
