/*
 * Marker interface with no members, implemented by ProjectManagerService.
 */
package com.telvilix.mhsdk.projectManager;

public interface MHIProjectManagerService {
}
