package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class GroupUtil {

    public static MHIGroupService getService(){
        return MHGroupService.getInstance();
    }

    /**
     * Every cached group.
     */
    public static Set<MHIGroup> getGroups() {
        return MHGroupService.getInstance().getGroups();
    }

    /**
     * The cached group with this id, or null; nothing is loaded or requested.
     */
    public static MHIGroup findGroup(String groupId) {
        return MHGroupFactory.getInstance().getCachedGroup(groupId);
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
            if (!("ppt".equals(group.getGroupType()))) {
                iterator.remove();
            }
        }
        Set<MHIGroup> groups = CollectionUtil.castSet(filtered);
        return groups;
    }

    /**
     * True when the group has a share id, i.e. it can be joined by that id; a null group gives
     * false.
     */
    public static boolean hasName(MHIGroup group) {
        return group != null && !StringUtil.isEmpty(group.getShareId());
    }

    /**
     * Purges the given ids from the factory cache instead of reloading them.
     */
    public static void refreshGroups(Collection<String> groupIds){
        MHGroupFactory.getInstance().purgeGroups(groupIds);

    }
}
