/*
 * Receives a bridge call's success or error payload; both have the same type.
 */
package com.zalvobex.jolimark_inkjct.activity.js.ble;

public interface BleCallback<T> {

    void onSuccess(T result);

    void onError(T reason);
}
