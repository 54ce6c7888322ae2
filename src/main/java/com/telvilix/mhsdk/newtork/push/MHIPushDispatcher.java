package com.telvilix.mhsdk.newtork.push;

/**
 * Where push message handlers are added, by exact name or by name prefix.
 */
public interface MHIPushDispatcher {
    void addHandler(String eventName, MHIPushMessageHandler handler);

    void addHandler(IMHPushService.P2PMessage request, MHIPushMessageHandler handler);

    void removeHandler(String eventName, MHIPushMessageHandler handler);

    /**
     * The handler gets every message whose name begins with the prefix.
     */
    void addPrefixHandler(String eventNamePrefix, MHIPushMessageHandler handler);
}
