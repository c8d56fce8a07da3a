// Stand-in for iFlytek MSC's error (com.iflytek.cloud.SpeechError).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /**
     * Here the code survives only in the message; MSC's class also returns it from getErrorCode.
     */
    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
    }
}
