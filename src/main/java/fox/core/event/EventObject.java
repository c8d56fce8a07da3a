/*
 * Holds one page listener's registration: the event name it listens for, the callback id that keys
 * it in YUEventBus, extra JSON data, and the callback the bus hands to the handler.
 */
package fox.core.event;

import org.json.JSONObject;

import fox.core.ICallback;

/**
 * A page listener of one event: its name, the page callback id it answers, and data it carries.
 */
public class EventObject {
    private String eventName;
    private String callbackid;
    private String isGlobel;
    private JSONObject data;
    /**
     * Marked transient so Java serialization of the object leaves the callback out;
     * YUEventBus.postEvent passes exactly this reference to the handler.
     */
    private transient ICallback callback;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCallbackid() {
        return callbackid;
    }

    public void setCallbackid(String callbackid) {
        this.callbackid = callbackid;
    }

    public String getIsGlobel() {
        return isGlobel;
    }

    public void setIsGlobel(String isGlobel) {
        this.isGlobel = isGlobel;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public ICallback getCallback() {
        return callback;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }
}
