package cn.com.dormetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.msg.MessageEventToGoCamera;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.InputConferenceIDActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.activity.TvMainActivity;
import cn.com.dormetra.ui.fragment.LoginTvAuthorizeStep1Fragment;

import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.listenAs;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.openPushChannel;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.postAs;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV start: on a host whose configuration is a television's, the launcher leads to the TV
 * authorisation-code login and from there to the TV home, and the signed-in TV joins a conference
 * by its number. A class of its own: the device type is fixed once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class, qualifiers = "television")
public class TvStartTest {
    private static final String OTHER = "008613800000001";

    private StubServer server;
    private ServiceController<LinphoneService> sip;
    private ActivityController<SessionActivity> confScreen;
    private ActivityController<TvMainActivity> home;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, 0); // the TLS port carries the push websocket, which a test may open
        pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (confScreen != null) confScreen.pause().stop().destroy();
            signOut();
            // the conference's exit, flushed after the logout, still asks the engine
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            if (sip != null) sip.destroy();
            server.shutdown();
            ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", null);
        }
    }

    @Test
    public void tvSignsInWithAnAuthorisationCodeAndReachesTheTvHome() throws Exception {
        TvMainActivity tv = signInFromTheLauncher("20240002");
        assertTrue(tv.findViewById(R.id.btn_create_conf).isShown());
    }

    /** The TV home's clock listens to the time ticks once while shown, and not while paused. */
    @Test
    public void tvHomeListensToTheClockOnceWhileShownAndNotWhilePaused() throws Exception {
        TvMainActivity tv = signInFromTheLauncher("20240004");
        home.pause();
        assertEquals(0, clockReceiversOf(tv));
        home.resume();
        assertEquals(1, clockReceiversOf(tv));
    }

    /** A box that conferences call: registered once signed in, it places its join at once. */
    @Test
    public void signedInTvIsRegisteredAndJoinsAConferenceByItsNumber() throws Exception {
        joinAConferenceByItsNumber();
    }

    /** In the conference, a camera preset key (code 29) is announced to the members in the conference. */
    @Test
    public void aCameraKeyInTheConferenceIsAnnouncedToItsMembers() throws Exception {
        joinAConferenceByItsNumber();
        openPushChannel(server);
        List<String> received = listenAs(server, OTHER);
        EventBus.getDefault().post(new MessageEventToGoCamera("29"));
        waitFor(() -> received.toString().contains("ToastChnagePreset"));
    }

    /** Bringing the member already in the first picture to the main screen leaves the pictures as they were. */
    @Test
    public void bringingTheFirstPictureMemberToTheMainScreenKeepsThePictures() throws Exception {
        joinAConferenceByItsNumber();
        ConferenceNewFragment conf = (ConferenceNewFragment) confScreen.get().getFragmentManager().findFragmentById(R.id.conf_fragment_container);
        IMHConferenceInfoModel info = conf.getMainFragment().conferenceInfoModel;
        waitFor(() -> info.getSpeakerList().size() >= 2);
        List<IMHParticipant> before = new ArrayList<>(info.getSpeakerList());
        conf.getMainFragment().bringToMainScreen(before.get(0));
        assertEquals(before, info.getSpeakerList());
    }

    /** Another user's conference, joined by the signed-in TV by the number its group is shared under. */
    private void joinAConferenceByItsNumber() throws Exception {
        // another user's conference, its group shared under a ten-digit number
        long other = server.accounts().ensureAccount(OTHER, "phone").userId;
        String groupId = server.groups().addRealnameGroup("会议室", other, Collections.emptyList(), Collections.emptyList()).getId();
        String number = postAs(server, OTHER, "/group/share/enable", "{\"groupid\":\"" + groupId + "\",\"enable\":true}")
                .get("share_id").getAsString();
        postAs(server, OTHER, "/conf/createconf/group", "{\"gid\":\"" + groupId + "\"}");
        // the SIP engine's service, as MxService starts it on Android
        sip = Robolectric.buildService(LinphoneService.class).create();
        TvMainActivity tv = signInFromTheLauncher("20240003");
        waitFor(LinphoneManager::isRegistered);

        tv.findViewById(R.id.btn_join_conf).performClick();
        Intent ask = nextStarted(InputConferenceIDActivity.class);
        InputConferenceIDActivity input = Robolectric.buildActivity(InputConferenceIDActivity.class, ask).setup().get();
        ((EditText) input.findViewById(R.id.et_conference_id)).setText(number);
        input.findViewById(R.id.btn_conference_id_ok).performClick();
        shadowOf(tv).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        // the conference runs: the TV asks before it joins (its progress dialog is an AlertDialog too)
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> nextStarted(SessionActivity.class) != null);
        waitFor(() -> LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.StreamsRunning);
        confScreen = Robolectric.buildActivity(SessionActivity.class, nextStarted(SessionActivity.class)).setup();
        waitFor(() -> confScreen.get().getFragmentManager().findFragmentById(R.id.conf_fragment_container) instanceof ConferenceNewFragment);
    }

    /** The launcher, the authorisation-code login, and the TV home it leads to. */
    private TvMainActivity signInFromTheLauncher(String code) throws Exception {
        assertTrue(MHConstants.isTv());
        server.accounts().addAuthorizationCode(code, "box" + code);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        assertTrue(login.getFragmentManager().findFragmentById(R.id.login_container) instanceof LoginTvAuthorizeStep1Fragment);

        ((EditText) login.findViewById(R.id.ed_authorize)).setText(code);
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> nextStarted(TvMainActivity.class) != null);
        Intent started = nextStarted(TvMainActivity.class);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedIn());
        home = Robolectric.buildActivity(TvMainActivity.class, started).setup();
        idle();
        return home.get();
    }

    /** How many receivers of the time tick the TV home has registered. */
    private static int clockReceiversOf(TvMainActivity tv) {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(tv.getApplication()).getRegisteredReceivers()) {
            if (w.context == tv.getBaseContext() && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)) count++;
        }
        return count;
    }
}
