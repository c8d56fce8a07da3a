package com.torlario.mobile.engine.boot;

/**
 * The outcome of one boot step: 0 done, 1 failed (the app closes), 3 start again, 4 stopped.
 */
public class Status {
    public static final int OK = 0;
    /**
     * Only 0 and 1 have constants here. The other codes listed above are plain ints.
     */
    public static final int FAIL = 1;

    private final int resultCode;

    public Status(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
