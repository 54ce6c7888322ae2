/*
 * Empty public class in the projectManager package, with no members.
 */
package com.telvilix.mhsdk.projectManager;

public class ProjectManagerUtil {
}
