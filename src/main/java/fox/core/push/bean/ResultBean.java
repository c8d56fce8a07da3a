package fox.core.push.bean;

import fox.core.util.GsonHelper;

/**
 * The answer of a push setting: whether it took, and a message; sent to the page as its JSON.
 */
public class ResultBean {
    public boolean result;
    public String msg;

    public ResultBean(boolean result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Gives both fields as JSON, e.g. {"result":true,"msg":"ok"}.
        return GsonHelper.toJsonString(this);
    }
}
