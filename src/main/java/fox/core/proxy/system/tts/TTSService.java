/*
 * Android service that passes a text and a callback to SystemTTS through a Handler. Text arrives
 * either as the "speechText" extra of the start intent or through getSpeakContent once the service
 * is running; both store it in mSpeakText and post message 1999, and the handler speaks only when
 * the text is non-empty and the static mCallback has been set. mInstance is set in onCreate and
 * cleared in onDestroy, so getInstance throws until the service has been created.
 */
package fox.core.proxy.system.tts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;

public class TTSService extends Service {

    private static volatile TTSService mInstance = null;
    private String mSpeakText = "";
    /**
     * Must be assigned by the caller before text arrives; while it is null the handler drops each
     * message without speaking.
     */
    public static volatile ICallback mCallback;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!TextUtils.isEmpty(mSpeakText) && mCallback != null) {
                // mSpeakText is passed to playText as its params string, so it has to be JSON with
                // a "content" field rather than bare text.
                SystemTTS.getInstance(Platform.getInstance().getContext()).playText(mSpeakText, mCallback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 返回这个服务的单例对象。
     */
    public static TTSService getInstance() {
        if (!isReady()) {
            throw new RuntimeException("TTSService not instantiated yet");
        }
        return mInstance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            initData(intent);
        }else{
            // A null intent carries no text, so the service asks to stop instead of speaking.
            stopSelf(-1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initData(Intent intent){
        mSpeakText = intent.getStringExtra("speechText");
        mHandler.sendEmptyMessage(1999);
    }

    //如果当前的服务已经启动，则不需要开启。只需要设置当前对象的变量值即可
    public void getSpeakContent(String playText,String callbackId){
        mSpeakText = playText;
        mHandler.sendEmptyMessage(1999);
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    public static boolean isReady() {
        return mInstance != null;
    }


}
