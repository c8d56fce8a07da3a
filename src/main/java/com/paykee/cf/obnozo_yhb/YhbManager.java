/*
 * Opens the YHB pages from the top activity the platform records. Each optional argument is passed
 * to the builder only when it is non-null, and the token, when null, goes as an empty string.
 */
package com.paykee.cf.obnozo_yhb;

import com.elvotix.yhb.core.YHB;
import com.elvotix.yhb.core.YhbReady;

import fox.core.Platform;

/**
 * Opens the YHB pages for the bridge module zxjr, from the app's top activity.
 */
public class YhbManager {
    private static final YhbManager INSTANCE = new YhbManager();

    public static YhbManager getInstance() {
        return INSTANCE;
    }

    public void call(String baseUrl, String phone, String channel, String token) {
        // The top activity is read at call time, so the pages open over whatever screen is in
        // front now.
        YhbReady ready = YHB.with(Platform.getInstance().getTopRecordActivity());
        if (baseUrl != null) {
            ready.baseUrl(baseUrl);
        }
        if (phone != null) {
            ready.phone(phone);
        }
        if (channel != null) {
            ready.channel(channel);
        }
        ready.goWithToken(token == null ? "" : token);
    }
}
