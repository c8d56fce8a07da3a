/*
 * Speaks a text string through the iFlytek SpeechSynthesizer and reports completion to a
 * caller-supplied TtsXunfeiListener. speechText stores the text and listener in fields, creates a
 * synthesizer from the platform's application base context, applies settings via setParam, and
 * starts speaking with mTtsListener. That listener's onCompleted reports success or failure back
 * to the caller. Speed, pitch, volume and stream type come from the "com.iflytek.setting" shared
 * preferences, so mSharedPreferences must be assigned before setParam runs. Because the caller's
 * listener lives in an instance field read at completion time, a second call redirects the first
 * speech's completion to the newer listener.
 */
package com.obnozo.iflytek;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import fox.core.Platform;

public class TtsXunfei {

    private static String TAG = TtsXunfei.class.getSimpleName();
    private SpeechSynthesizer mTts;
    private SharedPreferences mSharedPreferences;
    /**
     * Static, so one voice setting is shared by every instance. setParam reads it on each call, so
     * a change applies to the next speech.
     */
    public static String voicerCloud = "xiaoyan";// 默认发音人
    private String mEngineType = "cloud";

    private String mSpeechText;

    private Toast mToast;


    public void speechText(String content, TtsXunfeiListener listener) {

        // Null or empty text returns before anything is stored, so the listener is never called in
        // that case.
        if (TextUtils.isEmpty(content)) return;

        mSpeechText = content;

        mTtsXunfeiListener = listener;
        Context context = Platform.getInstance().getApplicationBaseContext();

        // 初始化合成对象
        mSharedPreferences = context.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE);
        // A new synthesizer is created on every call. Its init code is only logged by
        // mTtsInitListener; speaking proceeds whenever the returned object is non-null.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

        if (null != mTts) {
            // 设置参数
            setParam();
            mTts.startSpeaking(mSpeechText, mTtsListener);

        }

    }

    private TtsXunfeiListener mTtsXunfeiListener;


    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.d(TAG, "开始播放：" + System.currentTimeMillis());
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度

        }

        @Override
        public void onCompleted(SpeechError error) {

            if (mTtsXunfeiListener != null) {
                // Reports true only when the SDK completed with no SpeechError.
                mTtsXunfeiListener.onResult(error == null);
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 会话事件：记录返回的音频地址
            if (20001 == eventType) {
                // For event type 20001 the bundle's audio_url value is only logged; nothing else
                // uses it.
                String sid = obj.getString("audio_url");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };


    /**
     * 参数设置
     */
    private void setParam() {

        // 清空参数
        mTts.setParameter("params", null);

        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // mEngineType starts as "cloud" and this class never changes it, so this branch runs
            // on every call.
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicerCloud);

        }

        //设置合成语速
        mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
        //设置合成音调
        mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
        //设置合成音量
        mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));


        //设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));

        //设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        mTts.setParameter("audio_format", "wav");
        // Each synthesis is also written as WAV to the same fixed path on external storage.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");

    }


    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };


    /**
     * 用于测试提示信息
     */

    private void showTip(final String str) {
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });

    }


}
