package com.paykee.cf.obnozo_yhb;

import com.elvotix.yhb.core.YHB;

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
        YHB.with(Platform.getInstance().getTopRecordActivity()).baseUrl(baseUrl).phone(phone).channel(channel).goWithToken(token);
    }
}
