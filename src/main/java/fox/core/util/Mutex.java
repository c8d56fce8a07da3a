package fox.core.util;

/**
 * A flag held by one caller at a time: obtain() takes it when it is free, release() frees it.
 */
public class Mutex {
    private boolean held;

    /**
     * Never waits: it returns false while the flag is held. release does not check who holds it.
     */
    public synchronized boolean obtain() {
        if (held) {
            return false;
        }
        held = true;
        return true;
    }

    public synchronized void release() {
        held = false;
    }
}
