/*
 * Formats a string resource with two values, a group-type label and a host-title label, chosen
 * from runtime flags and an optional group. TV builds check, in order, a business name, then
 * silent mode with theme text, then the education flag or the group. Other builds use the group,
 * plus a separate label when running as the app with a group that has no display name.
 */
package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.group.MHIGroup;

public class StringResourceUtil {
    private static StringResourceUtil instance;

    private StringResourceUtil() {
    }

    /**
     * Creates the single instance lazily; the lock makes concurrent first calls get the same
     * object.
     */
    public static synchronized StringResourceUtil getInstance() {
        if (instance == null) {
            instance = new StringResourceUtil();
        }
        return instance;
    }

    public String getString2(int id) {
        return getGroupString(id, null);
    }

    /**
     * The resource must take two %s arguments; TV builds choose the title with isHostTitleDevice
     * and other builds with isHostTitleFlavor.
     */
    public String getGroupString(int id, @Nullable MHIGroup groupInfo) {
        if (MHConstants.isTv() && !StringUtil.isEmpty(MHAppRuntimeInfo.getBusinessName())) {
            String groupType = groupInfo == null ? MHAppRuntimeInfo.getBusinessName() : (groupInfo.isAllowJoin() ? "课堂" : "会议");
            return String.format(MHAppRuntimeInfo.getApplication().getString(id), groupType, MHAppRuntimeInfo.isHostTitleDevice() ? "主持人" : "主席");
        }
        // Reached only when the business name is empty; the theme text replaces the group type,
        // and groupInfo is ignored.
        if (MHConstants.isTv() && MHAppRuntimeInfo.isSilent() && !StringUtil.isEmpty(MHUIResourcePreference.getInstance().themeTextDescript.get())) {
            return String.format(MHAppRuntimeInfo.getApplication().getString(id), MHUIResourcePreference.getInstance().themeTextDescript.get(), MHAppRuntimeInfo.isHostTitleDevice() ? "主持人" : "主席");
        }
        boolean isClassRoom;

        if (MHConstants.isTv()) {
            String groupType = groupInfo == null ? (MHAppRuntimeInfo.isEducationProject() ? "课堂" : "会议") : (groupInfo.isAllowJoin() ? "课堂" : "会议");
            return String.format(MHAppRuntimeInfo.getApplication().getString(id), groupType, MHAppRuntimeInfo.isHostTitleDevice() ? "主持人" : "主席");
        }

        if (groupInfo != null) {
            isClassRoom = groupInfo.isAllowJoin();
            if (MHConstants.isApp() && StringUtil.isEmpty(groupInfo.getDisplayName())) {
                return String.format(MHAppRuntimeInfo.getApplication().getString(id), "群聊", MHAppRuntimeInfo.isHostTitleFlavor() ? "主持人" : "主席");
            }
        } else {
            // Without a group, non-TV builds use the label that a group with isAllowJoin false
            // would get.
            isClassRoom = false;
        }

        return String.format(MHAppRuntimeInfo.getApplication().getString(id), isClassRoom ? "课堂" : "会议", MHAppRuntimeInfo.isHostTitleFlavor() ? "主持人" : "主席");
    }

    public void release() {
    }
}
