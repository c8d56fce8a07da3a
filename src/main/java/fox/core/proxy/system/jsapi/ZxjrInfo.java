package fox.core.proxy.system.jsapi;

/**
 * What the page passes to the zxjr module: where the YHB page is, and who opens it.
 */
public class ZxjrInfo {
    /**
     * Getters only; any field never set stays null.
     */
    private String baseUrl;
    private String phone;
    private String channel;
    private String token;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }
}
