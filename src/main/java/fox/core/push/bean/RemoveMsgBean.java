package fox.core.push.bean;

import fox.core.util.GsonHelper;

/**
 * The answer of removing a notification, sent to the page as its JSON.
 */
public class RemoveMsgBean {
    public boolean result;

    public RemoveMsgBean(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Serialized by field name, e.g. {"result":true}.
        return GsonHelper.toJsonString(this);
    }
}
