/*
 * Opens a map by passing the raw JSON string and the IMapCallBack to MapManager; only a
 * JSONException thrown by openMap is reported, through ICallback as "2" with "openMap:" plus the
 * JSON-format error code.
 */
package fox.core.proxy.system.jsapi;

import fox.core.ICallback;
import fox.core.exception.YUExceptionCode;

import livingmap.MapManager;
import livingmap.bean.IMapCallBack;

import org.json.JSONException;

/**
 * 地图
 */
public class MapInfo {

        /**
         * 打开地图
         * @param data  参数
         * @param callBack 返回
         * @param iCallBack 回调
         */
        public static void openMap(final String data, final IMapCallBack callBack, final ICallback iCallBack) {
            try {
                MapManager.getInstance().openMap(data,  callBack);
            } catch (JSONException e) {
                iCallBack.run("2", "openMap:" + YUExceptionCode.YU_CURRENT_PARAM_JSON_FORMAT.getErrorCode(), "");
            }
        }
}
