package fox.core.share.mobshare;

/**
 * The outcome of a share: the platform it went to and the action, or the error.
 */
public interface ShareActionListener {
    /**
     * ShareTool passes "system" as the platform and "0" as the action.
     */
    void onComplete(String platform, String action);

    void onError(String platform, String action, Throwable throwable);
}
