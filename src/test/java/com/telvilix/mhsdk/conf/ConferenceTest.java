/*
 * Runs the conference SDK against a local StubServer under Robolectric. setUp starts the server
 * and points every MHServerHosts entry at its HTTP port, initialises MHCore services and clears
 * any login held in MHSDKPreference; tearDown logs out if needed, destroys LinphoneService and
 * shuts the server down. The flow tests sign in with the verification code read back from the
 * server's accounts, start SIP, call ConfService, and poll with awaitTrue, which idles the main
 * looper between checks so posted callbacks run. Both watcher recorders append to one shared event
 * list that seen() scans. The push and stream-rule tests skip sign-in and work on local MHConf
 * objects.
 */
package com.telvilix.mhsdk.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import cn.com.dormetra.ScreenTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.Accounts;
import stubserver.ConfApi;
import stubserver.StubServer;

/**
 * Conferences through ConfService against the server replacement (reached through the app's own
 * hosts setting) and the engine stand-in: a group conference created, joined by another member,
 * that member muted and hung up, the conference ended, with the states MHConf and its watchers
 * see; a conference push changing a member; the stream rules of VideoLevelPolicyManager and
 * VideoStreamManager; a create the server refuses reaching the failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
    /**
     * Sign-in number; signIn asks the server's accounts for the pending code of this same number,
     * so requestVerificationCode and login must both use it.
     */
    private static final String PHONE = "008613800000001";

    /**
     * A fresh server for each test, created and started in setUp and shut down in tearDown.
     */
    private StubServer server;
    private ConfApi confApi;
    /**
     * Set only by startSip; tearDown destroys the service only when it is non-null, so tests that
     * never start SIP leave it null.
     */
    private ServiceController<LinphoneService> linphone;

    /** What the participant and conference watchers are told, in order. */
    private final List<WatchEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this process
        }
        server = new StubServer();
        confApi = server.conferences();
        // The port is read only after start, so the host list gets the port the running server
        // actually uses.
        server.start(0, -1);
        String port = String.valueOf(server.getHttpPort());
        MHServerHosts.init(Collections.singletonList(new MHServerHosts(
                        "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port)),
                Collections.singletonList("local"), 0, 0);
        MHServerHosts.setCurrentEnvironment("public");
        MHConstants.setDebug(false);
        MHCore.getInstance().initServices();
        // signed out: the SDK keeps an earlier test's user in its singletons, and would sign
        // that user out after this test's sign-in
        MHSDKPreference.getInstance().loginUser.set(null);
        MHSDKPreference.getInstance().loginToken.set(null);
        MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
        // The event is posted after the user, token and status are all cleared, so listeners on
        // the bus read a signed-out preference.
        MHCore.getInstance().getEventBus().post(new MHILoginService.MessageEventLoginStatus());
    }

    @After
    public void tearDown() throws Exception {
        // Logout runs only for a signed-in user; both callbacks set the flag, so a failed logout
        // still ends the wait, and awaitTrue fails after its deadline if neither runs.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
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
        if (linphone != null) linphone.destroy();
        server.shutdown();
    }

    // ---- the flow ----

    @Test
    public void groupConferenceCreatedJoinedMemberMutedHungUpEnded() throws Exception {
        signIn();
        startSip();
        ConfService service = ConfService.getInstance();

        Outcome created = new Outcome();
        // The watchers are added right after the call returns and before await idles the looper,
        // so events raised while creation completes are recorded.
        final MHConf conf = (MHConf) service.createConference(groupSession("g1"), "", true, true, false, created);
        assertNotNull(conf);
        conf.setIgnoreChatLog(true);
        conf.addParticipantWatcher(participantRecorder, MHThreadModeEnum.POSTING, 0);
        conf.addConfWatcher(confRecorder, MHThreadModeEnum.POSTING, 0);
        await(created);
        assertTrue(created.succeeded);

        // the server keeps the conference of the group; the app dialled its sip uri
        ConfApi.Conf onServer = confApi.confOfGroup("g1");
        assertNotNull(onServer);
        assertEquals(onServer.getId(), conf.getId());
        // A current call in the Linphone core shows that creation dialled the conference.
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertNotNull(call);
        assertSame(conf, service.getCurrentConf());
        // Polled rather than asserted, because the local member's in-conference state arrives
        // after creation reports success.
        awaitTrue(() -> conf.getMyself() != null && conf.getMyself().isInConf());
        assertTrue(conf.imChairman());

        // another member joins from its own client
        long other = joinAs("008613800000002", conf.getId());
        refresh(conf);
        IMHParticipant member = conf.getMemberByUserId(other);
        assertNotNull(member);
        assertTrue(member.isInConf());

        // the chairman mutes it
        final boolean[] muted = {false, false};
        service.muteConfMember(conf, member, true, new CallbackX<Types.Ignored, RequestMuteMember.FailureRsp>() {
            @Override
            protected void onSuccess(Types.Ignored content) {
                muted[0] = muted[1] = true;
            }

            @Override
            protected void onFailure(int code, RequestMuteMember.FailureRsp failure) {
                muted[1] = true;
            }
        });
        awaitTrue(() -> muted[1]);
        assertTrue(muted[0]);
        // The mute is checked only after a refresh, since the member object changes from the
        // refreshed server state.
        refresh(conf);
        assertTrue(member.isMute());
        assertTrue(seen(MHWatch4Participant.MUTE.class));

        // and hangs it up: out of the conference, kicked by the chairman
        JsonOutcome hungUp = new JsonOutcome();
        service.hangupConfMember(conf, Collections.singleton(member), hungUp);
        awaitTrue(() -> hungUp.done);
        // After the refresh the member must be out of the conference with the kicked status, and
        // an IN_CONF event must have reached the recorder.
        refresh(conf);
        assertFalse(member.isInConf());
        assertEquals(IMHParticipant.CallStatus.NOT_IN_CONF_KICK_FROM_CONFER, member.getCallStatus());
        assertTrue(seen(MHWatch4Participant.IN_CONF.class));

        // ending it ends it on the server and hangs the call up
        JsonOutcome ended = new JsonOutcome();
        service.endConf(conf, IMHConference.ReleaseCause.CALLER_CANCEL, "ended by the test", ended);
        awaitTrue(() -> ended.done);
        assertTrue(ended.succeeded);
        assertTrue(onServer.isEnded());
        // Hang-up in the Linphone core completes after endConf reports, so the call count and the
        // conference's ended state are both polled.
        awaitTrue(() -> LinphoneManager.getLc().getCallsNb() == 0);
        awaitTrue(conf::isEnded);
        assertTrue(seen(MHWatch4Conf.STATUS.class));
        assertEquals("ended by the test", conf.getHangupInfo());
    }

    @Test
    public void createTheServerRefusesReachesTheFailurePath() throws Exception {
        signIn();
        startSip();
        ConfService service = ConfService.getInstance();
        // a group session without a group id: the server answers 400
        MHISession session = groupSession("");
        Outcome created = new Outcome();
        service.createConference(session, "", true, true, false, created);
        await(created);
        // Outcome.code is set only in onFailure, so 400 here comes from the failure path; on
        // success it would stay 0.
        assertFalse(created.succeeded);
        assertEquals(400, created.code);
        // the local conference made for the request is gone again
        assertNull(service.getConference(session));
    }

    // ---- a push ----

    @Test
    public void memberPushChangesTheMemberOnlyWhenNewer() {
        // The conference is registered in ConfManager under "conf-push" so the handler can find it
        // by the pushed id; removeConf at the end takes it out of the shared manager for later
        // tests.
        MHConf conf = ConfManager.getInstance().getConfById("conf-push", true);
        // User id 4242 and member id 5 match the "uid" and "mid" that memberJson sends.
        MHConfMember member = conf.addMember(4242L, 5, "member", null);
        conf.addParticipantWatcher(participantRecorder, MHThreadModeEnum.POSTING, 0);
        assertFalse(member.isInConf());

        PushHandler.MemberStatusHandler handler = new PushHandler.MemberStatusHandler();
        // Version 3, online, not muted: the member turns in-conference and an IN_CONF event is
        // recorded.
        handler.onMessageReceived("mx.conf3.member", memberJson("conf-push", 5, 3, true, false), "");
        assertTrue(member.isInConf());
        assertFalse(member.isMute());
        assertEquals(IMHParticipant.CallStatus.IN_CONF, member.getCallStatus());
        assertTrue(seen(MHWatch4Participant.IN_CONF.class));

        // an older version of the member changes nothing
        handler.onMessageReceived("mx.conf3.member", memberJson("conf-push", 5, 2, false, true), "");
        assertTrue(member.isInConf());
        assertFalse(member.isMute());
        ConfManager.getInstance().removeConf(conf);
    }

    // ---- stream rules ----

    @Test
    public void levelPolicyPicksASupportedLevel() {
        MHConf conf = MHConf.createByConfId("conf-level");
        // abilities LOW_H264 and HIGH_H264 only (bits 0x0100 and 0x1000, QoS good)
        MHConfMember member = conf.addMember(4243L, 6, "member", null);
        // 0x1100 | 3 gives 0x1103: the two ability bits with the QoS value in the low bits.
        member.setVideoStatus(0x1100 | 3);

        // the default policy steps down first: MEDIUM is not there, LOW is
        MHStreamDescription desc = new MHStreamDescription(member, MHStreamDescription.LevelEnum.MEDIUM, null, 2);
        VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, desc);
        assertEquals(MHStreamDescription.LevelEnum.LOW, desc.currentLevel);

        // the first place of a layout steps up first
        desc = new MHStreamDescription(member, MHStreamDescription.LevelEnum.MEDIUM, null, 0);
        VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, desc);
        assertEquals(MHStreamDescription.LevelEnum.HIGH, desc.currentLevel);

        // a supported level is kept while QoS has not stepped down
        desc = new MHStreamDescription(member, MHStreamDescription.LevelEnum.HIGH, null, 2);
        VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, desc);
        assertEquals(MHStreamDescription.LevelEnum.HIGH, desc.currentLevel);

        // after QoS stepped down once, HIGH is asked for one level lower, and that level's
        // nearest supported one downwards is LOW
        conf.getVideoStreamManager().reselectForQos(-1, 2);
        assertEquals(-1, conf.getVideoStreamManager().getReselectAction());
        VideoLevelPolicyManager.getInstance().applyLevelPolicy(conf, desc);
        assertEquals(MHStreamDescription.LevelEnum.LOW, desc.currentLevel);
        // at the bottom a further step down is refused
        conf.getVideoStreamManager().reselectForQos(-1, 2);
        assertNull(conf.getVideoStreamManager().reselectForQos(-1, 2));
        assertEquals(-2, conf.getVideoStreamManager().getReselectAction());
    }

    @Test
    public void streamManagerPlacesStreamsInSlotsAndReleasesTheDropped() {
        MHConf conf = MHConf.createByConfId("conf-slots");
        MHConfMember a = conf.addMember(4244L, 7, "a", null);
        MHConfMember b = conf.addMember(4245L, 8, "b", null);
        VideoStreamManager manager = conf.getVideoStreamManager();

        // a asks for place 3, b for none: b gets the first free slot, and each slot is the label
        Set<MHStreamDescription> streams = new HashSet<>();
        streams.add(new MHStreamDescription(a, MHStreamDescription.LevelEnum.HIGH, null, 3));
        streams.add(new MHStreamDescription(b, MHStreamDescription.LevelEnum.HIGH, null, -1));
        manager.selectStreams(streams);
        assertEquals(3, a.getVideoStream(MHStreamDescription.LevelEnum.HIGH).getLabel());
        assertEquals(0, b.getVideoStream(MHStreamDescription.LevelEnum.HIGH).getLabel());
        // Slots are looked up by member id (7 for a), not by user id.
        assertEquals(3, manager.findSlotByMember(7));

        // a label the server assigned wins over the free slot
        manager.putLabel(8, MHStreamDescription.LevelEnum.MEDIUM, 9);
        streams = new HashSet<>();
        streams.add(new MHStreamDescription(a, MHStreamDescription.LevelEnum.HIGH, null, 3));
        streams.add(new MHStreamDescription(b, MHStreamDescription.LevelEnum.MEDIUM, null, -1));
        manager.selectStreams(streams);
        assertEquals(9, b.getVideoStream(MHStreamDescription.LevelEnum.MEDIUM).getLabel());
        // b now asks for MEDIUM only, so its earlier HIGH stream is released.
        assertNull(b.getVideoStream(MHStreamDescription.LevelEnum.HIGH));
        assertEquals(3, a.getVideoStream(MHStreamDescription.LevelEnum.HIGH).getLabel());

        // a stream left out of the next selection is released
        streams = new HashSet<>();
        streams.add(new MHStreamDescription(a, MHStreamDescription.LevelEnum.HIGH, null, 3));
        manager.selectStreams(streams);
        assertNull(b.getVideoStream(MHStreamDescription.LevelEnum.MEDIUM));
        // -1 means the member holds no slot.
        assertEquals(-1, manager.findSlotByMember(8));

        // more streams than slots: refused, the slots stay as they were
        streams = new HashSet<>();
        // Seventeen new members, member ids 100 to 116, each asking for LOW with no place.
        for (int i = 0; i < 17; i++) {
            streams.add(new MHStreamDescription(conf.addMember(5000L + i, 100 + i, "m" + i, null),
                    MHStreamDescription.LevelEnum.LOW, null, -1));
        }
        manager.selectStreams(streams);
        // a keeps slot 3 and none of the new members gets one, showing the oversized selection
        // left the slots unchanged.
        assertEquals(3, manager.findSlotByMember(7));
        assertEquals(-1, manager.findSlotByMember(100));
    }

    // ---- helpers ----

    private final MHWatch4Participant.ParticipantWatcher participantRecorder = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public boolean onAnyEvent(IMHParticipant target, WatchEvent event) {
            events.add(event);
            return false;
        }
    };

    /**
     * Adds conference events to the same list, so seen() tells whether any recorder got an event
     * of a type, not which one.
     */
    private final MHWatch4Conf.ConfWatcher confRecorder = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public boolean onAnyEvent(IMHConference target, WatchEvent event) {
            events.add(event);
            return false;
        }
    };

    /**
     * Scans a copy of the list, so an event added by a watcher during the scan does not disturb
     * the loop.
     */
    private boolean seen(Class<? extends WatchEvent> type) {
        for (WatchEvent e : new ArrayList<>(events)) {
            if (type.isInstance(e)) return true;
        }
        return false;
    }

    /** What an operation's callback got. */
    static class Outcome extends MHOperationCallback.ErrorMessageCallback {
        /**
         * Volatile because the SDK may run the callback on a thread other than the polling one.
         */
        volatile boolean done;
        volatile boolean succeeded;
        volatile int code;

        @Override
        public void onSuccess(Object result) {
            // succeeded is written before done; once the poll sees done through the volatile read,
            // succeeded already holds its final value.
            succeeded = true;
            done = true;
        }

        @Override
        public void onFailure(int errCode, String message) {
            code = errCode;
            done = true;
        }
    }

    /** A JSON callback as an Outcome. */
    static class JsonOutcome extends MHOperationCallback.JsonCallback {
        volatile boolean done;
        volatile boolean succeeded;

        @Override
        public void onSuccess(JsonObject result) {
            succeeded = true;
            done = true;
        }

        @Override
        public void onFailure(int errCode, JsonObject failedResult) {
            // A failure sets only done, leaving succeeded false for the assertion.
            done = true;
        }
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper before each check so
     * callbacks posted there have run; when time runs out it throws AssertionError.
     */
    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }

    private static void await(final Outcome outcome) throws Exception {
        awaitTrue(() -> outcome.done);
    }

    /**
     * Waits until refreshConfInfo completes, without checking whether it succeeded; the test's
     * later assertions show the refreshed state.
     */
    private void refresh(MHConf conf) throws Exception {
        final JsonOutcome outcome = new JsonOutcome();
        ConfService.getInstance().refreshConfInfo(conf, outcome);
        awaitTrue(() -> outcome.done);
    }

    private void signIn() throws Exception {
        final JsonOutcome sent = new JsonOutcome();
        // The code must be requested first so the server's accounts hold a pending code for PHONE
        // when login reads it.
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE, "phone", sent);
        awaitTrue(() -> sent.done);
        final MHOperationCallback.SimpleCallback[] login = new MHOperationCallback.SimpleCallback[1];
        final boolean[] done = {false};
        login[0] = new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                done[0] = true;
            }

            @Override
            protected void onFailure(int errCode) {
                throw new AssertionError("sign-in failed: " + errCode);
            }
        };
        MHCore.getInstance().getLoginService().login(PHONE, server.accounts().pendingCode(PHONE), "phone", login[0]);
        awaitTrue(() -> done[0]);
        // Sign-in is treated as complete only once the self contact is loaded, not just when login
        // reports success.
        awaitTrue(() -> MHCore.getInstance().getContactService().getSelfContact() != null);
    }

    /** The engine stand-in's service started and its sip account registered. */
    private void startSip() throws Exception {
        linphone = Robolectric.buildService(LinphoneService.class).create();
        ScreenTests.registerSip();
        awaitTrue(LinphoneManager::isRegistered);
    }

    /** Another user joins the conference from its own client: its join request, with its token. */
    private long joinAs(String account, String confId) throws Exception {
        // The account is created in the "local" environment named in setUp's host list.
        Accounts.Account other = server.accounts().ensureAccount(account, "local");
        Accounts.Session session = server.accounts().issueToken(other, "tgt-" + account);
        // The header is Basic with base64 of the other user's token, the current milliseconds and
        // "v1", joined by colons.
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (session.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + "/conf/" + confId + "/join")
                .header("Authorization", auth)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"mode\":\"NORMAL\"}"))
                .build();
        // Try-with-resources closes the response once the 200 status is checked.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // The user id is returned so the test can find the member with getMemberByUserId after a
        // refresh.
        return other.userId;
    }

    /**
     * "uid" is always "4242", whatever mid is passed, matching the member the push test adds.
     */
    private static JsonObject memberJson(String confId, int mid, int version, boolean online, boolean mute) {
        JsonObject o = new JsonObject();
        o.addProperty("id", confId);
        o.addProperty("mid", mid);
        o.addProperty("uid", "4242");
        o.addProperty("v", version);
        o.addProperty("online", online);
        o.addProperty("mute", mute);
        return o;
    }

    /** A group and its session, as the session list hands them to the conference service. */
    private static MHISession groupSession(String groupId) {
        Map<String, Object> group = new HashMap<>();
        group.put("getId", groupId);
        group.put("getName", "group " + groupId);
        group.put("getGroupType", "conference");
        group.put("containsMemberId", true);
        group.put("getMemberCount", 2);
        MHIGroup g = fake(MHIGroup.class, group);
        Map<String, Object> session = new HashMap<>();
        // The id comes from the group id's length: 4202 for "g1", 4200 for "".
        session.put("getId", 4200 + groupId.length());
        session.put("isGroupSession", true);
        session.put("getGroup", g);
        session.put("getGroupId", groupId);
        session.put("getDisplayName", "group " + groupId);
        session.put("getDisplayTitle", "group " + groupId);
        session.put("isConferenceAllowed", true);
        return fake(MHISession.class, session);
    }

    /** An interface answering the given methods, and defaults (false, 0, null) otherwise. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(final Class<T> type, final Map<String, Object> answers) {
        // Answers are looked up by method name alone, so overloads of one name share an answer;
        // equals compares identity and hashCode uses the identity hash.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (answers.containsKey(name)) return answers.get(name);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("toString")) return type.getSimpleName();
            // A method not in the map returns false, zero of its type for int, long, float and
            // double, and null for any other return type.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }
}
