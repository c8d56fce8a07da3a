/*
 * Keeps together the parts of one location watch: setters fill in its watch id, callback id,
 * callback, client and client option, and getters hand back the callback id, client and listener.
 * Nothing here starts, stops or configures the client, so code holding this object has to drive
 * the client itself.
 */
package com.gaode.plugin_location;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import fox.core.ICallback;

/**
 * One location watch of the page: its watch id, the callback id it answers under, and the client
 * that runs it.
 */
public class MyLocationManager {
    private String watchId;
    private String callbackId;
    private ICallback callback;
    /**
     * Null until setLocationClient is called, so getLocationClient can return null for a watch
     * that was never given a client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption aMapLocationClientOption;
    private AMapLocationListener locationListener;

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }

    public void setLocationClient(AMapLocationClient locationClient) {
        this.locationClient = locationClient;
    }

    public void setaMapLocationClientOption(AMapLocationClientOption aMapLocationClientOption) {
        this.aMapLocationClientOption = aMapLocationClientOption;
    }

    public AMapLocationListener getLocationListener() {
        return locationListener;
    }
}
