package com.telvilix.mhsdk.im;

/**
 * Static access to the instant messaging service.
 */
public class ImUtil {

    /**
     * Always the single ImService instance, built on the first call.
     */
    public static IMHImService getService() {
        return ImService.getInstance();
    }
}
