package com.torlario.mobile.http.security;

import fox.core.util.PreferencesUtil;

/**
 * The working key negotiated with the gateway: a request's "consult" header proposes it, a successful
 * answer puts it in force.
 */
public class HttpSecurityUtils {
    public static final String WORKING_KEY = "http_working_key";
    /**
     * volatile, so a key set on one thread is seen by another.
     */
    private static volatile String consultKey;

    /** Remembers the key proposed by a request being sent. */
    public static void consult(String key) {
        consultKey = key;
    }

    /**
     * Nothing is saved until a request has proposed a key; the latest proposal wins.
     */
    public static void saveWorkingKey() {
        if (consultKey != null) {
            PreferencesUtil.getInstance().saveParam(WORKING_KEY, consultKey);
        }
    }
}
