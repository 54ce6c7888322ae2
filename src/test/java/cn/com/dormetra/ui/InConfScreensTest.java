package cn.com.dormetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.EduLayoutDirectorActivity;
import cn.com.dormetra.ui.activity.CreateScreenShotActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.NetworkInfoActivity;
import cn.com.dormetra.ui.activity.RemoteControlActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.DirectorNxNLayoutUtil;
import cn.com.dormetra.util.DirectorSourroundLayoutUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;
import com.telvilix.mhapp.conference.controller.ConferencePhoneDetailFragment;
import com.telvilix.mhapp.conference.controller.ConferencePhoneMainFragment;
import com.telvilix.mhapp.conference.controller.layouts.ConfMemberDialog;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup.Outcome;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Accounts;
import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.listenAs;
import static cn.com.dormetra.ScreenTests.registerSip;
import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.openPushChannel;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        server.start(0, 0); // the TLS port carries the push websocket, which a test may open
        pointAt(server);
        // what InputServerAddressDialog does once the address is stored
        PhoneCallApplication.getInstance().loadHostsConfig();
        signIn(server, PHONE);
        startSip();
        startConference();
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (sessionController != null) sessionController.pause().stop().destroy();
            signOut();
        } finally {
            // the conference's own exit, flushed after the logout, still asks the engine
            try {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            } finally {
                if (linphone != null) linphone.destroy();
                server.shutdown();
                // the push channel's close reaches the program through this test's main looper
                waitFor(() -> !MHCore.getInstance().getPushService().isReady());
                ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", null);
            }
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

    /**
     * The other member mutes itself from its own client: the server's push reaches the creator, whose
     * member menu then offers to unmute it, with no re-query.
     */
    @Test
    public void aMembersOwnMuteShowsInItsMenu() throws Exception {
        openPushChannel(server);
        post(OTHER, "/conf/" + conference.getId() + "/members/status", "[{\"mid\":" + other.getMemberId() + ",\"mute\":true}]");
        waitFor(other::isMute);
        pickFromMemberMenu(other, "解除静音");
        waitFor(() -> !other.isMute());
    }

    /**
     * The other member's camera is there and switched on but it sends no video (QoS bits 0): its cell
     * on the grid page says its video is off.
     */
    @Test
    public void aMemberSendingNoVideoShowsAsVideoOff() throws Exception {
        openPushChannel(server);
        post(OTHER, "/conf/" + conference.getId() + "/members/status", "[{\"mid\":" + other.getMemberId() + ",\"vs\":0}]");
        waitFor(() -> other.getVideoStatus() == 0);
        RecyclerView cells = (RecyclerView) gridPage().getView().findViewById(R.id.mh_members_recycleview);
        waitFor(() -> memberShownIn(cells, other));
        TextView state = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            MHMemberCommonView cell = (MHMemberCommonView) cells.getChildAt(i).findViewById(R.id.confMemberView);
            if (cell != null && cell.getParticipant() == other) state = (TextView) cell.findViewById(R.id.tvVideoState);
        }
        TextView shown = state;
        waitFor(() -> shown.getVisibility() == View.VISIBLE && "视频已关闭".contentEquals(shown.getText()));
    }

    @Test
    public void switchesTheCameraAndTurnsVideoOff() throws Exception {
        // a phone with a back and a front camera
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        MHAppRuntimeInfo.getCurrentDevice().refreshState();
        int before = LinphoneManager.getLc().getVideoDevice();
        click(R.id.iv_change_camera);
        waitFor(() -> LinphoneManager.getLc().getVideoDevice() != before);

        assertTrue(conference.getMyself().isVideoEnabled());
        click(R.id.lay_mute_video);
        waitFor(() -> !refreshed().getMyself().isVideoEnabled());
        assertEquals("打开视频", text(screen.getView(), R.id.txt_mute_video));
    }

    @Test
    public void handUpAppliesForTheFloor() throws Exception {
        // only a member the conference has muted applies for the floor
        MHConferenceControlModelFactory.getControlModel(conference.getId()).confMuteMember(conference.getMyself(), true);
        waitFor(() -> refreshed().getMyself().isMute());
        click(R.id.lay_switch_hand);
        waitFor(() -> refreshed().isAppliedFloor(conference.getMyself()));
        click(R.id.lay_switch_hand);
        waitFor(() -> !refreshed().isAppliedFloor(conference.getMyself()));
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
    public void rollCallAndInspectStartAndStop() throws Exception {
        // roll call is the chairman's, in chair control
        MHConferenceControlModelFactory.getControlModel(conference.getId()).setControlMode(true);
        waitFor(() -> refreshed().isChairControl());
        pickFromMemberMenu(other, "指定发言");
        waitFor(() -> refreshed().getTakeAttendance() == conference.getMemberByUserId(otherUid));
        pickFromMemberMenu(other, "取消发言");
        waitFor(() -> refreshed().getTakeAttendance() == null);

        ConferencePhoneMainFragment main = screen.getMainFragment();
        main.startInspecting();
        waitFor(main::isInspecting);
        main.stopInspecting();
        waitFor(() -> !main.isInspecting());

        main.resetRollCall();
        assertTrue(main.conferenceInfoModel.getSpeakerList().size() <= 2);
    }

    @Test
    public void memberSheetAndMoreSheetShowWhatTheyOffer() throws Exception {
        click(R.id.lay_conf_member);
        // the sheet loads its members under a progress dialog
        Dialog members = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfMemberDialog) members = d;
        }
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
    public void showsTheNetworkStateAndTheConferenceInfo() throws Exception {
        click(R.id.txt_conf_title);
        Dialog detail = ShadowDialog.getLatestDialog();
        View details = detail.getWindow().getDecorView();
        assertTrue(text(details, R.id.txt_conf_title).startsWith("会议主题: "));
        // the id shown is the group's share id, and the group is not shared
        assertEquals(8, details.findViewById(R.id.txt_conf_id).getVisibility());
        detail.dismiss();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkInfoActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("screen_type", 3);
        NetworkInfoActivity network = Robolectric.buildActivity(NetworkInfoActivity.class, intent).setup().get();
        Dialog info = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) info.findViewById(R.id.recycler_loss_rate);
        // one row per other member's stream, and the local download audio row
        assertTrue(rows.getAdapter().getItemCount() >= 1);
        info.findViewById(R.id.iv_close).performClick();
        idle();   // the dialog's dismiss listener runs from the main looper
        assertTrue(network.isFinishing());
    }

    /**
     * With the speakers list turned off in the settings, the speakers changing leaves the conference
     * screen's hidden list as it is, with no error in the event's handler (which the event bus logs).
     */
    @Test
    public void theSpeakersListTurnedOffStaysHiddenWhenTheSpeakersChange() throws Exception {
        MHAppPreference.getInstance().showSpeakers.set(false);
        try {
            // the session screen opened again, now with the setting off
            sessionController.pause().stop().destroy();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
            intent.putExtra("conferenceId", conference.getId());
            sessionController = Robolectric.buildActivity(SessionActivity.class, intent).setup();
            session = sessionController.get();
            waitFor(() -> confFragment() != null && confFragment().getView() != null);
            View speakers = confFragment().getMainFragment().getView().findViewById(R.id.mConfSpeakers);
            // the other member mutes itself: read again, the conference lists it no more as speaking
            post(OTHER, "/conf/" + conference.getId() + "/members/status", "[{\"mid\":" + other.getMemberId() + ",\"mute\":true}]");
            waitFor(() -> !refreshed().getSpeakingMembers().contains(other.getMemberId()));
            idle();
            assertEquals(View.GONE, speakers.getVisibility());
            String event = MHConferenceMainModel.MessageEventSpeakers.class.getName();
            for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("EventBus")) {
                assertFalse(logged.msg, logged.type >= Log.ERROR && logged.msg.contains(event));
            }
        } finally {
            MHAppPreference.getInstance().showSpeakers.remove();
        }
    }

    @Test
    public void locksAMemberOnThePictureAndUnlocksIt() throws Exception {
        IMHConferenceInfoModel info = screen.getMainFragment().conferenceInfoModel;
        IMHParticipant member = conference.getMemberByUserId(otherUid);
        pickFromMemberMenu(other, "锁定");
        assertTrue(info.isParticipantLocked(member));
        pickFromMemberMenu(other, "解锁");
        assertFalse(info.isParticipantLocked(member));
    }

    @Test
    public void remoteControlOfAMembersBoxNeedsThePermissionThenSendsItTheLayout() throws Exception {
        // the server lets the user push only to friends and to the boxes the user runs
        pickFromMemberMenu(other, "控制本地");
        waitFor(() -> "您当前无权限控制此终端".equals(ShadowToast.getTextOfLatestToast()));
        MHConferenceControlModel control = MHConferenceControlModelFactory.getControlModel(conference.getId());
        assertFalse(control.isRemoteControlling());

        server.contacts().addFriends(ContactUtil.getMyContact().getId(), otherUid);
        openPushChannel(server);
        List<String> received = listenAs(server, OTHER);
        pickFromMemberMenu(other, "控制本地");
        waitFor(() -> control.isRemoteControlling() && !received.isEmpty());
        assertTrue(received.get(0).contains("mx.p2p.conf.ui.layout"));
        assertEquals(otherUid, control.getControlContact().getId());

        pickFromMemberMenu(other, "取消控制本地");
        assertFalse(control.isRemoteControlling());
    }

    /** The remote control screen of the other member's box, once closed, no longer reports that member leaving. */
    @Test
    public void aClosedRemoteControlScreenSaysNothingWhenItsMemberLeaves() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone user opens it with a tap
        // what the conference model opens for a member's box
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("mid", other.getMemberId());
        ActivityController<RemoteControlActivity> remote = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup();
        remote.pause().stop().destroy();

        hangUpOther();
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
        idle();
        assertFalse(ShadowToast.showedToast("该成员已离会"));
    }

    @Test
    public void aScreenshotTaskToAListedFtpServerIsCreatedThenDeleted() throws Exception {
        server.screenshots().addFtpServer("录像存储", "127.0.0.1", 2121);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxControlTranslucentActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        MxControlTranslucentActivity panel = Robolectric.buildActivity(MxControlTranslucentActivity.class, intent).setup().get();
        panel.findViewById(R.id.btnCcScreenShot).performClick();
        Intent open = shadowOf(panel).getNextStartedActivity();
        CreateScreenShotActivity shot = Robolectric.buildActivity(CreateScreenShotActivity.class, open).setup().get();
        idle();

        // nothing picked yet: the time comes first
        shot.findViewById(R.id.btn_ok_create_shot).performClick();
        assertEquals("请选择截图时间", ShadowToast.getTextOfLatestToast());
        shot.findViewById(R.id.btn_screen_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shot.findViewById(R.id.btn_select_ftp).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("录像存储 127.0.0.1:2121", text(shot.getWindow().getDecorView(), R.id.tv_select_upload_add));
        ((EditText) shot.findViewById(R.id.et_add_conf_name)).setText("周会截图");
        shot.findViewById(R.id.btn_ok_create_shot).performClick();
        waitFor(() -> shot.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1:2121", server.screenshots().task(conference.getId()).get("uploadAddress").getAsString());

        // opened again, the screen shows the task and deletes it
        CreateScreenShotActivity again = Robolectric.buildActivity(CreateScreenShotActivity.class, open).setup().get();
        waitFor(() -> again.findViewById(R.id.ll_has_screen_shot).getVisibility() == View.VISIBLE);
        assertTrue(text(again.getWindow().getDecorView(), R.id.tv_has_screen_shoting).startsWith("目录：周会截图"));
        again.findViewById(R.id.btn_delete_shoting).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.screenshots().task(conference.getId()));
    }

    @Test
    public void theServersAutoCallShowsTheMembersOutAsInvited() throws Exception {
        hangUpOther();
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
        openPushChannel(server);
        JsonObject autoCall = new JsonObject();
        autoCall.addProperty("id", conference.getId());
        server.push().notifyUser(ContactUtil.getMyContact().getId(), "mx.conf3.autocall", autoCall, null);
        waitFor(() -> conference.getMemberByUserId(otherUid).getCallStatus() == IMHParticipant.CallStatus.INVITING);
    }

    /**
     * While the session screen shows the conference it holds its proximity lock; once the user ends
     * the conference the lock is let go and the screen stays open on the chat.
     */
    @Test
    public void leavesTheConferenceOrEndsIt() throws Exception {
        PowerManager.WakeLock proximity = ShadowPowerManager.getLatestWakeLock();
        assertTrue(proximity != null && proximity.isHeld());
        assertEquals("VideoCall:", shadowOf(proximity).getTag());
        click(R.id.btn_hangup_conf);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.findViewById(R.id.txt_end_conf).isShown());
        exit.findViewById(R.id.txt_end_conf).performClick();
        waitFor(() -> server.conferences().conf(conference.getId()) == null
                || server.conferences().conf(conference.getId()).isEnded());
        waitFor(() -> confFragment() == null && !proximity.isHeld());
        idle();
        assertFalse(session.isFinishing());
        assertEquals(View.GONE, session.findViewById(R.id.conf_fragment_container).getVisibility());
        assertTrue(session.findViewById(R.id.im_fragment_container).isShown());
    }

    /** The director screen in the running conference: the two-picture combination it chooses is what its preview lays out. */
    @Test
    public void directorChoosesTheLayoutOfTheConference() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        ActivityController<EduLayoutDirectorActivity> controller = Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup();
        EduLayoutDirectorActivity director = controller.get();
        idle();
        View panels = director.findViewById(R.id.function_layout);
        panels.findViewById(R.id.frame_combina_layout).performClick();
        IMHConferenceInfoModel info = MHConferenceModelFactory.getInstance().getInfoModel(conference.getId());
        // each picture the combination panel offers: single, 1+1, picture-in-picture, NxN, surround
        Object[][] choices = {
                {R.id.frame_combina_2_pip_layout, IMHConference.LayoutType.PIP_2},
                {R.id.frame_combina_single_layout, IMHConference.LayoutType.TILE_1},
                {R.id.frame_combina_pip_layout, IMHConference.LayoutType.PIP},
                {R.id.frame_combina_n_ride_n_layout, DirectorNxNLayoutUtil.getInstance().getLayoutType()},
                {R.id.frame_combina_sourround_layout, DirectorSourroundLayoutUtil.getInstance().getLayoutType()}};
        for (Object[] choice : choices) {
            panels.findViewById((Integer) choice[0]).performClick();
            waitFor(() -> director.getLayoutType() == choice[1] && info.getLayoutType() == choice[1]);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Auto guide: the tracking camera, a client of the director's port, reports a target appearing,
     * then the lecturer on the podium; the director brings the main class, then the lecturer, to the
     * main screen.
     */
    @Test
    public void autoDirectorFollowsTheTrackingCamera() throws Exception {
        long myUid = ContactUtil.getMyId();
        server.conferences().conf(conference.getId()).setScenes("AUTO_GUIDE", otherUid);
        server.groups().group(conference.getGroupId()).setMainClassroom(myUid);
        MHCore.getInstance().getGroupService().refreshGroupMembers(conference.getGroup(), true, new MHOperationCallback.SimpleCallback());
        waitFor(() -> refreshed().isAutoGuide() && conference.getGroup().getMainClassId() == myUid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        ActivityController<EduLayoutDirectorActivity> controller = Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup();
        try {
            waitFor(() -> onMainScreen() == other); // the preview first shows the other member
            ipcEvent("FF00000700070E"); // a target appears: the main class
            waitFor(() -> onMainScreen() == conference.getMyself());
            ipcEvent("FF00000700030A"); // the lecturer steps on the podium
            waitFor(() -> onMainScreen() == other);
        } finally {
            controller.pause().stop().destroy();
            // the next test's server gives its conference the same id, whose guide flag would stay
            MHAppPreference.getInstance().lastConferenceIsGuide.remove();
        }
    }

    /**
     * The director's guide toggle, pressed twice: a guided conference turns to auto guide, then back,
     * on the server and on the button; the conference learns each scene from the server's push.
     */
    @Test
    public void directorTogglesAutoGuide() throws Exception {
        server.conferences().conf(conference.getId()).setScenes("GUIDE", otherUid);
        waitFor(() -> refreshed().isGuide() && !conference.isAutoGuide());
        openPushChannel(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        ActivityController<EduLayoutDirectorActivity> controller = Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup();
        try {
            Button toggle = (Button) controller.get().findViewById(R.id.lesson_guide);
            assertEquals("自动导播", toggle.getText().toString());
            toggle.performClick();
            waitFor(() -> "AUTO_GUIDE".equals(server.conferences().conf(conference.getId()).getScenes())
                    && conference.isAutoGuide() && "手动导播".equals(toggle.getText().toString()));
            toggle.performClick();
            waitFor(() -> "GUIDE".equals(server.conferences().conf(conference.getId()).getScenes())
                    && !conference.isAutoGuide() && "自动导播".equals(toggle.getText().toString()));
        } finally {
            controller.pause().stop().destroy();
            // the next test's server gives its conference the same id, whose guide flag would stay
            MHAppPreference.getInstance().lastConferenceIsGuide.remove();
        }
    }

    /**
     * The director, in auto direction, adjusts a member's camera (its menu's camera item): auto
     * direction stops meanwhile, and runs again once the camera screen closes.
     */
    @Test
    public void autoDirectionRunsAgainAfterACameraAdjustment() throws Exception {
        MHAppPreference.getInstance().directorLayoutDefaultState.set(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        ActivityController<EduLayoutDirectorActivity> controller = Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup();
        EduLayoutDirectorActivity director = controller.get();
        try {
            assertTrue(directorPanel(director).findViewById(R.id.auto_director_layout).isSelected());
            director.startToMxPTZSetActivity(other);
            assertFalse(directorPanel(director).findViewById(R.id.auto_director_layout).isSelected());
            Intent ptz = shadowOf(director).getNextStartedActivityForResult().intent;
            assertEquals(otherUid, ptz.getLongExtra("contact_id", -1));
            controller.pause().stop();
            shadowOf(director).receiveResult(ptz, Activity.RESULT_CANCELED, null);
            controller.restart().resume();
            assertTrue(directorPanel(director).findViewById(R.id.auto_director_layout).isSelected());
        } finally {
            controller.pause().stop().destroy();
            MHAppPreference.getInstance().directorLayoutDefaultState.remove();
        }
    }

    /**
     * Five more members join the group but not the conference: the director counts them and pages
     * its bench on. Once the other member leaves, the conference's own count leaves no one for the
     * bench; paging back before the preview reloads then shows no page progress.
     */
    @Test
    public void pagingBackWhenNoBenchMembersRemainShowsNoPageProgress() throws Exception {
        List<MHIContact> more = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            more.add(ContactUtil.getContactById(server.accounts().ensureAccount("00861380000002" + i, "phone").userId));
        }
        MHCore.getInstance().getGroupService().addMemberList(conference.getGroup(), more, new MHOperationCallback.SimpleCallback());
        waitFor(() -> conference.getGroup().getMemberCount() == 7);
        ActivityController<EduLayoutDirectorActivity> controller = startDirector();
        EduLayoutDirectorActivity director = controller.get();
        View progress = director.findViewById(R.id.preview_area_Progress_layout);
        try {
            waitFor(() -> onMainScreen() == other);
            director.findViewById(R.id.preview_area_right_arrow_iv).performClick();
            assertEquals("2/2", text(director.getWindow().getDecorView(), R.id.progress_tv));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the page progress hides
            assertEquals(View.GONE, progress.getVisibility());
            hangUpOther();
            waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
            director.findViewById(R.id.preview_area_left_arrow_iv).performClick();
            assertEquals(View.GONE, progress.getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The director puts the other member in front (its menu's 前置显示), double-clicks it on the
     * main screen and, before the preview has reloaded, picks the single picture of the combination
     * panel: the reload that follows rebuilds the director's order of the members.
     */
    @Test
    public void aCombinationPickedRightAfterADoubleClickOnAPriorityMemberRebuildsTheDirectorsOrder() throws Exception {
        ActivityController<EduLayoutDirectorActivity> controller = startDirector();
        EduLayoutDirectorActivity director = controller.get();
        try {
            waitFor(() -> onMainScreen() == other);
            MHMemberCommonView shown = ((cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment) director
                    .getFragmentManager().findFragmentById(R.id.layoutPreviewContainer)).getMemberViews()[0];
            assertSame(other, shown.getParticipant());
            shown.performLongClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.priority_member_layout).performClick();
            assertTrue(MHConferenceModelFactory.getInstance().getInfoModel(conference.getId()).isParticipantLocked(other));
            shown.performClick();
            shown.performClick();
            idle(); // the double click
            View panels = director.findViewById(R.id.function_layout);
            panels.findViewById(R.id.frame_combina_layout).performClick();
            panels.findViewById(R.id.frame_combina_single_layout).performClick();
            // the pick clears the director's order; the reload (onMainScreen lets it run) fills it again
            List<IMHParticipant> order = ReflectionHelpers.getField(director, "directorParticipants");
            waitFor(() -> onMainScreen() != null && order.contains(conference.getMyself()) && order.contains(other));
            assertEquals(IMHConference.LayoutType.TILE_1, director.getLayoutType());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // ---- the error paths ----

    @Test
    public void rollCallOnAMemberWhoLeftIsRefusedWithANotice() throws Exception {
        MHConferenceControlModelFactory.getControlModel(conference.getId()).setControlMode(true);
        waitFor(() -> refreshed().isChairControl());
        // the member's menu is open when the member leaves; its entry then finds the member gone
        openMemberMenu(other);
        hangUpOther();
        waitFor(() -> !refreshed().getMemberByUserId(otherUid).isInConf());
        pickFromOpenMenu("指定发言");
        assertEquals("用户已离会", ShadowToast.getTextOfLatestToast());
        assertSame(null, refreshed().getTakeAttendance());
    }

    @Test
    public void aControlRequestThatFailsIsReported() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxControlTranslucentActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        MxControlTranslucentActivity panel = Robolectric.buildActivity(MxControlTranslucentActivity.class, intent).setup().get();
        // the server has ended the conference unseen by the client: it refuses the request (a request
        // that gets no answer at all reaches only CallbackX's empty onFailure(Exception), so no notice)
        ReflectionHelpers.setField(server.conferences().conf(conference.getId()), "ended", true);
        panel.findViewById(R.id.btnCcChairControl).performClick();
        waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MHConferenceControlModelFactory.getControlModel(conference.getId()).getConference().isChairControl());
    }

    // ---- helpers ----

    private void startSip() throws Exception {
        linphone = Robolectric.buildService(LinphoneService.class).create();
        registerSip();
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

    /** The tracking camera connects to the director's port and sends one event (hex bytes). */
    private static void ipcEvent(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        waitFor(() -> {
            try (Socket camera = new Socket("127.0.0.1", 61111)) {
                camera.getOutputStream().write(bytes);
                return true;
            } catch (ConnectException notYetListening) {
                return false;
            }
        });
    }

    /** The director's own panel (导播), opened from its menu: its auto button is selected while auto direction runs. */
    /** The director screen of the running conference, as its conference screen opens it. */
    private ActivityController<EduLayoutDirectorActivity> startDirector() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduLayoutDirectorActivity.class);
        intent.putExtra("conferenceId", conference.getId());
        intent.putExtra("groupID", conference.getGroupId());
        return Robolectric.buildActivity(EduLayoutDirectorActivity.class, intent).setup();
    }

    private static View directorPanel(EduLayoutDirectorActivity director) {
        director.findViewById(R.id.function_layout).findViewById(R.id.director_layout).performClick();
        idle();
        return director.findViewById(R.id.function_container_layout);
    }

    /** The member on the director's main screen (the first speaker), after 100 ms more of the main looper. */
    private IMHParticipant onMainScreen() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        List<IMHParticipant> speakers = MHConferenceModelFactory.getInstance().getInfoModel(conference.getId()).getSpeakerList();
        return speakers.isEmpty() ? null : speakers.get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
