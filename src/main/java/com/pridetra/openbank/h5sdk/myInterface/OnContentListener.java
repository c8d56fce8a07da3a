/*
 * Reports a true or false outcome together with a message.
 */
package com.pridetra.openbank.h5sdk.myInterface;

public interface OnContentListener {
    void onResult(boolean isTrue, String message);
}
