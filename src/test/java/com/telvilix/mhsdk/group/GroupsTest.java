package com.telvilix.mhsdk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telvilix.mhsdk.SdkSetup;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The group package's own rules: the member map's kinds of member, a real-name application's
 * status, the group cache's index by chat id, and a group's poll list stored in TBL_GROUP_POLL.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** A contact with an id and nothing else, enough for the member map. */
    private static MHIContact contact(final long id) {
        return (MHIContact) Proxy.newProxyInstance(GroupsTest.class.getClassLoader(),
                new Class[]{MHIContact.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "getId": return id;
                            case "hashCode": return (int) id;
                            case "equals": return proxy == args[0];
                            case "toString": return "contact" + id;
                            default: return null;
                        }
                    }
                });
    }

    @Test
    public void anInvitationDoesNotDemoteAMemberAndAttachersAreNoAdmins() {
        MemberSet members = new MemberSet();
        MHIContact member = contact(1001);
        MHIContact invitee = contact(1002);
        MHIContact visitor = contact(1003);

        members.putMember(member, "nick", "remark");
        MemberInfo kept = members.putAppending(member, null, null);
        MemberInfo pending = members.putAppending(invitee, null, null);
        members.putAttacher(visitor, "", "");

        assertEquals(MemberInfo.MemberType.MEMBER, kept.type);
        assertEquals("nick", kept.nickname);
        assertTrue(pending.isPending());
        assertFalse(pending.isActive());
        assertTrue(members.isAdmin(member));
        assertTrue(members.isJoined(visitor));
        assertFalse(members.isAdmin(visitor));
        assertFalse(members.isJoined(member));
        assertEquals(3, members.getContacts().size());
    }

    @Test
    public void anApplicationIsApprovedOnlyWhenEveryInviteeAccepted() {
        MHGroup group = new MHGroup("g-app");
        RealnameGroupInviteEvent first = new RealnameGroupInviteEvent(contact(2001));
        RealnameGroupInviteEvent second = new RealnameGroupInviteEvent(contact(2002));
        RealnameGroupApplication application = new RealnameGroupApplication(7, group, contact(2000),
                Arrays.asList(first, second));

        first.setAccepted(true);
        application.updateStatus();
        assertFalse(application.isApproved());

        second.setAccepted(true);
        application.updateStatus();
        assertTrue(application.isApproved());
        assertFalse(application.isRejected());
    }

    @Test
    public void theCacheFindsAGroupByItsNewChatIdOnly() {
        GroupSet set = new GroupSet();
        MHGroup group = new MHGroup("g-chat");
        group.setChatid("chat-1");
        set.add(group);
        assertSame(group, set.findByCode("chat-1"));

        group.setChatid("chat-2");
        set.refreshGroup(group);

        assertSame(group, set.findByCode("chat-2"));
        assertNull(set.findByCode("chat-1"));
        assertSame(group, set.findById("g-chat"));
    }

    @Test
    public void aPollListIsStoredAndReadBackWithItsMembers() {
        SdkSetup.start();
        MHSDKPreference.getInstance().loginUser.set("8613800000001");

        MHGroup group = new MHGroup("g-poll");
        GroupPoll poll = new GroupPoll();
        poll.setGroupId(group.getId());
        poll.setType(4);
        poll.setTime(30);
        poll.setMemberIds(Arrays.asList(11L, 12L, 13L));
        poll.save();

        List<GroupPoll> polls = GroupPoll.fromGroup(group);
        assertEquals(1, polls.size());
        GroupPoll stored = polls.get(0);
        assertEquals(Arrays.asList(11L, 12L, 13L), stored.getMemberIds());
        assertEquals(4, stored.getLayoutType());
        assertEquals(30, stored.getPollType());
        assertTrue(stored.getPollId() > 0);

        stored.setMemberIds(Collections.singletonList(12L));
        stored.save();
        assertEquals(Collections.singletonList(12L), GroupPoll.fromGroup(group).get(0).getMemberIds());
    }
}
