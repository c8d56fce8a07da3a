/*
 * Bridges page JavaScript to the hosting screen. Each method exposed to the WebView posts its work
 * to a Handler on the main looper, so the stored callback runs on the main thread, and the call is
 * dropped when no callback is set.
 */
package com.pridetra.openbank.h5sdk.myInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.pridetra.openbank.h5sdk.WebActivity;

/*
* js调java函数，不可在主线程中，所以是使用Handler
*
* */
public class AndroidInterface {

    public Context context;
    public WebActivity.JsCallback jsCallback;
    public Handler deliver = new Handler(Looper.getMainLooper());

    public AndroidInterface(Context context, WebActivity.JsCallback callback) {
        this.context = context;
        this.jsCallback = callback;
    }

    @JavascriptInterface
    public void getHeaderInfo(){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted task executes, because the public field may
                // change after posting.
                if(jsCallback!=null)
                jsCallback.onDataRequested();
            }
        });
    }
    @JavascriptInterface
    public void setTitle(String params){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if(jsCallback!=null)
                jsCallback.onTitleConfigured(params);
            }
        });
    }

}
