package com.telvilix.mhsdk.util;

/**
 * Generic one-shot callbacks.
 */
public class GenericCallback {

    /**
     * Gets one result through onResult.
     */
    public interface Callback1<T> extends SundryUtil.IGenericCallback1<T> {
    }
}
