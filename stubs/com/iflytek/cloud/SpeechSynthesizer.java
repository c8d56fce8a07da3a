// Stand-in for iFlytek MSC's synthesizer (com.iflytek.cloud.SpeechSynthesizer): speaks through the device's TextToSpeech engine.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** The code for an engine that could not start. */
    static final int ERROR_ENGINE_INIT_FAIL = 21002;
    private final Map<String, String> params = new HashMap<>();
    private final TextToSpeech tts;
    /** Null until the engine has answered. */
    private Integer initCode;
    private Runnable pending;

    private SpeechSynthesizer(Context context, InitListener listener) {
        tts = new TextToSpeech(context, status -> {
            initCode = status == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE_INIT_FAIL;
            if (listener != null) {
                listener.onInit(initCode);
            }
            if (pending != null) {
                pending.run();
            }
        });
    }

    /** Null until SpeechUtility.createUtility has been called with an app id. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return SpeechUtility.getUtility() == null ? null : new SpeechSynthesizer(context.getApplicationContext(), listener);
    }

    /** "params" with null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Speaks once the engine is up; speed and pitch 0..100 map to rates around 1 at 50. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        pending = () -> {
            if (initCode != 0) {
                listener.onCompleted(new SpeechError(initCode));
                return;
            }
            // Only speed and pitch are used; MSC also acts on the voice and the other parameters,
            // which are kept here but ignored.
            tts.setSpeechRate(number("speed") / 50f);
            tts.setPitch(number("pitch") / 50f);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    listener.onSpeakBegin();
                }

                @Override
                public void onDone(String utteranceId) {
                    listener.onCompleted(null);
                }

                @Override
                public void onError(String utteranceId) {
                    listener.onCompleted(new SpeechError(ERROR_ENGINE_INIT_FAIL));
                }
            });
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "iflytek");
        };
        if (initCode != null) {
            pending.run();
        }
        // Always 0 here, even before the engine has started; MSC returns an error code when it
        // can't speak.
        return 0;
    }

    private float number(String key) {
        try {
            return Float.parseFloat(params.get(key));
        } catch (RuntimeException e) {
            return 50f;
        }
    }
}
