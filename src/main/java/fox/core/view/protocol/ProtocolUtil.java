/*
 * Opens a plain alert over the fragment's activity with the agreement title and text, plus an OK
 * button that only dismisses it; call it only while the fragment is attached.
 */
package fox.core.view.protocol;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.torlario.mobile.webview.R;

/**
 * Shows the user agreement over a page.
 */
public class ProtocolUtil {

    public static void initDialog(Fragment fragment) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.web_protocol_title)
                .setMessage(R.string.web_protocol_content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
