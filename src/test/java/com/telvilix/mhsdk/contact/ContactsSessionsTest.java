/*
 * Drives the contact, address book, session and chat log services through MHCore against the
 * in-memory server, one sign-in per test. setUp first builds the signed-in user's world on the
 * server, then signs in, so the first friend and department fetch already sees it. Most checks
 * poll with await, because the services answer asynchronously. tearDown deletes any sessions
 * before logging out and shutting the server down.
 */
package com.telvilix.mhsdk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.telvilix.mhsdk.SdkSetup.await;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup;
import com.telvilix.mhsdk.SdkSetup.Outcome;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ContactApi;
import stubserver.StubServer;

/**
 * Contacts, the address book, sessions and chat logs as the app reaches them through MHCore,
 * against the server replacement: the signed-in user's friends, persons and departments are set
 * up on the server, then the services fetch, store and change them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSessionsTest {
    /**
     * The same number is signed in by setUp and again by the re-sign-in test, so both sign-ins
     * reach the same server account and the same local store.
     */
    private static final String PHONE = "008613800000000";
    private StubServer server;
    private ContactApi contacts;
    /**
     * The server's user id for PHONE. It is a friend of 20001 and 20002 and the first member of
     * the department, and the contact service must report it as its self id.
     */
    private long selfId;

    /**
     * Collects the outcome of an address book request; the fields are volatile so that await's
     * polling thread sees writes made on whichever thread delivers the callback.
     */
    private static class Json extends MHOperationCallback.JsonCallback {
        volatile boolean done;
        volatile JsonObject result;
        volatile int errCode;

        @Override
        public void onSuccess(JsonObject result) {
            // The result is written before done, so a poll that sees done also sees the result.
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int errCode, JsonObject failedResult) {
            // On failure result stays null, so a test that parses it after a failure fails there
            // rather than on the error code.
            this.errCode = errCode;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.startWithServer();
        contacts = server.contacts();

        // the signed-in user's world on the server: two friends, a stranger, a department
        selfId = server.accounts().ensureAccount(PHONE, "phone").userId;
        contacts.addPerson(20001, "张三", "13800000001");
        contacts.addPerson(20002, "李四", "13800000002");
        contacts.addPerson(20003, "王五", "13800000003");
        contacts.addFriends(selfId, 20001);
        contacts.addFriends(selfId, 20002);
        contacts.addDepartment("o=E", "企业");
        // Members are listed in this order (self, 20001, 20002), which the department test relies
        // on when it reads index 1.
        contacts.addDepartment("ou=A,o=E", "研发部", selfId, 20001, 20002);

        SdkSetup.signIn(server, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        // The sessions are deleted first: on logout the conference service ends the calls of a
        // cleared session list, which needs the call engine, not started here.
        for (long id : new long[]{20001, 20002, 20003}) {
            // A null contact or a missing session just skips that id, so tests that never opened a
            // session still tear down.
            MHIContact contact = service().getContactByIdWithTimeout(id, 0);
            MHISession session = contact == null ? null : SessionUtil.getSession(contact);
            if (session != null) MHCore.getInstance().getSessionService().deleteSession(session);
        }
        // Logout is awaited before shutdown so its request still reaches the running server.
        Simple out = new Simple();
        MHCore.getInstance().getLoginService().logout(out);
        await(() -> out.done);
        server.shutdown();
    }

    private static MHIContactService service() {
        return MHCore.getInstance().getContactService();
    }

    private static MHIContact friend(long id) {
        // Linear scan of the current friend list; null means the id is not a friend at this
        // moment.
        for (MHIContact c : service().getFriendContacts()) {
            if (c.getId() == id) return c;
        }
        return null;
    }

    @Test
    public void friendListIsFetchedStoredReadBackAndSearched() throws Exception {
        // The friend list arrives asynchronously after sign-in, so both names are polled for
        // before anything is asserted.
        await(() -> friend(20001) != null && "张三".equals(friend(20001).getName())
                && friend(20002) != null && "李四".equals(friend(20002).getName()));
        assertEquals(selfId, service().getSelfContactId());

        // stored: a new cache reads the friends back from TBL_CONTACT
        MHContactFactory.getInstance().reset();
        // Read after the reset, so the self contact must also come back from the store rather than
        // from the dropped cache.
        assertNotNull(service().getSelfContact());
        MHIContact zhang = friend(20001);
        assertNotNull(zhang);
        assertEquals("张三", zhang.getName());
        assertEquals("13800000001", zhang.getPhoneNumber());

        // by pinyin: 李四 (L) sorts before 张三 (Z)
        assertEquals('Z', zhang.getSortLetter(null));
        List<MHIContact> sorted = new ArrayList<>(service().getFriendContacts());
        Collections.sort(sorted, new ContactUtil.PinyinComparator());
        assertEquals(20002, sorted.get(0).getId());

        // by name, on the server
        Outcome<MHIContact[]> found = new Outcome<>();
        // 20003 is no friend, so a match here shows that the search reaches the server's directory
        // and not only the local friend list.
        service().searchContacts("", "王五", false, found);
        await(() -> found.done);
        assertEquals(20003, found.result[0].getId());
    }

    @Test
    public void addingRemarkingAndRemovingAFriendChangeTheList() throws Exception {
        // The contact may be returned before its details are loaded, so the name is awaited before
        // it is used.
        final MHIContact wang = service().getContactByIdWithTimeout(20003, 3000);
        await(() -> "王五".equals(wang.getName()));
        assertNull(friend(20003));

        Simple added = new Simple();
        // The stub grants the request at once because 20003 has verify false, so the friendship
        // exists as soon as the callback fires.
        service().addFriend(wang, false, "你好", added);
        await(() -> added.done);
        assertEquals(0, added.errCode);
        // assertSame shows that the cache keeps one instance per id: the looked-up contact itself
        // joins the friend list.
        assertSame(wang, friend(20003));
        assertTrue(contacts.isFriend(selfId, 20003));

        Simple remarked = new Simple();
        service().updateContactAlias(wang, "老王", remarked);
        await(() -> remarked.done);
        // The display name switches to the alias once the server accepts the remark.
        assertEquals("老王", wang.getDisplayName());
        assertEquals("老王", contacts.remarkOf(selfId, 20003));

        Simple removed = new Simple();
        // On the server, the user's own entry is removed and the peer's entry is marked as
        // removed, so isFriend is false from the user's side.
        service().deleteFriend(wang, removed);
        await(() -> removed.done);
        assertNull(friend(20003));
        assertFalse(contacts.isFriend(selfId, 20003));
    }

    @Test
    public void aRemarkForSomeoneWhoIsNoFriendFails() throws Exception {
        final MHIContact wang = service().getContactByIdWithTimeout(20003, 3000);
        await(() -> "王五".equals(wang.getName()));
        Simple remarked = new Simple();
        service().updateContactAlias(wang, "老王", remarked);
        await(() -> remarked.done);
        // modifyRemark answers 403 when the user has no friend entry for the contact, and the
        // unchanged display name shows that a failed remark is not applied locally.
        assertEquals(403, remarked.errCode);
        assertEquals("王五", wang.getDisplayName());
    }

    @Test
    public void aDepartmentOfTheAddressBookHasItsMembers() throws Exception {
        Json level = new Json();
        EnterpriseAddBookRequestUtil.requestAddressBookInfo("ONELEVEL", "o=E", "ALL", "", "", level);
        await(() -> level.done);
        DepartmentDetailResp top = MHConstants.gson.fromJson(level.result, DepartmentDetailResp.class);
        // Only "ou=A,o=E" lies one level below "o=E", so the root holds exactly one department.
        assertEquals(1, top.getData().getDepartments().size());
        DepartmentDetailResp.Data.DepartmentBean dept = top.getData().getDepartments().get(0);
        assertEquals("研发部", dept.getName());

        Json members = new Json();
        EnterpriseAddBookRequestUtil.requestAddressBookInfo("ONELEVEL", dept.getPath(), "ALL", "", "", members);
        await(() -> members.done);
        DepartmentDetailResp detail = MHConstants.gson.fromJson(members.result, DepartmentDetailResp.class);
        // The three members are self, 20001 and 20002, in the order setUp added them.
        assertEquals(3, detail.getData().getMembers().size());
        assertEquals(20001, detail.getData().getMembers().get(1).getUserId());
        assertEquals("张三", detail.getData().getMembers().get(1).getName());

        // the user's own department, as the contact service read it at sign-in
        await(() -> "ou=A,o=E".equals(service().getSelfContact().getDn()));
        // A one-element array, so the lambda can store the callback's answer; null means no answer
        // yet.
        final Boolean[] below = new Boolean[1];
        EnterpriseAddBookRequestUtil.setAddressLevel("20001", b -> below[0] = b);
        await(() -> below[0] != null);
        assertTrue(below[0]);
    }

    @Test
    public void chatLogsOfASessionMoveItsUnreadCountAndRecentLog() throws Exception {
        await(() -> friend(20001) != null);
        MHIContact zhang = friend(20001);
        MHISession session = SessionUtil.getSession(zhang);
        assertNotNull(session);
        // The session service hands back the same instance by id that SessionUtil returned for the
        // contact.
        assertSame(session, MHCore.getInstance().getSessionService().getSession(session.getId()));
        assertEquals(0, session.getUnread());

        // The logs carry times in seconds; the second one is one second later, which makes it the
        // recent log.
        long now = System.currentTimeMillis() / 1000;
        MHIChatLog first = ImChatLog.createTextLog(session, now, zhang, "你好", 11, 501);
        MHIChatLog second = ImChatLog.createTextLog(session, now + 1, zhang, "在吗", 11, 502);
        // Each incoming log raises the unread count by one.
        assertEquals(2, session.getUnread());
        assertSame(second, session.getRecentLog());
        assertEquals("在吗", second.getDisplayDetail());

        // Finishing one log lowers the count by one; resetSession then clears it.
        MHChatLogService.getInstance().finishLog(first);
        assertEquals(1, session.getUnread());
        session.resetSession();
        assertEquals(0, session.getUnread());

        // the logs are stored with the session, newest first when read by date
        List<MHIChatLog> logs = MHChatLogService.getInstance().queryLogsByDate(session, null, 0, 10);
        assertEquals(2, logs.size());
        assertSame(second, logs.get(0));
        // Only the first log contains "你好", so one row matches; the cursor is closed in finally
        // even if the assertion fails.
        Cursor stored = MHChatLogService.getInstance().queryLogs(session.getId(), "你好");
        try {
            assertEquals(1, stored.getCount());
        } finally {
            stored.close();
        }
    }

    @Test
    public void aStoredSessionWhoseUnreadCellIsNullLoadsAtTheNextSignInWithNoUnread() throws Exception {
        await(() -> friend(20001) != null);
        // The session id is taken while still signed in, because the row is changed after logout.
        int id = SessionUtil.getSession(friend(20001)).getId();
        File file = RuntimeEnvironment.getApplication().getDatabasePath(MHCore.getInstance().getPersistencePath());

        // signed out (the call engine ends the calls of the dropped sessions), the cell is emptied
        ServiceController<LinphoneService> engine = Robolectric.buildService(LinphoneService.class).create();
        try {
            Simple out = new Simple();
            MHCore.getInstance().getLoginService().logout(out);
            await(() -> out.done);
            // The store is opened directly, outside the SDK, after logout, so the SDK does not
            // overwrite the NULL before the next sign-in reads it.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.execSQL("UPDATE TBL_SESSION SET unread = NULL WHERE id = ?", new Object[]{id});
            } finally {
                db.close();
            }

            // signed in again, the session list is read from the store
            SdkSetup.signIn(server, PHONE);
            List<MHISession> sessions = MHCore.getInstance().getSessionService().getSessions(0, 10);
            assertEquals(1, sessions.size());
            assertEquals(20001, sessions.get(0).getContactId());
            // The NULL cell is read back as zero unread instead of failing the load of the
            // session.
            assertEquals(0, sessions.get(0).getUnread());
        } finally {
            // The call engine is destroyed in finally, so it does not outlive the test even when
            // an assertion fails.
            engine.destroy();
        }
    }
}
