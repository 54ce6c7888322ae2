package com.telvilix.mhsdk.group;

/**
 * The cache of group objects, as seen by its watchers: they learn of groups added, removed and
 * cleared, and of every change of a cached group.
 */
public interface MHIGroupFactory extends MHWatch4GroupFactory.MHIGroupFactoryWatchable {
}
