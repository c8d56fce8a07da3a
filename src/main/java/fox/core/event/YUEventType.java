package fox.core.event;

/**
 * The events a page can listen to, by the name it registers.
 */
public enum YUEventType {
    /**
     * These strings are what pages register and are matched exactly. Renaming one stops pages that
     * listen under the old name.
     */
    NET_CHANGE("netChange"),
    BACK_BUTTON("backbutton"),
    PUSH_MESSAGE("pushMessage"),
    FOREG_ROUND("foreground"),
    BACK_GROUND("background"),
    LOCATION_CHANGE("locationDidChanged"),
    USER_CAPTURE_SCREEN("userCaptureScreen");

    private final String eventName;

    YUEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
