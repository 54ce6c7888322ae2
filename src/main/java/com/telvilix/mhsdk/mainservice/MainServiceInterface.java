package com.telvilix.mhsdk.mainservice;

/**
 * The main account of this device, as a deputy sees it.
 */
public interface MainServiceInterface {
    /**
     * Whether the main account is in the conference.
     */
    boolean isOnline(String confId);
}
