/*
 * These tests drive the SDK's group service and the group package's own classes. The server tests
 * call signIn, which registers the application, creates the engine service, starts a StubServer,
 * points the only host entry at it, clears any user left in the SDK's singletons, and logs in with
 * a verification code. They then act through MHGroupService and check the server's record and the
 * tables the static READER queries. The member map, application and group set tests run without
 * signing in, so tearDown returns at once when no server was started. awaitTrue idles the main
 * looper while it polls, so callbacks posted there run while the test waits.
 */
package com.telvilix.mhsdk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.Accounts;
import stubserver.GroupApi;
import stubserver.StubServer;

/**
 * Groups through MHGroupService against the server replacement (reached through the app's own
 * hosts setting): a group created with contacts, stored with its members; a member added and one
 * removed; a group_change push renaming the stored group; a request the server refuses. Then the
 * group package's own rules: the member map's kinds of member, a real-name application's status,
 * the group cache's index by chat id, and a group's poll list stored in TBL_GROUP_POLL.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * PHONE is the account that signIn logs in with.
     */
    private static final String PHONE = "008613800000001";

    private StubServer server;
    /** The engine's service, running in the app whenever a user is signed in. */
    private ServiceController<LinphoneService> linphone;

    @After
    public void tearDown() throws Exception {
        // Tests that never called signIn leave both server and linphone unset, so there is nothing
        // to log out or shut down.
        if (server == null) return;
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            // Success and failure both end the wait, because teardown only needs the logout to
            // have settled.
            final boolean[] out = {false};
            MHCore.getInstance().getLoginService().logout(new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onSuccess() {
                    out[0] = true;
                }

                @Override
                protected void onFailure(int errCode) {
                    out[0] = true;
                }
            });
            awaitTrue(() -> out[0]);
        }
        linphone.destroy();
        server.shutdown();
    }

    // ---- against the server ----

    @Test
    public void aGroupIsCreatedWithContactsAndStoredWithItsMembers() throws Exception {
        signIn();
        long me = MHCore.getInstance().getContactService().getSelfContactId();
        MHIContact alice = person(5001, "Alice");
        MHIContact bob = person(5002, "Bob");

        MHGroup group = create("team", alice, bob);

        GroupApi.Group onServer = server.groups().group(group.getId());
        assertEquals("team", onServer.getName());
        assertEquals(me, onServer.getOwner());
        // The creator is a member as well, and sets compare the member ids regardless of order.
        assertEquals(new HashSet<>(Arrays.asList(me, 5001L, 5002L)), new HashSet<>(onServer.getMemberIds()));
        assertEquals("team", group.getName());
        assertTrue(group.isOwner());
        // The member table is written after the callback, so the stored ids are polled before the
        // test asserts exactly three.
        awaitTrue(() -> storedMembers(group.getId()).containsAll(Arrays.asList(me, 5001L, 5002L)));
        assertEquals(3, storedMembers(group.getId()).size());
    }

    @Test
    public void aMemberAddedAndOneRemovedOnTheServerAndInTheMemberTable() throws Exception {
        signIn();
        MHIContact alice = person(5001, "Alice");
        MHIContact carol = person(5003, "Carol");
        MHGroup group = create("team", alice);

        Outcome added = new Outcome();
        // addMembers takes a Set of contacts while removeMembers takes a List.
        MHGroupService.getInstance().addMembers(group, new HashSet<>(Collections.singleton(carol)), added);
        awaitTrue(() -> added.done);
        assertTrue(added.succeeded);
        assertTrue(server.groups().group(group.getId()).getMemberIds().contains(5003L));
        awaitTrue(() -> storedMembers(group.getId()).contains(5003L));

        Outcome removed = new Outcome();
        MHGroupService.getInstance().removeMembers(group, Collections.singletonList(alice), removed);
        awaitTrue(() -> removed.done);
        assertTrue(removed.succeeded);
        assertFalse(server.groups().group(group.getId()).getMemberIds().contains(5001L));
        awaitTrue(() -> !storedMembers(group.getId()).contains(5001L));
        assertTrue(storedMembers(group.getId()).contains(5003L));
    }

    @Test
    public void aRenamePushedByAnotherMemberChangesTheStoredGroup() throws Exception {
        signIn();
        // The other member is a real account, so asOther can act from its own client with a token.
        long other = server.accounts().ensureAccount("008613800000002", "local").userId;
        MHGroup group = create("team", person(other, "Dave"));

        // the other member renames it from its own client; the server pushes group_change to us
        asOther("008613800000002", "/group/modify/group",
                "{\"groupid\":\"" + group.getId() + "\",\"name\":\"renamed\"}");
        assertEquals("renamed", server.groups().group(group.getId()).getName());
        JsonObject body = new JsonObject();
        body.addProperty("groupid", group.getId());
        body.addProperty("groupname", "renamed");
        body.addProperty("action", "info_change");
        body.addProperty("operatorId", other);
        // The push is delivered by calling the group_change handler directly, with a body that
        // names the renamed group and the operator.
        new PushHandler.GroupChangeHandler().onMessageReceived("mx.group.group_change", body, String.valueOf(other));

        awaitTrue(() -> "renamed".equals(group.getName()));
        awaitTrue(() -> "renamed".equals(stored("TBL_GROUP", "name", "id=?", group.getId())));
        // and the group's chat tells of the new name
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        // The group's session must receive a chat entry whose display text ends with the new name.
        awaitTrue(() -> session.getRecentLog() != null && session.getRecentLog().getDisplayText(false).endsWith("renamed"));
    }

    @Test
    public void aDismissedGroupRefusesNewMembersThroughTheFailurePath() throws Exception {
        signIn();
        MHGroup group = create("team", person(5001, "Alice"));
        Outcome dismissed = new Outcome();
        // Once dismissed, the group is marked so both on the server and in the local object.
        MHGroupService.getInstance().deleteGroup(group, dismissed);
        awaitTrue(() -> dismissed.done);
        assertTrue(dismissed.succeeded);
        assertTrue(server.groups().group(group.getId()).isDismissed());
        assertTrue(group.isDismissed());

        Outcome added = new Outcome();
        MHGroupService.getInstance().addMembers(group, new HashSet<>(Collections.singleton(person(5003, "Carol"))), added);
        awaitTrue(() -> added.done);
        // The server refuses to add a member to a dismissed group, and the refusal's 404 arrives
        // in onFailure.
        assertFalse(added.succeeded);
        assertEquals(404, added.code);
        assertFalse(server.groups().group(group.getId()).getMemberIds().contains(5003L));
    }

    @Test
    public void aConferenceBookedForAGroupIsListedToItsChairman() throws Exception {
        signIn();
        long me = MHCore.getInstance().getContactService().getSelfContactId();
        MHGroup group = create("team", person(5001, "Alice"));
        final String[] schid = {null};
        // The callback receives the new conference's schid, which must be non-empty.
        MHGroupService.getInstance().createConference(group.getId(), String.valueOf(me), "weekly", "1900000000",
                3600, Collections.singletonList("1"), me, "", result -> schid[0] = result);
        awaitTrue(() -> schid[0] != null);
        assertFalse(schid[0].isEmpty());

        // The same account lists its schedule through a raw HTTP call, which must contain both the
        // schid and the group id.
        String listed = asOther(PHONE, "/mhschedule/user/schedule", "{\"userid\":\"" + me + "\"}");
        assertTrue(listed, listed.contains("\"schid\":\"" + schid[0] + "\"")
                && listed.contains("\"groupid\":\"" + group.getId() + "\""));
    }

    // ---- the group package's own rules ----

    /** A contact with an id and nothing else, enough for the member map. */
    private static MHIContact contact(final long id) {
        // The proxy answers getId, hashCode and toString from the id, and equals only by identity.
        // Every other method returns null, so the member map may call only these.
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
        // Calling putAppending on an existing member keeps its MEMBER type and nickname, while a
        // new contact becomes a pending, inactive entry.
        MemberInfo kept = members.putAppending(member, null, null);
        MemberInfo pending = members.putAppending(invitee, null, null);
        // The attacher counts as joined but not as an admin, and the three kinds together give
        // three contacts.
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
        // updateStatus recomputes the status after each acceptance, so with one of two accepted
        // the application is not yet approved.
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
        // refreshGroup re-indexes the group by its new chat id and drops the old one, while lookup
        // by id stays unchanged.
        set.refreshGroup(group);

        assertSame(group, set.findByCode("chat-2"));
        assertNull(set.findByCode("chat-1"));
        assertSame(group, set.findById("g-chat"));
    }

    @Test
    public void aPollListIsStoredAndReadBackWithItsMembers() throws Exception {
        // the signed-in user's database holds TBL_GROUP_POLL
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        signIn();

        MHGroup group = new MHGroup("g-poll");
        GroupPoll poll = new GroupPoll();
        poll.setGroupId(group.getId());
        // As the assertions read them back, setType's value comes back through getLayoutType and
        // setTime's through getPollType.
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
        // Saving assigns a positive poll id, and saving the stored poll again replaces its member
        // list.
        assertTrue(stored.getPollId() > 0);

        stored.setMemberIds(Collections.singletonList(12L));
        stored.save();
        assertEquals(Collections.singletonList(12L), GroupPoll.fromGroup(group).get(0).getMemberIds());
    }

    // ---- helpers ----

    private void signIn() throws Exception {
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this process
        }
        // Each sign-in creates its own engine service, which tearDown destroys.
        linphone = Robolectric.buildService(LinphoneService.class).create();
        server = new StubServer();
        server.start(0, -1);
        String port = String.valueOf(server.getHttpPort());
        // A single host entry sends every address and port to this server, and the current
        // environment is then set to "public".
        MHServerHosts.init(Collections.singletonList(new MHServerHosts(
                        "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port)),
                Collections.singletonList("local"), 0, 0);
        MHServerHosts.setCurrentEnvironment("public");
        MHConstants.setDebug(false);
        // The services are initialised after the hosts, so their requests go to the stub server.
        MHCore.getInstance().initServices();
        // signed out: an earlier test's user may be left in the SDK's singletons
        MHSDKPreference.getInstance().loginUser.set(null);
        MHSDKPreference.getInstance().loginToken.set(null);
        MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
        // Posting the login-status event lets the services react to the cleared preferences before
        // the new login starts.
        MHCore.getInstance().getEventBus().post(new MHILoginService.MessageEventLoginStatus());

        final boolean[] sent = {false};
        // Both outcomes end the wait. If the code was never issued, pendingCode is null and the
        // login assertion reports the failure code.
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE, "phone",
                new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        sent[0] = true;
                    }

                    @Override
                    public void onFailure(int errCode, JsonObject failedResult) {
                        sent[0] = true;
                    }
                });
        awaitTrue(() -> sent[0]);
        final Outcome login = new Outcome();
        MHCore.getInstance().getLoginService().login(PHONE, server.accounts().pendingCode(PHONE), "phone", login);
        awaitTrue(() -> login.done);
        assertTrue("sign-in failed: " + login.code, login.succeeded);
        // Sign-in counts as complete only once the self contact is loaded.
        awaitTrue(() -> MHCore.getInstance().getContactService().getSelfContact() != null);
    }

    /** A person in the server's directory, as the contact service loads it. */
    private MHIContact person(long id, String name) throws Exception {
        // The mobile is "0086139" followed by the id, so id 5001 gives 00861395001.
        server.contacts().addPerson(id, name, "0086139" + id);
        MHIContact[] found = {null};
        // The assignment inside the lambda keeps the contact as soon as the contact service
        // returns it.
        awaitTrue(() -> (found[0] = MHCore.getInstance().getContactService().getContactById(id)) != null);
        return found[0];
    }

    private MHGroup create(String name, MHIContact... members) throws Exception {
        final MHIGroup[] created = {null};
        final Outcome outcome = new Outcome();
        MHGroupService.getInstance().createGroup(name, false, true, new ArrayList<>(Arrays.asList(members)),
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup group) {
                        created[0] = group;
                        outcome.succeeded = outcome.done = true;
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored failure) {
                        outcome.code = code;
                        outcome.done = true;
                    }
                });
        awaitTrue(() -> outcome.done);
        assertTrue("create failed: " + outcome.code, outcome.succeeded);
        // The service reports an MHIGroup, which these tests use as its MHGroup class.
        return (MHGroup) created[0];
    }

    /** A request from another user's own client, with its token. */
    private String asOther(String account, String path, String json) throws Exception {
        Accounts.Account other = server.accounts().ensureAccount(account, "local");
        // The token is issued with a "tgt-" value built from the account, and it is sent in the
        // same Basic token:timestamp:v1 form the SDK uses.
        Accounts.Session session = server.accounts().issueToken(other, "tgt-" + account);
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (session.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + path)
                .header("Authorization", auth)
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails the test. Otherwise the body is returned as text.
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** The member ids TBL_GROUP_MEMBER holds for a group. */
    private static List<Long> storedMembers(String groupId) {
        List<Long> ids = new ArrayList<>();
        // The query selects the uid column of the rows whose groupid matches, and a null cursor
        // yields an empty list.
        try (Cursor c = READER.query("TBL_GROUP_MEMBER", new String[]{"uid"}, "groupid=?",
                new String[]{groupId}, null, null, null, null)) {
            while (c != null && c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    /** One column of the first row a table holds for the condition, or null. */
    private static String stored(String table, String column, String where, String arg) {
        try (Cursor c = READER.query(table, new String[]{column}, where, new String[]{arg}, null, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Reads the signed-in user's database as the app's persistence modules do. */
    private static final MHPersistence READER = new MHPersistence("groups-test-reader", 1) {
        @Override
        protected void onUpgrade(int oldVersion, int newVersion) {
        }
    };

    /**
     * The fields are volatile because the SDK may call back on another thread while awaitTrue
     * reads them on the test thread.
     */
    private static class Outcome extends MHOperationCallback.SimpleCallback {
        volatile boolean done;
        volatile boolean succeeded;
        volatile int code;

        @Override
        protected void onSuccess() {
            succeeded = true;
            done = true;
        }

        @Override
        protected void onFailure(int errCode) {
            code = errCode;
            done = true;
        }
    }

    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper, checks the condition, and sleeps 20 ms. After 20
        // seconds it throws an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }
}
