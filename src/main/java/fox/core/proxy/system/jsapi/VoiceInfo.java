/*
 * Bridges a JSON request to text-to-speech. It reads the "content" field and rejects empty text
 * with a dedicated error code. Otherwise it hands the text to a new TtsXunfei instance, whose
 * listener reports success as "0" or failure as a synthesis-failure code through the callback.
 */
package fox.core.proxy.system.jsapi;

import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.iflytek.TtsXunfei;
import com.obnozo.iflytek.TtsXunfeiListener;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;

public class VoiceInfo {

    /**
     * 讯飞语音合成【将文字转换成语音】
     */
    public void speaking(String params, ICallback callback) {
        try {
            // getValue falls back to "" when the key is absent, so a missing content field and an
            // empty one both take the error branch below.
            String content=JsonHelper.getValue(JsonHelper.parser(params),"content","");
            if(TextUtils.isEmpty(content)){
                callback.run(GlobalCode.Voice.VOICE_MAST_PARAM_EMPTY, StringResUtil.getResString(R.string.iflytek_voice_mast_param_empty), "");
                return;
            }
            new TtsXunfei().speechText(content, new TtsXunfeiListener() {
                @Override
                public void onResult(boolean isSucess) {
                    if(isSucess){
                        callback.run("0", StringResUtil.getResString(R.string.iflytek_voice_play_success), "");
                    }else {
                        callback.run(GlobalCode.Voice.VOICE_COMPOSITE_FAIL, StringResUtil.getResString(R.string.iflytek_voice_play_fail), "");
                    }
                }
            });
        } catch (Exception e) {
            // Parse errors or exceptions thrown while starting synthesis are reported as code "2"
            // with a fixed message.
            callback.run("2", "failed", "");
        }
    }

}
