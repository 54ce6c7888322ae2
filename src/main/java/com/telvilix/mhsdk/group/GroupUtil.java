package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class GroupUtil {

    public static MHIGroupService getGroupService(){
        return MHGroupService.getInstance();
    }

    //指定了本地数据库里面，meeting group的table name为TBL_GROUP.
    public static String getTableName() {
        return "TBL_GROUP";
    }

    public static String getGroupIdColumn() {
        return DbColumn4MHGroup.idColumn.getName();
    }


    /**
     * The warning is only logged when the group is not cached; loadGroup is called either way.
     */
    public static MHIGroup getGroupOrWait(String groupId) {
        if (MHGroupFactory.getInstance().getCachedGroup(groupId) == null) {
            MxLog.warn(groupId, "syncWait default 1000");
        }
        return MHGroupService.getInstance().loadGroup(groupId);
    }

    /**
     * 从service中等待指定时间获取群
     * @param groupId 要获取的群id
     * @param timeout 等待超时
     * @return 获取到的group信息
     */
    public static MHIGroup getGroupWithTimeout(String groupId, long timeout){
        return MHGroupService.getInstance().loadGroupWithWait(groupId, timeout);
    }

    public static Set<MHIGroup> getPptGroups() {
        // With every filter left null this takes all groups; the loop then keeps only groups of
        // type "ppt".
        Set<MHGroup> filtered = MHGroupFactory.getInstance().filterGroups(null, null, null, null, null);
        Iterator<MHGroup> iterator = filtered.iterator();
        while (iterator.hasNext()) {
            MHGroup group = iterator.next();
            if (!("ppt".equals(group.getType()))) {
                iterator.remove();
            }
        }
        Set<MHIGroup> groups = CollectionUtil.castSet(filtered);
        return groups;
    }

    /**
     * Despite the name, this checks for a non-empty avatar URL, not a name; a null group gives
     * false.
     */
    public static boolean hasName(MHIGroup group) {
        return group != null && !StringUtil.isEmpty(group.getAvatarUrl());
    }

    /**
     * Purges the given ids from the factory cache instead of reloading them.
     */
    public static void refreshGroups(Collection<String> groupIds){
        MHGroupFactory.getInstance().purgeGroups(groupIds);

    }
}
