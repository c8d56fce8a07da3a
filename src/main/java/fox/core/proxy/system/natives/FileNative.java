/*
 * Serves four text-file actions on one path that comes from the params and is made absolute by
 * FileOperate; content is read and written as UTF-8. The path is parsed before the action is
 * examined. So a request without a path gets the data-error code even when its action is unknown.
 * I/O failures are logged and answered as code 2 with the exception message.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.resource.utils.FileOperate;
import fox.core.util.FileUtil;
import fox.core.util.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File: text files under the page's paths ({path, content}); paths go through FileOperate.
 */
public class FileNative implements INative {
    private Logger logger = LoggerFactory.getLogger(FileNative.class);

    @Override
    public void call(String action, String params, ICallback callback) {
        try {
            JSONObject json = JsonHelper.parser(params);
            File file = new File(FileOperate.convert2AbsFullPath(json.getString("path")));
            if ("exists".equalsIgnoreCase(action)) {
                callback.run("0", "", new JSONObject().put("exists", file.exists()));
            } else if ("readFile".equalsIgnoreCase(action)) {
                // The whole file is loaded by FileUtil.read and decoded as UTF-8, so bytes that
                // are not valid UTF-8 come back replaced.
                callback.run("0", "", new JSONObject().put("content", new String(FileUtil.read(file), StandardCharsets.UTF_8)));
            } else if ("writeFile".equalsIgnoreCase(action)) {
                String content = json.getString("content");
                File parent = file.getParentFile();
                // Missing parent folders are created before the write. A false result from mkdirs
                // becomes an IOException, which is answered as code 2.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                // FileOutputStream truncates an existing file, so writeFile replaces the content
                // rather than appending. Try-with-resources closes the stream even when write
                // throws.
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                callback.run("0", "", "");
            } else if ("deleteFile".equalsIgnoreCase(action)) {
                // delete also returns false for a file that does not exist, so deleting a missing
                // file answers code 2, not success.
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
                callback.run("0", "", "");
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            callback.run("2", e.getMessage(), "");
        }
    }
}
