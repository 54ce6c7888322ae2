package com.telvilix.mhsdk.conf;

/**
 * Posted on the SDK event bus when a conference call waits for sip registration, so that the sip
 * account registers again; the call is placed once registration succeeds.
 */
public class EventConfRefreshSip {
}
