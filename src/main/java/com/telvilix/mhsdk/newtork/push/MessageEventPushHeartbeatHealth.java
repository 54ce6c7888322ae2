package com.telvilix.mhsdk.newtork.push;

/**
 * Posted on the SDK event bus when the push heartbeat turns healthy or unhealthy; the state is
 * read from IMHPushService.isHeartbeatHealthy.
 */
public class MessageEventPushHeartbeatHealth {
}
