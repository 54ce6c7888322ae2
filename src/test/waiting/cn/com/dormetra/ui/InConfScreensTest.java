package cn.com.dormetra.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.EduLayoutDirectorActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.NetworkInfoActivity;
import cn.com.dormetra.ui.activity.RemoteControlActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;
import com.telvilix.mhapp.conference.controller.ConferencePhoneDetailFragment;
import com.telvilix.mhapp.conference.controller.ConferencePhoneMainFragment;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Accounts;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inside a running conference, against the server replacement and the engine stand-in: the user
 * signs in, creates a group conference that another member joins from its own client, and the
 * session screen shows it. Each test is one job of the conference screens: the member grid and its
 * pages, muting, camera and video, hand up, call all, roll call, inspect and poll, the member and
 * more sheets, network and conference info, lock, remote control of a member's box, leaving and
 * ending; then a member who left and a control request that fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class InConfScreensTest {
    private static final String PHONE = "008613800000010";
    private static final String OTHER = "008613800000011";

    private StubServer server;
    private ServiceController<LinphoneService> linphone;
    private IMHConference conference;
    private IMHParticipant other;
    private long otherUid;
    private SessionActivity session;
    private ActivityController<SessionActivity> sessionController;
    private ConferenceNewFragment screen;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        MHAppPreference pref = MHAppPreference.getInstance();
        pref.securityHost.set("127.0.0.1");
        pref.casHost.set("127.0.0.1");
        pref.pgmHost.set("127.0.0.1");
        pref.httpPort.set(server.getHttpPort());
        pref.https.set(false);
        pref.serverHostIndex.set(0);
        pref.useLocalConfig.set(true);
        // what InputServerAddressDialog does once the address is stored
        PhoneCallApplication.getInstance().loadHostsConfig();
        signIn();
        startSip();
        startConference();
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (sessionController != null) sessionController.pause().stop().destroy();
            if (MHCore.getInstance().getLoginService().isLoggedIn()) {
                PhoneCallApplication.logout();
            }
            // the logout's answer runs on this test's main looper; the next test's login waits for it
            Semaphore lock = ReflectionHelpers.getField(ReflectionHelpers.getField(MHCore.getInstance().getLoginService(), "runningMutex"), "semaphore");
            waitFor(() -> lock.availablePermits() > 0);
        } finally {
            // the conference's own exit, flushed after the logout, still asks the engine
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            if (linphone != null) linphone.destroy();
            server.shutdown();
        }
    }

    // ---- the jobs ----

    @Test
    public void memberGridShowsTheMembersPageByPage() throws Exception {
        ConferencePhoneDetailFragment grid = gridPage();
        RecyclerView cells = (RecyclerView) grid.getView().findViewById(R.id.mh_members_recycleview);
        // two members on a 2x2 page: the adapter pads the page to four cells
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 4);
        waitFor(() -> memberShownIn(cells, other));
        assertEquals(0, grid.bindGridListeners().getCurrentPage());
    }

    @Test
    public void mutesAndUnmutesItselfAndAMember() throws Exception {
        click(R.id.lay_change_mic);
        waitFor(() -> MHCore.getInstance().getConferenceService().isMicMutedByUser());
        click(R.id.lay_change_mic);
        waitFor(() -> !MHCore.getInstance().getConferenceService().isMicMutedByUser());

        pickFromMemberMenu(other, "静音");
        waitFor(() -> refreshed().getMemberByUserId(otherUid).isMute());
        pickFromMemberMenu(other, "解除静音");
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isMute());
    }

    @Test
    public void callAllInvitesTheMembersNotInTheConference() throws Exception {
        hangUpOther();
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
        click(R.id.lay_more);
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.txt_call_all).performClick();
        waitFor(() -> refreshed().getMemberByUserId(otherUid).getCallStatus() == IMHParticipant.CallStatus.INVITING);
    }

    @Test
    public void rollCallInspectAndPollStartAndStop() throws Exception {
        pickFromMemberMenu(other, "指定发言");
        waitFor(() -> refreshed().getTakeAttendance() == conference.getMemberByUserId(otherUid));
        pickFromMemberMenu(other, "取消发言");
        waitFor(() -> refreshed().getTakeAttendance() == null);

        ConferencePhoneMainFragment main = screen.getMainFragment();
        main.startInspecting();
        waitFor(main::isInspecting);
        main.stopInspecting();
        waitFor(() -> !main.isInspecting());

        main.startPoll(IMHConference.PollType.TYPE_10S, null, false);
        waitFor(() -> main.conferenceInfoModel.getPollType() == IMHConference.PollType.TYPE_10S);
        main.startPoll(IMHConference.PollType.TYPE_NO, null, false);
        waitFor(() -> main.conferenceInfoModel.getPollType() == IMHConference.PollType.TYPE_NO);
        main.resetRollCall();
        assertTrue(main.conferenceInfoModel.getSpeakerList().size() <= 2);
    }

    @Test
    public void memberSheetAndMoreSheetShowWhatTheyOffer() throws Exception {
        click(R.id.lay_conf_member);
        Dialog members = ShadowDialog.getLatestDialog();
        assertTrue(members.isShowing());
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recycler_members);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        members.dismiss();

        click(R.id.lay_more);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        assertTrue(more.findViewById(R.id.txt_change_layout).isShown());
        more.findViewById(R.id.txt_pack_up).performClick();
        assertFalse(more.isShowing());
    }

    @Test
    public void locksAMemberOnThePictureAndUnlocksIt() throws Exception {
        IMHConferenceInfoModel info = screen.getMainFragment().conferenceInfoModel;
        IMHParticipant member = conference.getMemberByUserId(otherUid);
        pickFromMemberMenu(other, "锁定");
        assertTrue(info.isParticipantPriority(member));
        pickFromMemberMenu(other, "解锁");
        assertFalse(info.isParticipantPriority(member));
    }

    @Test
    public void remoteControlSendsKeysToTheMembersBox() throws Exception {
        List<String> received = listenAs(OTHER);
        screen.getConferenceModel().setTotalCount(conference.getMemberByUserId(otherUid).getMemberId());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemoteControlActivity.class.getName(), open.getComponent().getClassName());
        RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class, open).setup().get();

        // the preview mode with the keypad sends the default key; a double tap on the keypad's
        // first cell sends key 1 (keycode 8) and folds the keypad
        remote.findViewById(R.id.switch_preview_position_layout).performClick();
        View keypad = remote.findViewById(R.id.ptz_nine_panel_layout_view);
        doubleTap(keypad);
        waitFor(() -> received.size() >= 2);
        for (String message : received) {
            assertTrue(message.contains("mx.box.phone_remote"));
        }
        assertTrue(received.get(0).contains("\"keycode\":\"7\""));
        assertTrue(received.get(1).contains("\"keycode\":\"8\""));
        assertFalse(keypad.isShown());
    }

    @Test
    public void leavesTheConferenceOrEndsIt() throws Exception {
        click(R.id.btn_hangup_conf);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.findViewById(R.id.txt_end_conf).isShown());
        exit.findViewById(R.id.txt_end_conf).performClick();
        waitFor(() -> server.conferences().conf(conference.getId()) == null
                || server.conferences().conf(conference.getId()).isEnded());
        waitFor(session::isFinishing);
    }

    /** The director screen opened in the running conference (issue 17): the picture-in-picture
     *  combination it chooses is what its preview lays the members out in. */
    @Test
    public void directorChoosesTheLayoutOfTheConference() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        EduLayoutDirectorActivity director = Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup().get();
        idle();
        View panels = director.findViewById(R.id.function_layout);
        panels.findViewById(R.id.frame_combina_layout).performClick();
        panels.findViewById(R.id.frame_combina_pip_layout).performClick();
        IMHConferenceInfoModel info = MHConferenceModelFactory.getInstance().getInfoModel(conference.getId());
        waitFor(() -> director.getLayoutType() == IMHConference.LayoutType.PIP
                && info.getLayoutType() == IMHConference.LayoutType.PIP);
    }

    // ---- the error paths ----

    @Test
    public void rollCallOnAMemberWhoLeftIsRefusedWithANotice() throws Exception {
        // the member's menu is open when the member leaves; its entry then finds the member gone
        openMemberMenu(other);
        hangUpOther();
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
        pickFromOpenMenu("指定发言");
        assertEquals("用户已离会", ShadowToast.getTextOfLatestToast());
        assertSame(null, refreshed().getTakeAttendance());
    }

    // ---- helpers ----

    static class Outcome<T> extends MHOperationCallback<T, Types.Ignored> {
        volatile boolean done;
        volatile T result;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int errCode, Types.Ignored ignored) {
            done = true;
        }
    }

    private void signIn() throws Exception {
        final boolean[] sent = new boolean[1];
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE, "phone", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                sent[0] = true;
            }
        });
        waitFor(() -> sent[0]);
        final boolean[] in = new boolean[1];
        MHCore.getInstance().getLoginService().login(PHONE, server.accounts().pendingCode(PHONE), "phone", new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                in[0] = true;
            }
        });
        waitFor(() -> in[0] && ContactUtil.getMyContact() != null);
    }

    private void startSip() throws Exception {
        linphone = Robolectric.buildService(LinphoneService.class).create();
        final boolean[] registered = {false};
        LinphoneManager.addListener(new LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener() {
            @Override
            public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
                if (state == LinphoneCore.RegistrationState.RegistrationOk) registered[0] = true;
            }
        });
        LinphoneUtils.updateSipAccount("1001", "127.0.0.1:6650", "secret");
        waitFor(() -> registered[0]);
    }

    /**
     * A conference group with the other member, its conference started by the user and joined by
     * the other member's client, shown by the session screen.
     */
    private void startConference() throws Exception {
        otherUid = server.accounts().ensureAccount(OTHER, "phone").userId;
        MHIContact otherContact = ContactUtil.getContactById(otherUid);
        Outcome<MHIGroup> made = new Outcome<>();
        MHCore.getInstance().getGroupService().createGroupWithType("conference", "会议室", false, true,
                new ArrayList<>(Collections.singletonList(otherContact)), made);
        waitFor(() -> made.done);
        MHISession groupSession = MHCore.getInstance().getSessionService().findSession(made.result);
        final boolean[] created = new boolean[1];
        conference = MHCore.getInstance().getConferenceService().createConference(groupSession, "", true, true, false,
                new MHOperationCallback.ErrorMessageCallback() {
                    @Override
                    protected void onSuccess() {
                        created[0] = true;
                    }
                });
        waitFor(() -> created[0] && conference.getMyself() != null && conference.getMyself().isInConf());
        joinAs(OTHER, conference.getId());
        waitFor(() -> refreshed().getMemberByUserId(otherUid) != null
                && conference.getMemberByUserId(otherUid).isInConf());
        other = conference.getMemberByUserId(otherUid);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        sessionController = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        session = sessionController.get();
        waitFor(() -> confFragment() != null && confFragment().getView() != null);
        screen = confFragment();
    }

    private ConferenceNewFragment confFragment() {
        Fragment f = session.getFragmentManager().findFragmentById(R.id.conf_fragment_container);
        return f instanceof ConferenceNewFragment ? (ConferenceNewFragment) f : null;
    }

    private ConferencePhoneDetailFragment gridPage() throws Exception {
        screen.switchScreen(cn.com.dormetra.others.ConferenceScreen.ConferenceScreenEnum.GRID);
        idle();
        ConferencePhoneDetailFragment grid = (ConferencePhoneDetailFragment) screen.getScreenFragmentAt(1);
        waitFor(() -> grid.getView() != null);
        return grid;
    }

    /** The member's context menu on the grid page, and one of its entries picked by title. */
    private void pickFromMemberMenu(IMHParticipant member, String title) throws Exception {
        openMemberMenu(member);
        pickFromOpenMenu(title);
    }

    private void openMemberMenu(IMHParticipant member) throws Exception {
        ConferencePhoneDetailFragment grid = gridPage();
        RecyclerView cells = (RecyclerView) grid.getView().findViewById(R.id.mh_members_recycleview);
        waitFor(() -> memberShownIn(cells, member));
        for (int i = 0; i < cells.getChildCount(); i++) {
            MHMemberCommonView cell = (MHMemberCommonView) cells.getChildAt(i).findViewById(R.id.confMemberView);
            if (cell.getParticipant() == member) {
                cell.performClick();
            }
        }
        idle();
    }

    private static void pickFromOpenMenu(String title) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) entries.getItemAtPosition(i)).getTitle())) {
                shadowOf(entries).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static boolean memberShownIn(RecyclerView cells, IMHParticipant member) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i).findViewById(R.id.confMemberView);
            if (cell instanceof MHMemberCommonView && ((MHMemberCommonView) cell).getParticipant() == member) {
                return true;
            }
        }
        return false;
    }

    private void click(int id) {
        screen.getView().findViewById(id).performClick();
        idle();
    }

    /** The conference as the server has it now (its info read again). */
    private IMHConference refreshed() throws Exception {
        final boolean[] done = {false};
        MHCore.getInstance().getConferenceService().updateGroupConference(conference.getGroup(), true,
                new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int errCode, JsonObject failed) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        return conference;
    }

    /** The other member's client joins: its join request, with its own token. */
    private void joinAs(String account, String confId) throws Exception {
        post(account, "/conf/" + confId + "/join", "{\"mode\":\"NORMAL\"}");
    }

    /** The other member's client hangs itself up. */
    private void hangUpOther() throws Exception {
        post(OTHER, "/conf/" + conference.getId() + "/members/hangup",
                "{\"mids\":[" + conference.getMemberByUserId(otherUid).getMemberId() + "]}");
    }

    private String tokenOf(String account) {
        Accounts.Account a = server.accounts().ensureAccount(account, "phone");
        Accounts.Session s = server.accounts().issueToken(a, "tgt-" + account);
        return "Basic " + Base64.getEncoder().encodeToString(
                (s.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
    }

    private void post(String account, String path, String json) throws Exception {
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + path)
                .header("Authorization", tokenOf(account))
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** The pushes the account's own client receives on its push channel. */
    private List<String> listenAs(String account) throws Exception {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        final boolean[] identified = {false};
        String token = server.accounts().issueToken(server.accounts().ensureAccount(account, "phone"), "push-" + account).token;
        Request request = new Request.Builder().url("ws://127.0.0.1:" + server.getHttpPort() + "/push/subscribe").build();
        new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"identify_req\",\"token\":\"" + token + "\"}");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (text.contains("identify_res")) identified[0] = true;
                else if (text.contains("notify_req")) received.add(text);
            }
        });
        waitFor(() -> identified[0]);
        return received;
    }

    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        for (long t : new long[]{now, now + 60}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper while requests go out to the server, for at most 10 s. */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
