/*
 * Holds one push message in the shape that is serialized to JSON for the JavaScript push event
 * callback.
 */
package com.obnozo.jpush.bean;

import com.google.gson.JsonObject;

public class MessageObject {

    public String body; //推送源内容

    public String messageId;
    public String title;
    public JsonObject messageData;
    public String messageType;

    public String subtitle;

}
