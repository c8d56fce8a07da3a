/*
 * Collects a numeric PIN in a dialog on the top activity and answers only its length and MD5
 * digest. title and maxLength come from the params and are read before the activity is looked up.
 * The dialog is built on the UI thread and cannot be cancelled by back or outside touches. OK
 * hashes the UTF-8 bytes of the field, and Cancel sends the cancel code.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.security.sign.MD5Util;
import fox.core.util.JsonHelper;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PasswordKeyboard: a dialog with a masked digit field; the page gets the length and the MD5 of
 * what was typed, never the digits.
 */
public class PasswordKeyboardNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        if (!"show".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        final String title;
        final int maxLength;
        try {
            JSONObject json = JsonHelper.parser(params);
            title = JsonHelper.getValue(json, "title", "");
            // optInt falls back to 6 when maxLength is absent or not numeric. For example,
            // {"maxLength":"4"} still gives 4, because numeric strings are converted.
            maxLength = json.optInt("maxLength", 6);
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null) {
            callback.run("2", "Activity is null", "");
            return;
        }
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText field = new EditText(activity);
                // The number class with the password variation shows a digit pad and masks what is
                // typed.
                field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // The filter caps input at maxLength. With the default of 6 a seventh digit is
                // refused, yet a shorter entry can still be confirmed.
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setView(field)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing checks that the field is full, so an entry with no
                                // digits still answers code 0 with length 0.
                                String digits = field.getText().toString();
                                try {
                                    JSONObject answer = new JSONObject();
                                    answer.put("length", digits.length());
                                    answer.put("md5", MD5Util.digestMD5(digits.getBytes(StandardCharsets.UTF_8)));
                                    callback.run("0", "", answer);
                                } catch (JSONException | NoSuchAlgorithmException e) {
                                    callback.run("2", e.getMessage(), "");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                            }
                        })
                        .show();
            }
        });
    }
}
