package fox.core.proxy.resultfragment;

import android.content.Intent;

/**
 * The answer of a screen started through {@link ActivityResult}; the first argument is the tag of
 * the fragment that asked.
 */
public interface ResultCallBack {
    void onActivityResult(String tag, int requestCode, int resultCode, Intent data);

    /**
     * The screen could not be started. msg is the exception's message and may be null.
     */
    void onError(String tag, String msg);
}
