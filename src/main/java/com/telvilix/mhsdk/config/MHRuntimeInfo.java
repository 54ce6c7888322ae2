package com.telvilix.mhsdk.config;

/**
 * Runtime facts the device management server asks for.
 */
public class MHRuntimeInfo {

    /**
     * The id of this software product (MHAppRuntimeInfo's product id), as DM knows it.
     */
    public static String getSoftId() {
        // Read on each call; nothing is cached here.
        return MHAppRuntimeInfo.getProductId();
    }
}
