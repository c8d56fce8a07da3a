package fox.core.proxy.system.jsapi.mediahelper;

import fox.core.resource.utils.FileOperate;
import fox.core.util.JsonHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * The options of a capture (type 1: photo, 2: video), read from the page's "options": the file
 * (a folder when it ends in "/"), its format, the camera index (1 back, 2 front), the largest size
 * in KB (0: any) and the size type ("original" or "compressed").
 */
public class CameraParam {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private final String filename;
    private final String format;
    private final String index;
    private final String sizeType;
    private int maxSize;

    public CameraParam(JSONObject obj, int type) {
        JSONObject op = obj.optJSONObject("options");
        boolean video = type == TYPE_VIDEO;
        // The defaults end in "/", so a capture without a filename gets a new time-based name in
        // that folder.
        filename = JsonHelper.getValue(op, "filename", video ? "_doc/video/" : "_doc/camera/");
        format = JsonHelper.getValue(op, "format", video ? "mp4" : "jpg");
        index = JsonHelper.getValue(op, "index", "1");
        sizeType = JsonHelper.getValue(op, "sizeType", PickHelper.DEFAULT_SIZE_TYPE);
        try {
            maxSize = Integer.parseInt(JsonHelper.getValue(op, "maxSize", "0"));
        } catch (NumberFormatException e) {
            // -1 marks an unreadable maxSize, which CameraHelper.checkParam rejects.
            maxSize = -1;
        }
    }

    public String getFormat() {
        return format;
    }

    public String getIndex() {
        return index;
    }

    public String getSizeType() {
        return sizeType;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /** The absolute file the capture goes to; a folder gets a new name in the format. */
    public String getFilePath() {
        String path = FileOperate.convert2AbsFullPath(filename);
        if (path.endsWith("/")) {
            // For example, "_doc/camera/" becomes that absolute folder plus the current
            // milliseconds and ".jpg".
            path = path + System.currentTimeMillis() + "." + format;
        }
        // The folder must exist before the camera or the copy writes the file.
        new File(path).getParentFile().mkdirs();
        return path;
    }
}
