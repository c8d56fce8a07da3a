/*
 * Shows a waiting screen while the request body held by OpenBank is posted to
 * MyOkhttpUtils.pageUrlQuery. It then reports the outcome to the listener held by OpenBank, and
 * either opens WebActivity with the returned page address or just closes. startTime, set in
 * initParams, lets the success path hold the screen until two seconds have passed in total, while
 * failures wait a flat two seconds. Delayed steps run as TimerTask objects on the single timer.
 * The static callResponse carries the code and message that are serialised with Gson for the
 * listener.
 */
package com.pridetra.openbank.h5sdk;

import openbank.sdk.core.base.BaseActivity;

import android.content.Intent;

import com.google.gson.Gson;
import com.pridetra.openbank.h5sdk.myInterface.OnContentListener;
import com.pridetra.openbank.h5sdk.network.CommCallResponse;
import com.pridetra.openbank.h5sdk.network.MyOkhttpUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Package com.pridetra.openbank.h5sdk
 * @Description: 展示LoadingActivity页面
 */
public class LoadingActivity extends BaseActivity {
    //创建timer对象，定时关闭界面
    public final Timer timer = new Timer();
    //请求数据间隔小于2秒，定时2秒后返回到H5页面，否则立即返回到H5页面
    public long startTime;
    /**
     * Copied from OpenBank in initData; each result path reads it through getListener and skips
     * the call when it is null.
     */
    public OnContentListener listener;
    /**
     * Static, so the value set by the last request is shared by every instance; only code and
     * message are stored here, and the page address goes to WebActivity as an intent extra
     * instead.
     */
    public static CommCallResponse<Object> callResponse;
    /**
     * Static accessors that let the anonymous callback and TimerTask classes reach instance
     * fields.
     */
    public static OnContentListener getListener(LoadingActivity loadingActivity) {
        return loadingActivity.listener;
    }
    public static CommCallResponse setCallResponse(CommCallResponse response) {
        LoadingActivity.callResponse = response;
        return response;
    }
    public static long getStartTime(LoadingActivity loadingActivity) {
        return loadingActivity.startTime;
    }
    public static CommCallResponse getCallResponse() {
        return callResponse;
    }

    /**
     * 获取资源文件布局
     */
    @Override
    public Object getLayoutId() {
        return R.layout.activity_loading;
    }

    /**
     * 组件处理事件
     */
    @Override
    public void initData() {
        listener = OpenBank.getOnContentListener();
        //网络请求处理
        if (OpenBank.getBody() != null) {
            try {
                String url = MyOkhttpUtils.pageUrlQuery;
                // The callback methods may run after initData returns; ok and notOk each end by
                // finishing this screen, either at once or from a timer task.
                MyOkhttpUtils.postRequestJson(url, OpenBank.getBody(), new MyOkhttpUtils.OnRequestNetWorkListener() {
                    @Override
                    public void ok(final CommCallResponse callResponse) {
                        // Elapsed milliseconds since startTime. For example, a reply 500 ms after
                        // start gives 500 and a 1500 ms delay below, so the screen stays up for
                        // two seconds in total; exactly 2000 takes the delayed branch with a zero
                        // delay.
                        long currentTime=System.currentTimeMillis()-getStartTime(LoadingActivity.this);
                        // Only the code and message are copied into the shared response; the data
                        // is used below as the page address.
                        LoadingActivity.setCallResponse(new CommCallResponse(callResponse.getCode(),callResponse.getMessage()));
                        final Intent intent = new Intent(LoadingActivity.this, WebActivity.class);
                        // The data's string form becomes the URL extra, keyed by the R.string.url
                        // resource, that WebActivity loads.
                        intent.putExtra(getResources().getString(R.string.url), callResponse.getData().toString());
                        if (currentTime > 2000) {
                            if (getListener(LoadingActivity.this) != null) {
                                getListener(LoadingActivity.this).onResult(true, new Gson().toJson(LoadingActivity.getCallResponse()));
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            // Timer tasks run on the timer's own thread, so the listener call and
                            // startActivity happen off the main thread here.
                            schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (getListener(LoadingActivity.this) != null) {
                                        getListener(LoadingActivity.this).onResult(true, new Gson().toJson(LoadingActivity.getCallResponse()));
                                    }
                                    //请求成功
                                    startActivity(intent);
                                    // Cancelling from inside the task ends the timer thread once
                                    // this task returns; later schedule calls then run their task
                                    // at once.
                                    timer.cancel();
                                    finish();
                                }
                            }, 2000 - currentTime);
                        }
                    }

                    @Override
                    public void notOk(String code, String message) {
                        //请求失败
                        LoadingActivity.setCallResponse(new CommCallResponse(code,message));
                        // Failures wait a flat two seconds whatever the elapsed time, and finish
                        // without opening WebActivity.
                        schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (getListener(LoadingActivity.this) != null) {
                                    getListener(LoadingActivity.this).onResult(false, new Gson().toJson(LoadingActivity.getCallResponse()));
                                }
                                finish();
                                timer.cancel();
                            }
                        }, 2000);
                    }
                });
            } catch (Exception e) {
                // Reached when postRequestJson throws; the exception message becomes the error
                // message, reported after the same two-second wait.
                callResponse=new CommCallResponse<>(CommCallResponse.ERRORCODE,e.getMessage());
                schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getListener(LoadingActivity.this) != null) {
                            getListener(LoadingActivity.this).onResult(false, new Gson().toJson(LoadingActivity.getCallResponse()));
                        }
                        finish();
                        timer.cancel();
                    }
                }, 2000);
            }
        } else {
            // With no body nothing is sent, the listener gets a plain text message rather than
            // JSON, and the screen closes at once.
            if (listener != null) {
                listener.onResult(false, "回调为空");
            }
            finish();
        }
    }

    /**
     * 定时执行任务；界面已关闭、定时器已关闭时立即执行
     */
    public void schedule(TimerTask task, long delay) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, for example
        // after onStop or onDestroy. The task then runs synchronously on the calling thread, so
        // the result is still reported.
        try {
            timer.schedule(task, delay);
        } catch (IllegalStateException e) {
            task.run();
        }
    }

    @Override
    public void initParams() {
        // Start point of the two-second minimum measured in the ok callback.
        startTime=System.currentTimeMillis();
    }

    /**
     * 初始化操作
     */
    @Override
    public void initView() {

    }

    @Override
    public void onStop() {
        super.onStop();
        //界面关闭时关闭定时器任务，切到后台时任务照常执行
        if (isFinishing()) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Any task still waiting is discarded by the cancel below, so its listener call and finish
        // never happen.
        super.onDestroy();
        //关闭定时器任务
        timer.cancel();
    }
}
