/*
 * Signs one account in against a StubServer in setUp, then opens the live, player, lesson web,
 * record and capture and QR scan screens from the places that start them, under Robolectric.
 * Started activities are only recorded, so tests take each one with waitForStarted, build it from
 * its intent and hand results back with receiveResult. JusticeScreensTest also uses the
 * package-level helpers innerWebView, callPage, overlay, createGroup and waitForStarted.
 * createGroup works only once the SDK is signed in.
 */
package cn.com.dormetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.RecordAndCaptureService;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.LiveActivity;
import cn.com.dormetra.ui.activity.PlayerActivity;
import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.LessonWebFragment;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.dtr.zxing.activity.CaptureActivity;
import cn.github.lzyzsd.jsbridge.BridgeWebView;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.linphone.LinphoneService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.registerSip;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static cn.com.dormetra.ScreenTests.postAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live and player, the lesson web tab, record and capture, QR scan: each from where the program
 * opens it, signed in against the server replacement. What the justice build's discover tab opens
 * (lessons, its web page, record and capture) is in JusticeScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class LiveScreensTest {
    /**
     * Signed in before every test; tests compare the user ids they find with this account's id on
     * the stub.
     */
    private static final String ACCOUNT = "008613800000000";

    private StubServer server;
    /**
     * Made only by the player tests that need a real byte stream; otherwise null.
     */
    private MockWebServer stream;
    private ServiceController<LinphoneService> engine;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        // The app is pointed at the stub before loadHostsConfig rereads the hosts, so that the
        // sign-in below goes to the stub.
        pointAt(server);
        PhoneCallApplication.getInstance().loadHostsConfig();
        // the SIP engine, which the app's MxService starts
        engine = Robolectric.buildService(LinphoneService.class).create();
        // Done last, with the stub and the SIP service already running, so every test starts
        // signed in.
        signIn(server, ACCOUNT);
    }

    @After
    public void tearDown() throws Exception {
        // Only the player tests create a stream server, so the null check covers all the others.
        if (stream != null) stream.shutdown();
        signOut();
        engine.destroy();
        server.shutdown();
    }

    // ---- live and player ----

    @Test
    public void liveStreamPageMovesIntoTheConferenceOnceItsGroupHasIt() throws Exception {
        MHIGroup group = createGroup("直播团队");
        // Another account starts the conference, so the user is not in it yet.
        String confId = startConferenceAsAnother(group.getId());
        String url = "http://127.0.0.1:" + server.getHttpPort() + "/live/" + confId;
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                liveIntent(LiveActivity.class, url, confId, sessionIdOf(group))).setup().get();
        // The page loads the live url that the intent carried.
        assertEquals(url, innerWebView(live, R.id.webView_live).getUrl());

        // the app learns of the group's conference, as its lists do when they refresh
        MHCore.getInstance().getConferenceService().queryConfIdByGroups(Collections.singleton(group.getId()), null);
        // Once the app learns of the conference, the page moves to the group's session, opened
        // inside the conference, and finishes.
        Intent session = waitForStarted(SessionActivity.class);
        assertEquals(sessionIdOf(group), session.getIntExtra("id", -1));
        assertTrue(session.getBooleanExtra("isInConf", false));
        assertTrue(live.isFinishing());
    }

    @Test
    public void liveStreamPageStaysWhenAnotherConferenceConnects() throws Exception {
        MHIGroup group = createGroup("直播团队");
        String confId = startConferenceAsAnother(group.getId());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                liveIntent(LiveActivity.class, "http://127.0.0.1:1/live/" + confId, confId, sessionIdOf(group))).setup().get();

        connectOwnConference(createGroup("另一团队"));
        // A conference of a different group connecting starts no session screen and leaves the
        // page in place.
        assertNull(nextStarted(SessionActivity.class));
        assertFalse(live.isFinishing());
    }

    @Test
    public void liveWithoutALinkOrAnEndedConferenceSaysSo() throws Exception {
        // An empty url only raises the bad-link toast.
        Robolectric.buildActivity(LiveActivity.class, liveIntent(LiveActivity.class, "", "c1", 7)).setup();
        assertEquals("返回直播链接异常，请重新再试", ShadowToast.getTextOfLatestToast());

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                liveIntent(LiveActivity.class, "http://127.0.0.1:1/live/c2", "c2", -1)).setup().get();
        // Session id -1 with the join button gives the conference-ended toast, and the page stays
        // open.
        live.findViewById(R.id.joinSipConfBtn).performClick();
        assertEquals("当前会议已结束", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
    }

    @Test
    public void playerPlaysTheStreamAndOffersToLeaveAtItsEnd() throws Exception {
        stream = new MockWebServer();
        // The single response is all the stream there is; once it has been read, the player
        // reaches the end and shows its exit dialog.
        stream.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])));
        stream.start();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                liveIntent(PlayerActivity.class, stream.url("/live/c1.flv").toString(), "c1", 7)).setup().get();
        // Robolectric never creates the surface, and playback starts from the surface callbacks,
        // so they are fired by hand.
        surfaceCreated(player);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Exactly one request: at the end of the stream the player did not fetch again.
        assertEquals(1, stream.getRequestCount());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前会议已结束", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerStaysWhenAnotherConferenceConnects() throws Exception {
        MHIGroup group = createGroup("直播团队");
        String confId = startConferenceAsAnother(group.getId());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                liveIntent(PlayerActivity.class, "http://127.0.0.1:1/live/" + confId + ".flv", confId, sessionIdOf(group))).setup().get();

        connectOwnConference(createGroup("另一团队"));
        assertNull(nextStarted(SessionActivity.class));
        assertFalse(player.isFinishing());
    }

    @Test
    public void playerRetriesABrokenStream() throws Exception {
        stream = new MockWebServer();
        // Both answers are 404, so the retry fails as well and the player keeps trying rather than
        // finishing.
        stream.enqueue(new MockResponse().setResponseCode(404));
        stream.enqueue(new MockResponse().setResponseCode(404));
        stream.start();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                liveIntent(PlayerActivity.class, stream.url("/live/c1.flv").toString(), "c1", 7)).setup().get();
        surfaceCreated(player);

        waitFor(() -> "当前会议中断，正在尝试恢复".equals(ShadowToast.getTextOfLatestToast()));
        // Five seconds on the main looper's clock lets the delayed retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // At least two requests: the first try and at least one retry.
        waitFor(() -> stream.getRequestCount() >= 2);
        assertFalse(player.isFinishing());
    }

    // ---- web pages ----

    @Test
    public void lessonTabLoadsTheAreasPageAndAnswersItThroughTheBridge() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        LessonWebFragment tab = new LessonWebFragment();
        // commitNow runs the transaction at once, so the tab's views exist on the next line.
        main.getFragmentManager().beginTransaction().add(R.id.main_fragment_container, tab).commitNow();

        android.webkit.WebView page = innerWebView(main, R.id.webView_first);
        // The page is the area's web url as SelectAreaServerManager holds it.
        assertEquals(SelectAreaServerManager.getInstance().getWebUrl(), page.getUrl());
        String answer = callPage(page, "getAppData");
        // The bridge's answer carries the signed-in user's id, which is the failure message if the
        // check fails.
        assertTrue(answer, answer.contains(String.valueOf(server.accounts().account(ACCOUNT).userId)));
    }

    // ---- record and capture ----

    @Test
    public void recordAndCaptureClosesWhenTheServiceQuits() throws Exception {
        ActivityController<RecordAndCaptureActivity> screen = Robolectric.buildActivity(RecordAndCaptureActivity.class).setup();
        ServiceController<RecordAndCaptureService> recorder = Robolectric.buildService(RecordAndCaptureService.class).create();
        // The event is an inner class of the service, so it needs the live service instance; the
        // screen receives it on the default EventBus and finishes.
        EventBus.getDefault().post(recorder.get().new ExitRecordAndCaptureInterfaceEvent());
        idle();
        assertTrue(screen.get().isFinishing());
        screen.pause();
        recorder.destroy();
    }

    // ---- QR scan ----

    @Test
    public void scannedCodesTakeTheirActions() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();

        // The stub's dimensions map resolves a scanned key to a card. A url ending in "mxqr" plus
        // a key, such as mxqrC1, resolves the key C1 to this contact card.
        long other = server.accounts().ensureAccount("008613900000000", "phone").userId;
        JsonObject contact = new JsonObject();
        contact.addProperty("plat", "mobile");
        contact.addProperty("type", "contact");
        contact.addProperty("id", other);
        server.dimensions().put("C1", contact);
        scan(main, "http://qr.example/mxqrC1");
        assertEquals(other, waitForStarted(ContactDetailActivity.class).getLongExtra("contact_id", -1));

        // a group code carries the group's share number; the user is already in the group
        MHIGroup group = createGroup("扫码团队");
        final boolean[] shared = new boolean[1];
        // The share number must be enabled before the join card can carry it.
        MHCore.getInstance().getGroupService().setShareIdEnabled(group, true, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                shared[0] = true;
            }
        });
        waitFor(() -> shared[0]);
        JsonObject join = new JsonObject();
        join.addProperty("plat", "mobile");
        join.addProperty("type", "join");
        join.addProperty("id", group.getId());
        join.addProperty("shareid", group.getShareId());
        server.dimensions().put("G1", join);
        scan(main, "http://qr.example/mxqrG1");
        assertEquals(sessionIdOf(group), waitForStarted(SessionActivity.class).getIntExtra("id", -1));

        // A raw JSON PC login code makes the app store its qrkey as the PC login key.
        scan(main, "{\"plat\":\"PC\",\"qrkey\":\"k-1\",\"action\":\"login\"}");
        waitFor(() -> "k-1".equals(SharePreferenceUtil.getPcLoginKey(null)));

        scan(main, "https://www.example.org/page");
        // Any other url opens as a VIEW intent with no component, hence the null kind.
        Intent view = waitForStarted(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/page", view.getDataString());
    }

    @Test
    public void anUnknownCodeIsReported() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // NONE is not in the dimensions map, so resolving it fails and the toast shows.
        scan(main, "http://qr.example/mxqrNONE");
        waitFor(() -> "处理二维码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private static Intent liveIntent(Class<? extends Activity> screen, String url, String confId, int sessionId) {
        // LiveActivity and PlayerActivity both read these extras; tests without a group pass a
        // session id of their own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("liveUrl", url);
        intent.putExtra("confId", confId);
        intent.putExtra("sessionId", sessionId);
        return intent;
    }

    static android.webkit.WebView innerWebView(Activity activity, int id) {
        // The layout holds a BridgeWebView; its getView returns the platform WebView whose shadow
        // the tests read.
        return (android.webkit.WebView) ((BridgeWebView) activity.findViewById(id)).getView();
    }

    /** The page calls a bridge handler, as its script does; returns the script that answers it. */
    static String callPage(android.webkit.WebView page, String handler) throws Exception {
        // AppJsBridge is the name under which the bridge registers its Java side on the page.
        Object javaSide = shadowOf(page).getJavascriptInterface("AppJsBridge");
        Method send = javaSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // Calls send as the page's script would, with empty arguments and callback id cb_1; the
        // handler answers by loading script into the page, which getLastLoadedUrl returns after
        // idle.
        send.invoke(javaSide, handler, "{}", "cb_1");
        idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Another user starts a conference in the group, through the server as the app would. */
    private String startConferenceAsAnother(String groupId) throws Exception {
        // Returns the new conference's id from the server's create response.
        return postAs(server, "008613700000000", "/conf/createconf/group", "{\"gid\":\"" + groupId + "\"}").get("id").getAsString();
    }

    /** The user starts a conference of the group over SIP; answers once its call has connected. */
    private void connectOwnConference(MHIGroup group) throws Exception {
        // SIP registration comes first, because the conference connects as a call over it.
        registerSip();
        final boolean[] created = new boolean[1];
        IMHConference conference = MHCore.getInstance().getConferenceService().createConference(
                com.telvilix.mhsdk.session.SessionUtil.getSession(group), "", true, true, false,
                new MHOperationCallback.ErrorMessageCallback() {
                    @Override
                    protected void onSuccess() {
                        created[0] = true;
                    }
                });
        // The success callback alone is not enough; the wait continues until the user's own member
        // is in the conference.
        waitFor(() -> created[0] && conference.getMyself() != null && conference.getMyself().isInConf());
        idle();
    }

    private static void surfaceCreated(PlayerActivity player) {
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // Fires each registered callback as a real surface would: created first, then changed to
        // 1280 by 720 with format 0.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
    }

    static View overlay() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        // Searches every window view that the shadow window manager holds for the recorder's
        // preview; if none has it, the AssertionError gives a clear failure.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.record_surfaceview) != null) return view;
        }
        throw new AssertionError("no overlay");
    }

    static MHIGroup createGroup(String name) throws Exception {
        final MHIGroup[] made = new MHIGroup[1];
        // No members are added at creation; the callback fills made once the server answers, and
        // waitFor polls for that.
        MHCore.getInstance().getGroupService().createGroup(name, false, true, new ArrayList<MHIContact>(),
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup group) {
                        made[0] = group;
                    }
                });
        waitFor(() -> made[0] != null);
        return made[0];
    }

    private static int sessionIdOf(MHIGroup group) {
        return com.telvilix.mhsdk.session.SessionUtil.getSession(group).getId();
    }

    /** The scan button opens the scanner; it reads text and hands it back to the main screen. */
    private static void scan(AppMainActivity main, String text) throws Exception {
        main.findViewById(R.id.scan_iv).performClick();
        Intent open = waitForStarted(CaptureActivity.class);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        // handleDecode stands in for a camera read, and the scanner then finishes with its result.
        scanner.handleDecode(text);
        assertTrue(scanner.isFinishing());
        // The scanner's result goes back to the main screen by hand, keyed by the intent that
        // opened it.
        shadowOf(main).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** The next activity started of that kind (any kind for null); the others before it are passed. */
    static Intent waitForStarted(Class<? extends Activity> kind) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains recorded starts in order: intents of other kinds are consumed and lost to
            // later calls. A null kind takes the first intent of any kind, including intents that
            // have no component.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (kind == null || (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName()))) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Reached only if waitFor returned; the assertion guards against it returning without a
        // match.
        assertNotNull(found[0]);
        return found[0];
    }
}
