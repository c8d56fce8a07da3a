/*
 * Bridges the page's UI calls to native dialogs. call picks the action by name, ignoring case, and
 * reads its JSON params. It posts the UI work to the main thread and answers "0" on success. A
 * static field holds the one loading dialog, so a showLoading from any instance replaces the one
 * shown and any hideLoading closes it. Unknown actions answer the action error code, and params
 * that fail to parse or lack a required key answer the data error code.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.device.nativeui.dialog.YuAlertDialog;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.util.JsonHelper;
import fox.core.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActionSheet, Loading and Toast: a toast, one loading dialog for the app (a native lives for one
 * call), and an action sheet answering the index of the button chosen.
 */
public class UINative implements INative {
    /**
     * Shared by every instance and touched only on the main thread; null when no loading dialog is
     * tracked.
     */
    private static Dialog loading;

    @Override
    public void call(String action, String params, final ICallback callback) {
        // Read before the branches, but only showLoading and showActionSheet need it; they answer
        // "2" when it is null, while a toast uses the application context.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("showToast".equalsIgnoreCase(action)) {
                // getString makes "message" required, so a missing key throws JSONException and
                // the call answers the data error code.
                final String message = JsonHelper.parser(params).getString("message");
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationContext(), message);
                        callback.run("0", "", "");
                    }
                });
            } else if ("showLoading".equalsIgnoreCase(action)) {
                final String message = JsonHelper.getValue(JsonHelper.parser(params), "message", "");
                if (activity == null) {
                    callback.run("2", "Activity is null", "");
                    return;
                }
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes any earlier dialog first, so two showLoading calls in a row leave
                        // one dialog on screen, showing the second message.
                        dismissLoading();
                        loading = new YuAlertDialog.Builder(activity)
                                .setMessage(message)
                                .setCloseButtonEnable(false)
                                .create();
                        // Not cancelable, so Back leaves it up; only hideLoading or a later
                        // showLoading closes it.
                        loading.setCancelable(false);
                        loading.show();
                        callback.run("0", "", "");
                    }
                });
            } else if ("hideLoading".equalsIgnoreCase(action)) {
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        callback.run("0", "", "");
                    }
                });
            } else if ("showActionSheet".equalsIgnoreCase(action)) {
                JSONObject json = JsonHelper.parser(params);
                final String title = JsonHelper.getValue(json, "title", "");
                // "buttons" is required, while "title" falls back to an empty string.
                final JSONArray buttons = json.getJSONArray("buttons");
                if (activity == null) {
                    callback.run("2", "Activity is null", "");
                    return;
                }
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showActionSheet(activity, title, buttons, callback);
                    }
                });
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        }
    }

    private static void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts with no dialog
        // tracked.
        loading = null;
    }

    /** One answer a sheet: the chosen index, or the cancel code for Cancel and Back. */
    private static void showActionSheet(Activity activity, String title, JSONArray buttons, final ICallback callback) {
        // A one-element array lets the lambdas set and read the flag; it records that a button
        // answered before the dismiss listener runs.
        final boolean[] answered = {false};
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        final Dialog dialog = new YuAlertDialog.Builder(activity)
                .setTitle(title)
                .setView(list)
                .setCloseButtonEnable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        for (int i = 0; i < buttons.length(); i++) {
            // Copied on each pass so each listener keeps its own position: with buttons ["A","B"],
            // tapping "B" answers {"index":1}.
            final int index = i;
            Button button = new Button(activity);
            button.setText(buttons.optString(i));
            button.setOnClickListener(v -> {
                // Set before dismiss, because dismissing also fires the dismiss listener; without
                // the flag a tap would be followed by a cancel answer.
                answered[0] = true;
                dialog.dismiss();
                try {
                    callback.run("0", "", new JSONObject().put("index", index));
                } catch (JSONException e) {
                    callback.run("2", e.getMessage(), "");
                }
            });
            list.addView(button);
        }
        // Runs on every close, including the Cancel button and Back, and answers the cancel code
        // only when no button did.
        dialog.setOnDismissListener(d -> {
            if (!answered[0]) {
                callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
            }
        });
        dialog.show();
    }
}
