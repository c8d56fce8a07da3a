/*
 * Uploads one file as a multipart request for the "upload" action. The JSON params give the URL,
 * the file path, the form field name and optional headers and extra form fields. The server's
 * response is answered as {"response": ...}. Parsing happens on the calling thread, the upload is
 * subscribed on RxJava's io scheduler, and errors answer "2" with the error message.
 */
package fox.core.proxy.system.natives;

import com.elvotix.yhb.utils.UploadUtils;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.resource.utils.FileOperate;
import fox.core.util.JSONUtil;
import fox.core.util.JsonHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

/**
 * Uploader: posts a file as multipart form data and answers the server's response.
 */
public class UploadFileNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        if (!"upload".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        String url;
        File file;
        String name;
        HashMap<String, String> headers;
        HashMap<String, String> fields;
        try {
            JSONObject json = JsonHelper.parser(params);
            url = json.getString("url");
            // The page path goes through convert2AbsFullPath, so "_doc/a.jpg" becomes a file under
            // the app's doc folder.
            file = new File(FileOperate.convert2AbsFullPath(json.getString("filePath")));
            name = JsonHelper.getValue(json, "name", "file");
            // A missing or non-object "headers" becomes an empty map rather than an error;
            // "params" on the next line is handled the same way.
            headers = JSONUtil.toMap(json.optJSONObject("headers") == null ? new JSONObject() : json.optJSONObject("headers"));
            fields = JSONUtil.toMap(json.optJSONObject("params") == null ? new JSONObject() : json.optJSONObject("params"));
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        // No observeOn is applied, so the callback is not moved to the main thread here.
        UploadUtils.INSTANCE.uploadFile(name, url, file, headers, fields)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> callback.run("0", "", new JSONObject().put("response", response)),
                        error -> callback.run("2", error.getMessage(), ""));
    }
}
