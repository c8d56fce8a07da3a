package fox.core.share.bean;

/**
 * What the page shares: a title, a text and a link, each optional.
 */
public class ShareBean {
    /**
     * Any field may be null; ShareTool treats a null text as empty.
     */
    private String title;
    private String text;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
