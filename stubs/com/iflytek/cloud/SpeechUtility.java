// Stand-in for iFlytek MSC's start-up (com.iflytek.cloud.SpeechUtility): records the app id that the synthesizer needs.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** params is "appid=..."; without an appid no utility is made. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (params != null && params.contains("appid=")) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
