// Stand-in for iFlytek MSC's start-up (com.iflytek.cloud.SpeechUtility): made once an app id is given; the synthesizer needs it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /** params is "appid=..."; without an appid no utility is made. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (params != null && params.contains("appid=")) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
