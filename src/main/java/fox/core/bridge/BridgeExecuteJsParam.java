package fox.core.bridge;

/**
 * What a native call answers: code, message and the payload text.
 */
public class BridgeExecuteJsParam {
    private final String code;
    private final String msg;
    private final String data;

    /**
     * All three values are stored as given; a null stays null.
     */
    public BridgeExecuteJsParam(String code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
