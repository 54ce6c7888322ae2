package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.watch.IMHWatchable;

/**
 * The cache of sessions, as its watchers see it (see MHWatch4SessionFactory).
 */
public interface MHISessionFactory extends IMHWatchable {
}
