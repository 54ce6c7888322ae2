/*
 * Keeps groups and their members in database tables and mirrors in-memory changes back into them.
 * Three watchers on the group factory turn group additions, group field events and cached member
 * add, remove and update events into saveGroup, saveMember and deleteMember calls. The load
 * methods go the other way: they read rows and rebuild cached objects through the factory and the
 * group. Both paths share the loadingGroups and addingMembers sets, which keep an object being
 * filled from a cursor from being written straight back. Members are split between an active table
 * and a pending table chosen by tableName, and a member whose state changes has its row moved
 * between them.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

class MHGroupPersistence extends MHPersistence {

    private static final DbColumn4MHGroup  groupColumn      = new DbColumn4MHGroup("TBL_GROUP");
    private static final DbColumn4MemberInfo memberColumn     = new DbColumn4MemberInfo("TBL_GROUP_MEMBER");
    /**
     * Pending rows carry only the group id, the uid and the shared common columns, so
     * buildMemberValues writes no alias, remark or muted value for a pending member.
     */
    private static final DbColumn4MemberInfo pendingMemberColumn = new DbColumn4MemberInfo("TBL_GROUP_MEMBER_PENDING"){
        @Override
        /*package*/ List<Column<?, MemberInfo>> getColumns(){
            List<Column<?, MemberInfo>> list = new LinkedList<>();
            list.add(groupIdColumn); // id
            list.add(uidColumn); // uid
            list.addAll(commonColumns);
            return list;
        }
    };

    /**
     * Appends to the group id column's definition a foreign key to the id column of TBL_GROUP, so
     * each member row points at its group; both member tables use it.
     */
    private static final Column.ColumnHook groupJoinHook = new Column.ColumnHook(DbColumn4MemberInfo.groupIdColumn) {
        @Override
        public String apply(String str) {
            return str + DbUtil.foreignKey("TBL_GROUP", DbColumn4MHGroup.idColumn.getName());
        }
    };

    /**
     * Appends to the uid column's definition a foreign key into the contact table named by
     * ContactUtil, linking each member row to a contact.
     */
    private static final Column.ColumnHook contactJoinHook = new Column.ColumnHook(DbColumn4MemberInfo.uidColumn) {
        @Override
        public String apply(String str) {
            return str
                    + DbUtil.foreignKey(ContactUtil.getContactTableName(), ContactUtil.getContactDbColumn());
        }
    };

    /**
     * Writes every group the factory adds; removing a group triggers no database step here.
     */
    private final MHWatch4GroupFactory.GroupFactoryWatcher factoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupAdded(@NotNull MHIGroupFactory iGroupFactory, @NotNull MHWatch4GroupFactory.CachedGroups.Added added) {
            MHGroupPersistence.this.saveGroup((MHGroup) added.item);
        }

        @Override
        public void onGroupRemoved(@NotNull MHIGroupFactory iGroupFactory, @NotNull MHWatch4GroupFactory.CachedGroups.Removed removed) {
        }
    };

    /**
     * Saves the whole group whenever the event touches a column that groupColumn stores, and
     * returns true for every event.
     */
    private final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(@NotNull MHIGroup group, @NotNull WatchEvent event) {
            if (MHGroupPersistence.groupColumn.affectsEvent(event))
                MHGroupPersistence.this.saveGroup((MHGroup) group);
            return true;
        }
    };

    /**
     * Mirrors member-cache changes into the member tables and keeps the group's member count equal
     * to its number of active members.
     */
    private final MHWatch4Group.GroupWatcher memberWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onCachedMemberAdded(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Added added) {
            if (!MHGroupPersistence.this.addingMembers.contains(added.item)) {// 即不是从数据库所读取的成员才会被保存
                MemberInfo member = added.mapValue;
                MHGroupPersistence.this.saveMember((MHGroup) group, member);
                // Only active members raise the count; a pending member is stored but not counted.
                if (member.isActive()) {
                    ((MHGroup) group).increaseMemberCount(1);
                }
            }
        }

        @Override
        public void onCachedMemberRemoved(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Removed removed) {
            MHIContact contact = removed.item;

            final MemberInfo memberInfo = removed.mapValue;
            // The row is deleted from whichever table matches the removed member's pending state.
            MHGroupPersistence.this.deleteMember((MHGroup) group, memberInfo.isPending(), contact);

            if (memberInfo.isActive()) {
                ((MHGroup) group).increaseMemberCount(-1);
            }
            //remove投票中的成员

            MxLog.debug("--->>GroupMemberDel member is "+contact.getId());

            // Each poll of the group that lists the removed contact has that id taken out and is
            // saved again, so polls no longer name a former member.
            List<GroupPoll> groupPolls = GroupPoll.fromGroup(group);
            for (GroupPoll poll : groupPolls){
                MxLog.debug("--->>GroupMemberDel poll is "+poll.getId());

                List<Long> members = poll.getMemberIds();
                MxLog.debug("--->>GroupMemberDel poll members is " +members);
                if (members.contains(contact.getId())){
                    for (Long item:poll.getMemberIds()){
                        if (item == contact.getId()){
                            members.remove(contact.getId());
                        }
                    }
                    MxLog.debug("--->>GroupMemberDel poll  new members is " +members);
                    poll.setMemberIds(members);
                    poll.save();
                }
            }
        }

        @Override
        public void onCachedMemberUpdated(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Updated updated) {
            MemberInfo old = updated.oldValue;
            MemberInfo member = updated.newValue;
            // Only members that end up active or pending are saved. Because tableName depends on
            // the pending state, a switch between the two states also deletes the row from the old
            // table. Example: old pending and new active writes to TBL_GROUP_MEMBER, deletes from
            // TBL_GROUP_MEMBER_PENDING, and the check below adds 1 to the count.
            if (member.isActive() || member.isPending()) {
                MHGroupPersistence.this.saveMember((MHGroup) group, member);
                if ((old.isActive() && member.isPending()) || (old.isPending() && member.isActive())) {
                    MHGroupPersistence.this.deleteMember((MHGroup) group, old.isPending(), member.contact);
                }
            }

            // The count changes only on a move into or out of the active state; active to active
            // leaves it alone.
            if (old.isActive() && !member.isActive()) {
                ((MHGroup) group).increaseMemberCount(-1);
            }
            if (!old.isActive() && member.isActive()) {
                ((MHGroup) group).increaseMemberCount(1);
            }
        }
    };


    /**
     * Building the instance also hooks it onto the factory's watchers.
     */
    static MHGroupPersistence create(MHGroupFactory groupFactory){
        return new MHGroupPersistence(groupFactory);
    }

    private final MHGroupFactory groupFactory;

    /**
     * Groups being filled from a cursor; saveGroup ignores them.
     */
    private final HashSet<MHGroup> loadingGroups = new HashSet<>();  // 避免重入
    /**
     * Contacts being added from a member row; onCachedMemberAdded does not save them back.
     */
    private final HashSet<MHIContact> addingMembers = new HashSet<>(); // 避免重入

    /**
     * Set by ensureMemberColumns and by an upgrade from version 1; migratePendingMembers moves
     * rows only while it is true.
     */
    private boolean migrating = false;

    private MHGroupPersistence(MHGroupFactory groupFactory){
        // Store name "group" at version 2; onUpgrade handles databases still at version 1.
        super("group", 2);
        this.groupFactory = groupFactory;

        // All three watchers go on the same factory in POSTING mode, so each cached change is
        // followed by its database write.
        groupFactory.addWatcher(this.factoryWatcher, MHThreadModeEnum.POSTING, 0);
        groupFactory.addWatcher(this.groupWatcher, MHThreadModeEnum.POSTING, 0);
        groupFactory.addWatcher(this.memberWatcher, MHThreadModeEnum.POSTING, 0);
    }

    /**
     * A null or empty id returns null without querying; otherwise queryGroup looks the group up by
     * id.
     */
    MHGroup loadGroup(String groupId){
        if (StringUtil.isEmpty(groupId)){
            MxLog.warn("invalid id, return null", groupId);
            return null;
        }
        return queryGroup(groupId, null);
    }

    /**
     * Same as loadGroup, but matches the chat id column.
     */
    MHGroup loadGroupByChatId(String chatId){
        if (StringUtil.isEmpty(chatId)) {
            MxLog.warn("invalid id, return null", chatId);
            return null;
        }
        return queryGroup(null, chatId);
    }

    /**
     * If the factory already caches the group, it is returned with its fields untouched. Otherwise
     * the factory creates the group and it is filled from the cursor's current row.
     */
    private MHGroup groupFromCursor(final Cursor cursor) {
        if (cursor == null){
            MxLog.warn("invalid cursor, return null");
            return null;
        }

        String groupId = DbColumn4MHGroup.idColumn.getValue(cursor, null);

        // 表示已存在的话， 直接返回缓存的对象
        MHGroup group = groupFactory.getCachedGroup(groupId);
        if (group != null)
            return group;

        group = groupFactory.createGroup(groupId, new SundryUtil.IGenericCallback1<MHGroup>(){
            @Override
            public void onResult(MHGroup group) {
                // The group is marked as loading before its fields are set, so group events raised
                // while reading the cursor do not call saveGroup; the mark is dropped once
                // createGroup returns.
                loadingGroups.add(group);
                MHGroupPersistence.groupColumn.readFromCursor(cursor, group);

                // cursor 上会多出一个 COUNT_DB_MEMBERS 列
                group.setTotalMemberCount( DbUtil.getInt(cursor, "COUNT_DB_MEMBERS", -1));
            }
        });
        loadingGroups.remove(group);
        return group;
    }


    /**
     * Turns one member row into a contact and registers it on the group. Returns null when the row
     * belongs to another group or the contact is unknown. If the contact is already a member,
     * nothing is read: the result is null when createIfNotExist is true and the contact otherwise.
     * So readMembers skips known members, while loadMembers still lists them.
     */
    private MHIContact memberFromCursor(final @NonNull MHGroup group,
                                        final boolean pending,
                                        final Cursor cursor,
                                        final boolean createIfNotExist){
        if (cursor == null){
            MxLog.warn("invalid cursor, return null");
            return null;
        }

        String groupId = DbColumn4MemberInfo.groupIdColumn.getValue(cursor, null);
        if (!StringUtil.isEqual(group.getId(), groupId)){
            MxLog.error("internal error");
            return null;
        }

        final long memberId = DbColumn4MemberInfo.uidColumn.getValue(cursor, null);
        MHIContact contact =  ContactUtil.getContactByPair(memberId, 0);
        if (contact == null)
            return null;

        final MemberInfo member = group.getMemberInfo(contact);
        if (member != null) {
            return createIfNotExist? null : contact;
        }

        // While the contact is in addingMembers, the member-added event raised by refreshMember or
        // updateMember is not saved back to the table it came from.
        addingMembers.add(contact);

        final String alias = DbColumn4MemberInfo.aliasColumn.getValue(cursor, null);
        final String remark = DbColumn4MemberInfo.remarkColumn.getValue(cursor, null);
        final boolean muted = DbColumn4MemberInfo.mutedColumn.getValue(cursor, null);

        // Pending members are only refreshed; alias, remark and muted are applied to active
        // members alone.
        if (pending){
            group.refreshMember(contact);
        }
        else{
            group.updateMember(contact, alias, remark, muted);
        }

        addingMembers.remove(contact);

        return contact;
    }


    /**
     * Exactly one key is used, the group id taking precedence; with both null it throws. Only the
     * first matching row becomes a group, and the cursor is closed on every path.
     */
    private MHGroup queryGroup(String groupId, String chatId){
        Column.WhereCondition whereCondition ;
        if (groupId != null){
            whereCondition = Column.where("TBL_GROUP", DbColumn4MHGroup.idColumn, groupId);
        }
        else if (chatId != null){
            whereCondition = Column.where("TBL_GROUP", DbColumn4MHGroup.chatidColumn, chatId);
        }
        else {
            throw new AssertionError("internal error");
        }

        Cursor cursor = null;
        try{
            cursor = this.query(joinClause(), countProjection(), whereCondition, "TBL_GROUP" + "." + DbColumn4MHGroup.idColumn, null, null, null);
            if (cursor == null){
                MxLog.warn("invalid cursor, return null", groupId, chatId);
                return null;
            }

            if (!cursor.moveToNext())
                return null;

            return groupFromCursor(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Splits the ids into batches of 32 for loadGroupBatch and merges the results. Example: 70 ids
     * give batches of 32, 32 and 6. An empty collection returns an empty set without any query.
     */
    Set<MHGroup> loadGroups(Collection<String> ids){
        Set<MHGroup> groups = new HashSet<>();
        Set<String> idsSublist = new HashSet<>();
        Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            idsSublist.add(id);
            if (idsSublist.size() == 32) {
                groups.addAll(loadGroupBatch(idsSublist));
                idsSublist.clear();
            }
        }

        if (!idsSublist.isEmpty()) {
            groups.addAll(loadGroupBatch(idsSublist));
            idsSublist.clear();
        }

        return groups;
    }


    private Set<MHGroup> loadGroupBatch(@NonNull Collection<String> ids){
        // Callers must keep each batch at 32 ids or fewer, as loadGroups does.
        Assert.assertTrue(ids.size() <= 32);

        Column.WhereCondition whereCondition = Column.where("TBL_GROUP", DbColumn4MHGroup.idColumn, ids);
        Cursor cursor = null;
        Set<MHGroup> groups = new HashSet<>();

        try{
            cursor = query(joinClause(), countProjection(), whereCondition, "TBL_GROUP" + "." + DbColumn4MHGroup.idColumn, null, null, null);
            if (cursor == null)
                return groups;

            // 刷新成员列表之前, 把相应的联系人先查询下
            if (cursor.getCount() > 9){
                // With more than 9 rows, the owner id of every row is collected and fetched in one
                // getContactsByIds call. The cursor is then put back before the first row so the
                // loop below still sees every row.
                List<Long> memberIds = new LinkedList<>();
                while (cursor.moveToNext()){
                    memberIds.add(DbColumn4MHGroup.ownerColumn.getValue(cursor, null));
                }
                cursor.moveToPosition(-1);// 回到起点

                // 刷一遍
                MHCore.getInstance().getContactService().getContactsByIds(memberIds, 0);
            }

            while (cursor.moveToNext()) {
                MHGroup group = groupFromCursor(cursor);
                // A row that yields no group is logged and skipped, so it does not drop the rest
                // of the batch.
                if ( group == null){
                    MxLog.warn("invalid group");
                    continue;
                }
                groups.add(group);
            }
        }finally {
            if (cursor != null) cursor.close();
        }

        return groups;
    }


    /**
     * For a non-null flag, adds "<column>=1" or "<column>=0", joined to earlier terms by AND or
     * OR; a null flag leaves the clause unchanged.
     */
    private void appendFlagCondition(boolean enableAnd, StringBuilder stringBuilder, Column groupColumn, Boolean match){
        if (match == null)
            return;

        if (stringBuilder.length() != 0)
            stringBuilder.append(enableAnd? " AND " : " OR ");
        stringBuilder.append(groupColumn.getName()).append("=").append(match? 1 : 0);
    }


    /**
     * Builds a raw WHERE clause from the non-null arguments in a fixed order, joining all terms
     * with AND when enableAnd is true and with OR otherwise. Example: enableAnd true, saved true,
     * dismissed false and the rest null give "<saved>=1 AND <dismissed>=0". forcePublic and
     * forcePublicCondition both test the system group column; the condition text is appended as
     * given after the column name. With every argument null, it throws.
     */
    Set<MHGroup> queryGroupsByFlags(boolean enableAnd,
                                    @Nullable Boolean saved,
                                    @Nullable Boolean realname,
                                    @Nullable Boolean dismissed,
                                    @Nullable Boolean hasChat,
                                    @Nullable Boolean forcePublic,
                                    @Nullable String forcePublicCondition){

        StringBuilder stringBuilder  = new StringBuilder();
        appendFlagCondition(enableAnd, stringBuilder, DbColumn4MHGroup.savedColumn, saved);
        appendFlagCondition(enableAnd, stringBuilder, DbColumn4MHGroup.realnameColumn, realname);
        appendFlagCondition(enableAnd, stringBuilder, DbColumn4MHGroup.dismissedColumn, dismissed);
        appendFlagCondition(enableAnd, stringBuilder, DbColumn4MHGroup.systemGroupColumn, forcePublic);

        // hasChat true keeps groups whose openid is neither NULL nor empty; false keeps groups
        // where it is NULL or empty.
        if (hasChat != null){
            if (stringBuilder.length() != 0)
                stringBuilder.append(enableAnd? " AND " : " OR ");
            if (hasChat){
                stringBuilder.append(" NOT");
            }
            stringBuilder.append(" (")
                    .append(DbColumn4MHGroup.openidColumn.getName()).append(" IS NULL or ")
                    .append(DbColumn4MHGroup.openidColumn.getName()).append("=\"\"")
                    .append(")");
        }

        if (forcePublicCondition != null){
            if (stringBuilder.length() != 0)
                stringBuilder.append(enableAnd? " AND " : " OR ");
            stringBuilder.append(DbColumn4MHGroup.systemGroupColumn.getName()).append(" ").append(forcePublicCondition);
        }

        if (stringBuilder.length() == 0){
            throw new UnsupportedOperationException("internal error");
        }


        String whereClause = stringBuilder.toString();

        Cursor cursor = null;
        Set<MHGroup> groups = new HashSet<>();

        try{
            cursor = this.query(joinClause(), countProjection(), whereClause, null, "TBL_GROUP" + "." + DbColumn4MHGroup.idColumn, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                MHGroup group = groupFromCursor(cursor);
                if ( group == null){
                    MxLog.warn("invalid group");
                    continue;
                }
                groups.add(group);
            }
        }finally {
            if (cursor != null) cursor.close();
        }

        return groups;
    }


    /**
     * Reads a cached group's members in two passes. The first takes rows whose uid is in
     * watchedMemberIds, with no limit; the second takes up to memberLimit other rows. An uncached
     * group gives an empty list, and a memberLimit of 0 or less skips the second pass. Progress is
     * reported every 200 contacts in each pass.
     */
    @NonNull
    List<MHIContact> loadMembers(final String groupId,
                                 final boolean pending,
                                 Collection<Long> watchedMemberIds,
                                 int memberLimit){

        if (StringUtil.isEmpty(groupId))
            throw new UnsupportedOperationException("empty groupid");


        List<MHIContact> members = new ArrayList<>();
        MHGroup group = groupFactory.getCachedGroup(groupId);
        if (group == null)
            return members;

        if (watchedMemberIds == null)
            watchedMemberIds = new ArrayList<>();
        Cursor watchedCursor = null;
        if (watchedMemberIds.size() > 0)
            watchedCursor = queryMembers(groupId, pending, Column.where(DbColumn4MemberInfo.uidColumn, watchedMemberIds), null);

        Cursor restCursor = null;
        if (memberLimit > 0){
            if (watchedMemberIds.size() > 0)
                restCursor = queryMembers(groupId, pending, Column.whereNotIn(DbColumn4MemberInfo.uidColumn, watchedMemberIds), memberLimit);
            else
                restCursor = queryMembers(groupId, pending, null, memberLimit);
        }

        int count = 0;
        int alreadyRead = 0;


        try{
            while (watchedCursor != null && watchedCursor.moveToNext()){
                MHIContact c = memberFromCursor(group, pending, watchedCursor, false);
                if (c != null){
                    members.add(c);

                    // 这个查询可能会比较久
                    alreadyRead++;
                    if (alreadyRead % 200 == 0) {
                        LoaderUtil.reportProgress(MHGroupPersistence.this, alreadyRead, watchedCursor.getCount());
                    }
                }
            }

            // 不够的话， 再补充部分
            for (; memberLimit >= 1 && restCursor != null && restCursor.moveToNext(); memberLimit--){
                MHIContact c = memberFromCursor(group, pending, restCursor, false);
                if (c != null){
                    members.add(c);
                    count++;
                    if (count % 200 == 0) {
                        LoaderUtil.reportProgress(MHGroupPersistence.this, count, restCursor.getCount());
                    }
                }
            }
        }finally {
            if (watchedCursor != null) watchedCursor.close();
            if (restCursor != null) restCursor.close();
        }

        // 做一次校验
        List<Long> restIds = SundryUtil.toLongList(ContactUtil.getContactIds(members));
        // Watched ids that produced no contact are checked against the group, and any still
        // lacking member info are removed from it. Example: with watched ids 5 and 7 and only 5
        // read back, 7 is looked up and removed if the group holds no info for it.
        List<Long> watchedMembers4Check = new ArrayList<>(watchedMemberIds);
        watchedMembers4Check.removeAll(restIds);
        for (Long id : watchedMembers4Check){
            MHIContact contact = ContactUtil.getContactById(id);
            if (group.getMemberInfo(contact) == null)
                group.removeMember(contact);
        }
        return  members;
    }


    /**
     * Returns an open member cursor that callers page through with readMembers; this method never
     * closes it.
     */
    Cursor queryMemberCursor(@NonNull final MHGroup group,
                             final boolean pending,
                             Collection<Long> excludedMemberIds,
                             Integer memberLimit){
        return queryMembers(group.getId(), pending, Column.whereNotIn(DbColumn4MemberInfo.uidColumn, excludedMemberIds), memberLimit);
    }


    /**
     * Counts this group's rows in the active or pending table; -1 is the fallback passed to
     * queryInt.
     */
    int countMembers(final MHGroup group, final boolean pending){
        Column.WhereCondition where = Column.where(DbColumn4MemberInfo.groupIdColumn, group.getId());
        return queryInt(tableName(pending), "count(*)", where, -1);
    }


    /**
     * Reads up to maxRead new members starting at the cursor's current position. When maxRead is 3
     * or more, it first fetches up to maxRead uids ahead in one getContactsByIds call, then moves
     * the cursor back. Rows that yield null, including contacts already in the group, do not use
     * up maxRead. A null cursor gives an empty list.
     */
    List<MHIContact> readMembers(@NonNull final MHGroup group, final boolean pending, Cursor cursor, int maxRead){
        List<MHIContact> contacts = new ArrayList<>();
        if (cursor == null)
            return contacts;
        int pos = cursor.getPosition();
        if (maxRead >= 3 && cursor.getCount() - pos >= 3) {
            // 先批量刷新将要读取的联系人
            List<Long> contactIds = new LinkedList<>();
            while (contactIds.size() < maxRead && cursor.moveToNext()) {
                contactIds.add(DbColumn4MemberInfo.uidColumn.getValue(cursor, null));
            }

            cursor.moveToPosition(pos); // 回到起点
            MHCore.getInstance().getContactService().getContactsByIds(contactIds, 0);
        }

        while (maxRead > 0 && cursor.moveToNext()){
            MHIContact c = memberFromCursor(group, pending, cursor, true);
            if (c != null){
                contacts.add(c);
                maxRead--;
            }
        }

        return contacts;
    }


    /**
     * The group id condition is always applied and merged with the extra condition by
     * Column.combine, on the table chosen by pending.
     */
    private Cursor queryMembers(String groupId, boolean pending, Column.WhereCondition whereCondition, Integer limit ){
        Column.WhereCondition where = Column.combine(true, Column.where(DbColumn4MemberInfo.groupIdColumn, groupId), whereCondition);
        return query(tableName(pending), null, where, null, null, null, limit);
    }


    /**
     * Deletes the single row keyed by group id and contact id from the chosen table.
     */
    private void deleteMember(MHGroup group, boolean pending, MHIContact contact){
        Column.WhereCondition where = Column.where(new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.uidColumn}, new Object[]{
                group.getId(), contact.getId()
        });

        delete(tableName(pending), where);
    }


    /**
     * Deletes all member rows of the given groups in slices of up to 100 ids per statement.
     * Example: 250 ids take three deletes, of 100, 100 and 50.
     */
    void deleteMembers(Collection<String> groupIds, boolean pending){
        Set<String> slice = new HashSet<>();

        Iterator<String> iDs = groupIds.iterator();
        while (iDs.hasNext()){
            slice.add(iDs.next());

            if (slice.size() >= 100){
                Column.WhereCondition groupIdCondition = Column.where(DbColumn4MemberInfo.groupIdColumn, slice);
                delete(tableName(pending), groupIdCondition);
                slice.clear();
            }
        }

        if (!slice.isEmpty()){
            Column.WhereCondition groupIdCondition = Column.where(DbColumn4MemberInfo.groupIdColumn, slice);
            delete(tableName(pending), groupIdCondition);
        }
    }



    /**
     * Stores the owner's contact id, or null when the group has no owner.
     */
    public static void putOwner(DbColumn4MHGroup.DbColumn_owner column, ContentValues values, MHGroup group){
        column.put(values, group.getOwner() == null ? null : group.getOwner().getId());
    }

    /**数据表单创建时执行*/
    @Override
    protected void onCreateTables() {
        // Order matters: ensureMemberColumns sets migrating, and ensurePendingColumns reads it
        // when deciding whether to move rows.
        ensureGroupColumns();
        ensureMemberColumns();
        ensurePendingColumns();
    }


    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        // Only version 1 has a real step: it builds the pending table and moves member rows with
        // no alias, remark or muted into it. Version 999 does nothing, and any other version
        // throws.
        switch (oldVersion){
            case 999: {
                break;
            }

            case 1: {
                migrating = true;
                ensurePendingColumns();
                break;
            }

            default:
                throw new IllegalStateException("internal error");
        }

        MxLog.info("upgrade done");
    }


    @Override
    protected void onOpenDatabase() {
        // After the base open, the column names of all three tables are read again without hooks.
        super.onOpenDatabase();
        groupColumn.getColumnNames(this);
        memberColumn.getColumnNames(this);
        pendingMemberColumn.getColumnNames(this);
    }


    /**
     * Null groups and groups being filled from a cursor are skipped; otherwise the row with the
     * same id is inserted or updated.
     */
    private void saveGroup(MHGroup group){
        if (group == null)
            return;

        if (loadingGroups.contains(group))
            return;

        ContentValues values = groupColumn.toContentValues(group);
        Column.WhereCondition condition = Column.where(DbColumn4MHGroup.idColumn, group.getId());
        insertOrUpdate("TBL_GROUP", values, condition);
    }


    private static String tableName(boolean pending){
        return pending? "TBL_GROUP_MEMBER_PENDING" : "TBL_GROUP_MEMBER";
    }

    /**
     * muted is stored as true only for members of type ATTACHER.
     */
    private ContentValues buildMemberValues(MHGroup group, MemberInfo member){
        ContentValues values = new ContentValues();
        DbColumn4MemberInfo.groupIdColumn.put(values, group.getId());
        DbColumn4MemberInfo.uidColumn.put(values, member.contact.getId());
        if (!member.isPending()) {
            DbColumn4MemberInfo.aliasColumn.put(values, member.nickname);
            DbColumn4MemberInfo.remarkColumn.put(values, member.remark);
            DbColumn4MemberInfo.mutedColumn.put(values, member.type == MemberInfo.MemberType.ATTACHER);
        }
        return  values;
    }

    /**
     * Upsert keyed by group id and uid into the table that matches the member's pending state.
     */
    private void saveMember(MHGroup group, MemberInfo member){
        if (group == null || member == null)
            return;

        ContentValues values = buildMemberValues(group, member);
        Column.WhereCondition condition = Column.where(new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.uidColumn}, new Object[]{
                group.getId(), member.contact.getId(),
        });
        insertOrUpdate(tableName(member.isPending()), values, condition);
    }


    /**
     * The owner column gets a foreign key to the contact table. When getColumnNames returns a
     * list, updateFlagColumns may split the old flags column. The indexes cover the lookup and
     * flag columns.
     */
    private void ensureGroupColumns() {
        Column.ColumnHook contactHooks = new Column.ColumnHook(DbColumn4MHGroup.ownerColumn) {
            @Override
            public String apply(String str) {
                return str
                        + DbUtil.foreignKey(ContactUtil.getContactTableName(), ContactUtil.getContactDbColumn());
            }
        };

        List<String> columnList = groupColumn.getColumnNames(this, contactHooks);
        if (columnList != null)
            updateFlagColumns(columnList);

        createIndex("TBL_GROUP", DbColumn4MHGroup.favouriteColumn, false);
        createIndex("TBL_GROUP", DbColumn4MHGroup.chatidColumn, false);
        createIndex("TBL_GROUP", DbColumn4MHGroup.openidColumn, false);

        createIndex("TBL_GROUP", DbColumn4MHGroup.savedColumn, false);
        createIndex("TBL_GROUP", DbColumn4MHGroup.realnameColumn, false);
        createIndex("TBL_GROUP", DbColumn4MHGroup.systemGroupColumn, false);
    }


    private void ensureMemberColumns(){
        List<String> columns = memberColumn.getColumnNames(this, groupJoinHook, contactJoinHook);
        // migrating follows whether getColumnNames returned a list; the second index spans group
        // id and uid together.
        migrating = (columns != null);

        createIndex(tableName(false), DbColumn4MemberInfo.groupIdColumn, false);
        createIndex(tableName(false), new Column[]{
                DbColumn4MemberInfo.groupIdColumn,
                DbColumn4MemberInfo.uidColumn,
        }, true);
    }

    private void ensurePendingColumns(){
        List<String> columns = pendingMemberColumn.getColumnNames(this, groupJoinHook, contactJoinHook);
        // Rows move from the member table into this one only when migrating is set.
        assert columns == null;

        migratePendingMembers();

        createIndex(tableName(true), DbColumn4MemberInfo.groupIdColumn, false);
        createIndex(tableName(true), new Column[]{
                DbColumn4MemberInfo.groupIdColumn,
                DbColumn4MemberInfo.uidColumn,
        }, true);
    }


    /**
     * COUNT over the LEFT JOIN counts member rows per group. A group with no member row gets 0,
     * because its joined group id is NULL and COUNT skips NULLs. groupFromCursor reads the result
     * as COUNT_DB_MEMBERS.
     */
    private String[] countProjection(){
        return new String[]{
                String.format(Locale.getDefault(), "COUNT(%s.%s) AS %s", tableName(false), DbColumn4MemberInfo.groupIdColumn, "COUNT_DB_MEMBERS"),
                "TBL_GROUP.*"
        };
    }


    /**
     * Joins every group to its active member rows only, so pending members are not counted.
     */
    private String joinClause(){
        return String.format("%s LEFT JOIN %s ON %s.%s = %s.%s", "TBL_GROUP", tableName(false),
                "TBL_GROUP", DbColumn4MHGroup.idColumn.getName(),
                tableName(false), DbColumn4MemberInfo.groupIdColumn.getName());
    }


    /**
     * Runs only when the saved column is absent from the list. Each new column is set to 1 when
     * the bit given next to it is set in flags. Example: flags 16 sets saved to 1 and leaves the
     * other three at 0.
     */
    private void updateFlagColumns(List<String> columns){
        if (columns.contains(DbColumn4MHGroup.savedColumn.getName()))
            return;

        // 旧表只有 flags 列时, 把各标志位拆分到独立的列
        final String sql = String.format(Locale.getDefault(), "update %s set %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0)",
                "TBL_GROUP",
                DbColumn4MHGroup.savedColumn.getName(), 4,
                DbColumn4MHGroup.realnameColumn.getName(), 1,
                DbColumn4MHGroup.dismissedColumn.getName(), 5,
                DbColumn4MHGroup.systemGroupColumn.getName(), 7);

        execSql(sql);
    }


    /**
     * Active rows with NULL alias, remark and muted are copied into the pending table as group id
     * and uid, then deleted from the active table, so each such row ends up in just one table.
     */
    private void migratePendingMembers(){
        if (this.migrating){
            String sql = String.format(Locale.getDefault(), "INSERT INTO %s(%s, %s) SELECT %s, %s FROM %s WHERE %s IS NULL AND %s IS NULL AND %s IS NULL",
                    tableName(true), DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.uidColumn,
                    DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.uidColumn,
                    tableName(false),
                    DbColumn4MemberInfo.aliasColumn.getName(),
                    DbColumn4MemberInfo.remarkColumn.getName(),
                    DbColumn4MemberInfo.mutedColumn.getName());
            execSql(sql);

            sql = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s IS NULL AND %s IS NULL AND %s IS NULL",
                    tableName(false),
                    DbColumn4MemberInfo.aliasColumn.getName(),
                    DbColumn4MemberInfo.remarkColumn.getName(),
                    DbColumn4MemberInfo.mutedColumn.getName());

            execSql(sql);
        }
    }

}
