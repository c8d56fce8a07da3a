package com.core.customer.service;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.UdeskSDKManager;

import java.util.Map;

/**
 * Opens the Udesk customer-service chat for the signed-in customer.
 */
public class CustomerManage {

    /**
     * Keys the SDK to the service (domain, app key, app id), lets it push offline replies to this
     * device, and opens the chat with the customer's identity (userInfo) and work-order fields.
     */
    public static void initService(Context context, String sdkToken, String customerToken, String type, String domain,
                                   String appId, String appKey, Map<String, String> userInfo, Map<String, String> fields) {
        UdeskSDKManager manager = UdeskSDKManager.getInstance();
        // The service is keyed first, so the device registration and the chat below are set up for
        // it.
        manager.initApiKey(context, domain, appKey, appId);
        manager.setRegisterId(context, JPushInterface.getRegistrationID(context));
        // userInfo identifies the customer, and fields fill the work order.
        manager.entryChat(context, sdkToken, userInfo, fields);
    }
}
