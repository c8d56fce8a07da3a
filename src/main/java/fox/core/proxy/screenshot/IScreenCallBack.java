package fox.core.proxy.screenshot;

/**
 * Receives the result of a page screenshot: an EventBus subscriber of ScreenShotBackEvent,
 * registered for the capture it asked for.
 */
public interface IScreenCallBack {
}
