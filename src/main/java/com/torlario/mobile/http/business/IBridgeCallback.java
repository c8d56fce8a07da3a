package com.torlario.mobile.http.business;

import com.torlario.mobile.http.entity.HttpResultData;

/**
 * The outcome of one HTTP request, handed back on the main thread.
 */
public interface IBridgeCallback {
    void onSuccess(HttpResultData resultData);

    void onError(HttpResultData resultData);

    void onProgress();
}
