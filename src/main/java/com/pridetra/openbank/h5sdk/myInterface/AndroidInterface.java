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
    public WebActivity.JsCallback ttJsCallback;
    public Handler deliver = new Handler(Looper.getMainLooper());

    public AndroidInterface(Context context, WebActivity.JsCallback callback) {
        this.context = context;
        this.ttJsCallback = callback;
    }

    @JavascriptInterface
    public void getHeaderInfo(){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if(ttJsCallback!=null)
                ttJsCallback.onDataRequested();
            }
        });
    }
    @JavascriptInterface
    public void setTitle(String params){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if(ttJsCallback!=null)
                ttJsCallback.onTitleConfigured(params);
            }
        });
    }

}
