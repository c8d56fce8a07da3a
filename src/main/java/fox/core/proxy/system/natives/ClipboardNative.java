/*
 * Reads and writes the system clipboard for the page. setText takes "text" from the JSON params
 * and stores it as the primary clip, and getText returns the first item of the primary clip as
 * text. The context and the clipboard service are fetched from the Platform singleton on every
 * call, and any JSON problem gets the data-error code.
 */
package fox.core.proxy.system.natives;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PastBoard: puts text on the system clipboard and reads it back.
 */
public class ClipboardNative implements INative {

    @Override
    public void call(String action, String params, ICallback callback) {
        Context context = Platform.getInstance().getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            if ("setText".equalsIgnoreCase(action)) {
                // getString throws when "text" is absent, so the clipboard is left untouched and
                // the data-error branch answers.
                String text = JsonHelper.parser(params).getString("text");
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                callback.run("0", "", "");
            } else if ("getText".equalsIgnoreCase(action)) {
                ClipData clip = clipboard.getPrimaryClip();
                // When there is no clip, or the clip has no items, the answer is an empty string
                // rather than a failure. coerceToText also turns non-text items into text.
                CharSequence text = clip == null || clip.getItemCount() == 0 ? "" : clip.getItemAt(0).coerceToText(context);
                callback.run("0", "", new JSONObject().put("text", text.toString()));
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        }
    }
}
