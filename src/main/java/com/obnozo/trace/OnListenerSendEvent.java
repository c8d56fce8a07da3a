package com.obnozo.trace;

/**
 * Whether the gateway accepted one event.
 */
interface OnListenerSendEvent {
    void onSuccess();

    void onFail();
}
