/*
 * Declares one callback, onFinish, which takes no arguments and returns nothing.
 */
package com.mivorio.dev86290.app251874;

public interface ScrollCallback {
    public abstract void onFinish();
}
