package com.telvilix.mhsdk.group;

/**
 * The derived group sets (favourite, real-name and saved), as seen by their watchers.
 */
public interface MHIGroupManager extends MHWatch4GroupManager.MHIGroupManagerWatchable {
}
