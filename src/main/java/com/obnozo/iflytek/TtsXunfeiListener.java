/*
 * Reports, as one boolean, whether a speech synthesis run succeeded.
 */
package com.obnozo.iflytek;

/**
 * 讯飞语音合成结果回调
 */
public interface TtsXunfeiListener {
    void onResult(boolean isSucess);
}
