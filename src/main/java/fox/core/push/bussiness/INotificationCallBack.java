package fox.core.push.bussiness;

/**
 * The outcome of creating a local notification, with the code, message and data for the page.
 */
public interface INotificationCallBack {
    /**
     * Success and failure carry the same code, message and data triple.
     */
    void onSuccess(String code, String msg, String data);

    void onFaild(String code, String msg, String data);
}
