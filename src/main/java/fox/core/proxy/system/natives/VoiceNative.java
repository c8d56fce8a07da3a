/*
 * Sends a "speaking" request to one of two text-to-speech paths. content must be present, and the
 * android member of voiceType picks the engine: "0" uses VoiceInfo, and "1" uses SystemTTS on four
 * checked device brands and VoiceInfo on all others. The whole params string, not just content, is
 * passed to the chosen engine together with the callback, which reports the result.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.VoiceInfo;
import fox.core.proxy.system.tts.SystemTTS;
import fox.core.proxy.utils.BuildRandUtils;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;

import org.json.JSONObject;

/**
 * 语音播报处理类
 */
public class VoiceNative implements INative {


    @Override
    public void call(String actionId, String params, ICallback callback) throws YUParamsException {
        try {
            //语音播报
            if ("speaking".equalsIgnoreCase(actionId)) {
                //解析参数
                JSONObject jsonObject = JsonHelper.parser(params);
                // Absent or empty content is turned away with a localized message before any
                // engine is chosen.
                String content = JsonHelper.getValue(jsonObject, "content", "");
                if (TextUtils.isEmpty(content)) {
                    callback.run(GlobalCode.Voice.VOICE_MAST_PARAM_EMPTY, StringResUtil.getResString(R.string.iflytek_voice_mast_param_empty), "");
                    return;
                }
                String voiceType = JsonHelper.getValue(jsonObject, "voiceType", "");
                // The voiceType value is parsed again as JSON and its android member is read; any
                // value other than "0" or "1", including a missing one, falls through to the
                // "2"/"failed" reply.
                String androidVoiceType = JsonHelper.getValue(JsonHelper.parser(voiceType), "android", "");
                //科大讯飞
                if (TextUtils.equals("0", androidVoiceType)) {
                    new VoiceInfo().speaking(params, callback);
                } else if (TextUtils.equals("1", androidVoiceType)) {
                    //国产品牌手机
                    if (BuildRandUtils.isHuawei()
                            || BuildRandUtils.isXiaomi()
                            || BuildRandUtils.isOPPO()
                            || BuildRandUtils.isVIVO()) {
                        // SystemTTS is a shared instance built from the platform context;
                        // VoiceInfo is created fresh on each call.
                        SystemTTS.getInstance(Platform.getInstance().getContext()).playText(params, callback);
                    } else {
                        //其他手机用科大讯飞TTS
                        new VoiceInfo().speaking(params, callback);
                    }
                } else {
                    callback.run("2", "failed", "");
                }
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Every exception, parse failures included, becomes the same "2"/"failed" reply with
            // nothing logged.
            callback.run("2", "failed", "");
        }

    }

}
