package fox.core.proxy.system.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.proxy.system.jsapi.VoiceInfo;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音合成的封装，Android自带的TTS API
 */
public class SystemTTS extends UtteranceProgressListener {

    //上下文
    private Context mContext;
    //语音工具对象
    private TextToSpeech textToSpeech;
    //单例
    private static SystemTTS singleton;

    /**
     * Starts false, so calls made before onInit runs go to the fallback rather than to an engine
     * that cannot speak yet.
     */
    private boolean isSuccess = false;

    /**
     * Double-checked creation; only the first caller's context is used.
     */
    public static SystemTTS getInstance(Context context) {
        if (singleton == null) {
            synchronized (SystemTTS.class) {
                if (singleton == null) {
                    singleton = new SystemTTS(context);
                }
            }
        }
        return singleton;
    }

    private SystemTTS(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    //判断语音是否支持
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        //语音数据丢失或不支持
                        isSuccess = false;
                    } else {
                        //音调
                        textToSpeech.setPitch(1f);
                        //语速
                        textToSpeech.setSpeechRate(1f);
                        isSuccess = true;
                    }
                } else {
                    //初始化失败
                    isSuccess = false;
                }
            }
        });
    }

    //开始播放语音
    public void playText(String params, ICallback callback) {

        // Params that fail to parse are answered as a failure; nothing is spoken.
        String content = "";
        try {
            JSONObject jsonObject = JsonHelper.parser(params);
            content = JsonHelper.getValue(jsonObject, "content", "");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run("2", "failed", "");
            return;
        }
        // Until the engine reports a usable Chinese voice, or after it fails, the raw params go to
        // VoiceInfo instead of the system engine.
        if (!isSuccess) {
            new VoiceInfo().speaking(params, callback);
            return;
        }
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(this);
            // QUEUE_ADD appends behind whatever is already playing instead of cutting it off.
            textToSpeech.speak(content, TextToSpeech.QUEUE_ADD, null, null);
            // Success is reported as soon as the text is queued, not when playback finishes; the
            // progress callbacks below do nothing.
            callback.run("0", StringResUtil.getResString(R.string.iflytek_voice_play_success), "");
        }
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }

    //停止语音播放
    public void stopSpeak() {
        // Stop also shuts the engine down and drops it with this instance, so the next getInstance
        // makes a new engine; when nothing is speaking, the engine is left running.
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
            singleton = null;
        }
    }

    //语音播放状态
    public boolean getSpeakStatus() {
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    //获取语音工具对象
    public TextToSpeech getTextToSpeech() {
        if (textToSpeech != null) {
            return textToSpeech;
        }
        return null;
    }

}
