/*
 * Runs the justice build's screens under Robolectric against a StubServer, which also acts as the
 * JVM's http proxy so that requests to the area server's fixed host reach it. Each test starts at
 * the splash screen with launchToLogin, picks a district with pickRegion and signs in with signIn.
 * openMain chains these three, and openDiscover, openTimetable and openLessonDetail go on from it
 * into the discover tab's screens. setUp seeds the stub's area tree, the account and the SIP
 * service. tearDown undoes all of that, including the saved region and the picker's cached
 * singleton, so that the next test's region pick runs from the start again.
 */
package cn.com.dormetra.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.RecordAndCaptureService;
import cn.com.dormetra.RecordFileUploadService;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout1;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout2;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout3;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.EduInstructActivity;
import cn.com.dormetra.ui.activity.EduLayoutDirectorActivity;
import cn.com.dormetra.ui.activity.EduLessonCourseActivity;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.LawHelpApplicationActivity;
import cn.com.dormetra.ui.activity.LessonDetailActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.ui.fragment.JusticeFragment;
import cn.com.dormetra.ui.fragment.MeFragment;
import cn.com.dormetra.ui.fragment.SessionListFragment;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MxDialog;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.group.MHIGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.LessonApi;
import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.networkBarFollowsTheNetwork;
import static cn.com.dormetra.ScreenTests.nextStartedService;
import static cn.com.dormetra.ScreenTests.postAs;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static cn.com.dormetra.ScreenTests.waitForTheImAccount;
import static cn.com.dormetra.ui.LiveScreensTest.callPage;
import static cn.com.dormetra.ui.LiveScreensTest.createGroup;
import static cn.com.dormetra.ui.LiveScreensTest.innerWebView;
import static cn.com.dormetra.ui.LiveScreensTest.overlay;
import static cn.com.dormetra.ui.LiveScreensTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The justice build (mvn -B test -Dapp.flavor=sifa -Dapp.channel.type=JUSTICE -Dtest=JusticeScreensTest;
 * the default build leaves this class out): from the launcher, the region picked against the
 * server replacement's area server, sign-in through the region's hosts, the older main screen and
 * its tabs, and what its discover tab opens. The area server's fixed host is reached with the
 * server replacement as the JVM's http proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class JusticeScreensTest {
    /**
     * The phone number typed into the login form; the stub's accounts are keyed by ACCOUNT, which
     * is the "0086" prefix followed by this number.
     */
    private static final String MOBILE = "13800000000";
    private static final String ACCOUNT = "0086" + MOBILE;

    /**
     * Started fresh for each test on a free port and shut down in tearDown; every screen here
     * talks to it.
     */
    private StubServer server;
    private ServiceController<LinphoneService> engine;
    /**
     * Kept so that tearDown can destroy the login screen; it stays null only when a test fails
     * before launchToLogin.
     */
    private ActivityController<LoginActivity> loginScreen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take a free port; getHttpPort reports the port it took, which the
        // proxy properties below and the host assertions need.
        server = new StubServer();
        server.start(0, -1);
        // The proxy setting is JVM-wide, so it also covers the area server's fixed host; tearDown
        // clears both properties after the server is down.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
        // The tree hangs under the channel entry as SelectAreaServerManager builds it. Each
        // child's DN prefixes its parent's, so the district becomes "ou=530102," followed by the
        // city's DN.
        String channel = SelectAreaServerManager.buildChannelDn(null);
        String province = "ou=530000," + channel;
        String city = "ou=530100," + province;
        String district = "ou=530102," + city;
        server.areas().addArea(channel, province, "云南省", "530000");
        server.areas().addArea(province, city, "昆明市", "530100");
        server.areas().addArea(city, district, "五华区", "530102");
        // A second district with no app added; anAreaWithoutAServerSaysSo picks it to reach the
        // no-server toast.
        server.areas().addArea(city, "ou=530103," + city, "盘龙区", "530103");
        // Only this district has an app, so picking it leads to the confirm dialog that pickRegion
        // accepts.
        server.areas().addApp(district, "五华司法", "wh", null);
        // Set before any screen is built, so every activity that reads it sees false.
        MHAppPreference.getInstance().useLocalConfig.set(false);
        // a user who gave a name at an earlier login: the login goes on to the main screen
        server.accounts().ensureAccount(ACCOUNT, "phone").realName = "张三";
        // the SIP engine, which the app's MxService starts
        engine = Robolectric.buildService(LinphoneService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // the login screen goes, with it the captcha countdown's thread, which would post to the
        // next test's main looper while the host sets it up
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy();
        }
        // A test that reached sign-in waits for waitForTheImAccount before signOut; a test that
        // stopped earlier goes straight to signOut.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            waitForTheImAccount();
        }
        signOut();
        // the next test picks its region anew, in a process that has cached no area server answer
        SelectAreaServerManager.getInstance().saveSelection(null, null, null);
        // saveSelection clears the stored pick, and nulling the static instance drops the
        // singleton itself, so the next getInstance builds a new one.
        ReflectionHelpers.setStaticField(SelectAreaServerManager.class, "instance", null);
        engine.destroy();
        server.shutdown();
        // Cleared last, after the stub is shut down, so that later tests in the same JVM send http
        // directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theRegionsHostsArePickedAndTheUserSignsInThroughThem() throws Exception {
        // The assertions below hold only in the sifa flavor, which the build's flags select.
        assertTrue(MHAppRuntimeInfo.isSifaFlavor());
        LoginActivity login = launchToLogin();
        pickRegion(login);
        // The district picked last is the one the manager reports for -1.
        assertEquals("五华区", SelectAreaServerManager.getInstance().getAreaOuName(-1));
        // The hosts loaded for the region are the stub's own address and port, which is why the
        // sign-in below reaches it.
        assertEquals("127.0.0.1", MHServerHosts.getCurrentHosts().getMainHost());
        assertEquals(String.valueOf(server.getHttpPort()), MHServerHosts.getCurrentHosts().getHttpPort());

        // the phone step's upgrade check asks the region's server, at the label it named
        server.upgrade().release(login.getString(R.string.update_apkname), "99.0", "http://127.0.0.1/phonecall.apk", "", false);
        // signIn returns once MainActivity is built; its first fragment must be the sessions list.
        MainActivity main = signIn(login);
        assertTrue(main.getCurrentFragment() instanceof SessionListFragment);
        // The upgrade answer arrives asynchronously, so the test polls newVersion until it holds
        // the released "99.0" rather than asserting at once.
        waitFor(() -> "99.0".equals(PhoneCallApplication.newVersion));
    }

    @Test
    public void anAreaWithoutAServerSaysSo() throws Exception {
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.button_log_in).performClick();
        // The same path as pickRegion, stopped before the confirm dialog, which never appears for
        // a district without an app.
        Intent open = waitForStarted(SelectServerActivity.class);
        SelectServerActivity picker = Robolectric.buildActivity(SelectServerActivity.class, open).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.vertital_listView);
        pick(list, "云南省");
        pick(list, "昆明市");
        pick(list, "盘龙区");

        waitFor(() -> "未匹配到服务区域".equals(ShadowToast.getTextOfLatestToast()));
        // With no confirm dialog, the picker stays open and nothing is saved.
        assertFalse(picker.isFinishing());
        assertNull(SelectAreaServerManager.getInstance().getSavedAppInfo());
    }

    @Test
    public void eachTabOfTheMainScreenOpens() throws Exception {
        MainActivity main = openMain();
        // ids and kinds are parallel arrays: tapping ids[i] must show a fragment of kinds[i].
        // Sessions comes last, so the loop also checks the return to the screen's first tab.
        int[] ids = {R.id.rb_tab_contact, R.id.rb_tab_discover, R.id.rb_tab_web, R.id.rb_tab_me, R.id.rb_tab_session};
        Class<?>[] kinds = {ContactListFragment.class, DiscoverFragment.class, JusticeFragment.class,
                MeFragment.class, SessionListFragment.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            idle();
            // The class name is the failure message, so a failure names the tab that broke.
            assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(main.getCurrentFragment()));
            // isShown also requires every ancestor to be visible, so a fragment that is attached
            // but hidden behind another fails here.
            assertTrue(kinds[i].getSimpleName(), main.getCurrentFragment().getView().isShown());
        }
    }

    @Test
    public void theSessionsTabsBarFollowsTheNetwork() throws Exception {
        // The shared network-bar check from ScreenTests, given this build's main screen.
        networkBarFollowsTheNetwork(openMain());
    }

    // ---- the justice tab ----

    @Test
    public void theLegalHelpSearchListsTheLawyerWhoseNameHoldsTheTypedText() throws Exception {
        // The last argument of the inner department is the person's id from the line above, which
        // places that person in the department.
        server.contacts().addPerson(30001, "赵明远", "13900000001");
        server.contacts().addDepartment("o=legalservices", "法律服务");
        server.contacts().addDepartment("ou=lawyers,o=legalservices", "律师事务所", 30001);
        MainActivity main = openMain();
        main.findViewById(R.id.rb_tab_web).performClick();
        idle();
        main.findViewById(R.id.rl_justice_law_help).performClick();
        // Robolectric only records started activities, so the help screen is built from the
        // recorded intent.
        LawHelpApplicationActivity help = Robolectric.buildActivity(LawHelpApplicationActivity.class,
                waitForStarted(LawHelpApplicationActivity.class)).setup().get();

        ((EditText) help.findViewById(R.id.filter_edit)).setText("明远");
        // The text typed is only part of the person's name, so the match must be on a substring;
        // the filter answers asynchronously, hence the poll.
        ListView list = (ListView) help.findViewById(R.id.list_contact);
        waitFor(() -> listsMember(list, "赵明远"));
    }

    // ---- the discover tab: web pages, record and capture ----

    @Test
    public void webPageOpenedFromDiscoverClosesOnThePagesCall() throws Exception {
        // With list taps on, the live course entry opens a web page; openTimetable uses the same
        // entry with taps off to reach the timetable.
        MainActivity main = openDiscover(true);
        main.findViewById(R.id.layout_live_course).performClick();
        Intent open = waitForStarted(H5Activity.class);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, open).setup().get();

        android.webkit.WebView page = innerWebView(h5, R.id.h5_webview);
        // The page loads exactly the url the intent carried.
        assertEquals(open.getStringExtra("url"), page.getUrl());
        // callPage stands in for the page's script calling closeWebView through the bridge, which
        // must finish the screen.
        callPage(page, "closeWebView");
        assertTrue(h5.isFinishing());

        // A second H5Activity with no url extra shows the empty-address toast instead of loading
        // anything.
        Robolectric.buildActivity(H5Activity.class, new Intent()).setup();
        assertEquals("网页地址为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordAndCaptureKeepsItsOverlayInFrontAndStopsOnBack() throws Exception {
        // Set before openMain, so the discover tab built later reads it.
        MHAppPreference.getInstance().discoverListTap.set(true);
        MainActivity main = openMain();
        // a body-worn camera's (DSJ) entry, which signs in with an authorisation code instead
        ShadowBuild.setModel("DSJ-A1");
        // The model is already set before the tab is opened.
        main.findViewById(R.id.rb_tab_discover).performClick();
        idle();
        main.findViewById(R.id.layout_record_or_capture).performClick();
        Intent open = waitForStarted(RecordAndCaptureActivity.class);
        ActivityController<RecordAndCaptureActivity> screen = Robolectric.buildActivity(RecordAndCaptureActivity.class, open).setup();

        // Opening the screen starts two services, which are only recorded. The recorder is built
        // from its recorded intent, and the upload service is only checked to have been started.
        Intent service = nextStartedService(RecordAndCaptureService.class);
        assertNotNull(nextStartedService(RecordFileUploadService.class));
        ServiceController<RecordAndCaptureService> recorder =
                Robolectric.buildService(RecordAndCaptureService.class, service).create().startCommand(0, 1);
        // overlay() finds the window that the recorder added to the window manager.
        View overlay = overlay();

        // Pausing shrinks the overlay to a width of 1 and resuming widens it again; the window
        // stays attached throughout.
        screen.pause();
        assertEquals(1, overlay.getLayoutParams().width);
        screen.resume();
        assertTrue(overlay.getLayoutParams().width > 1);

        // Back finishes the screen, removes the overlay window and stops the recorder from within,
        // which isStoppedBySelf confirms.
        screen.get().onBackPressed();
        idle();
        assertTrue(screen.get().isFinishing());
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        // Under Robolectric stopSelf only marks the service, so the test destroys it itself.
        recorder.destroy();
    }

    // ---- the discover tab: lessons ----

    @Test
    public void weeklyTimetableShowsThisWeeksLessons() throws Exception {
        // One slot and one course on today's weekday. "g-none" is not a group made by createGroup,
        // which is enough because this test only reads the grid.
        server.lessons().addSlot(1, 1, "8:00", "8:45");
        server.lessons().addCourse("101", LessonApi.today(), 1, "数学", "一班", "g-none");
        EduLessonCourseActivity timetable = openTimetable(openDiscover(false));

        GridView grid = (GridView) timetable.findViewById(R.id.mx_lesson_gridview);
        // Day d sits at cell d + 1 in the assertions, so days 1 to 7 fill cells 2 to 8, and the
        // count of 9 includes two cells before them. If today is day 3, the course is at cell 4
        // and day 4's empty cell at 5. On day 7, 7 % 7 + 2 wraps to cell 2, which is day 1.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("数学", ((com.telvilix.mhsdk.lesson.LessonBean) grid.getAdapter().getItem(LessonApi.today() + 1)).getCourseName());
        assertEquals("未安排", ((com.telvilix.mhsdk.lesson.LessonBean) grid.getAdapter().getItem(LessonApi.today() % 7 + 2)).getCourseName());
    }

    @Test
    public void aLessonsDetailStartsItsLessonConference() throws Exception {
        MainActivity main = openDiscover(false);
        // A real group this time, created through the SDK, because starting the lesson opens a
        // conference in it.
        MHIGroup group = createGroup("一班");
        server.lessons().addSlot(1, 1, "8:00", "8:45");
        server.lessons().addCourse("101", LessonApi.today(), 1, "数学", "一班", group.getId());
        // Cell today() + 1 holds today's course in slot 1, by the same cell rule as the timetable
        // test.
        LessonDetailActivity detail = openLessonDetail(openTimetable(main), LessonApi.today() + 1);

        startFirstLesson(detail);
        Intent director = waitForStarted(EduLayoutDirectorActivity.class);
        // The director screen is only recorded; its intent must carry the course id and the group
        // id of the lesson.
        assertEquals("101", director.getStringExtra("courseID"));
        assertEquals(group.getId(), director.getStringExtra("groupID"));
    }

    /** A non-interactive course's lesson opens the instruct screen: one tile, then its two- and three-tile layouts. */
    @Test
    public void anInstructLessonOpensTheInstructLayouts() throws Exception {
        MainActivity main = openDiscover(false);
        MHIGroup group = createGroup("三班");
        server.lessons().addSlot(1, 1, "8:00", "8:45");
        server.lessons().addCourse("103", LessonApi.today(), 1, "英语", "三班", group.getId());
        // Marking course 103 with this group type routes its lesson to EduInstructActivity instead
        // of the director screen.
        server.lessons().setGroupType("103", "录播");
        startFirstLesson(openLessonDetail(openTimetable(main), LessonApi.today() + 1));
        Intent open = waitForStarted(EduInstructActivity.class);
        assertEquals("103", open.getStringExtra("courseID"));
        // Another account joins the lesson's conference through the stub before the screen is
        // built, so it is already in the conference when the screen first loads.
        postAs(server, "008613700000000", "/conf/" + open.getStringExtra("conferenceId") + "/join", "{\"mode\":\"NORMAL\"}");
        // ensureAccount returns the account that postAs used, so its user id can be compared with
        // the ids shown in the tiles.
        String other = String.valueOf(server.accounts().ensureAccount("008613700000000", "phone").userId);
        String me = String.valueOf(server.accounts().account(ACCOUNT).userId);

        ActivityController<EduInstructActivity> screen = Robolectric.buildActivity(EduInstructActivity.class, open).setup();
        EduInstructActivity instruct = screen.get();
        // Advances the main looper's clock by 600 ms, so the posts that setup delayed get to run
        // before the first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The one-tile layout must hold the other member.
        waitFor(() -> other.equals(placed(instruct, ConferenceInstructLayout1.class)));
        // The other member shows under its account name; the user shows under the real name set in
        // setUp.
        assertEquals("008613700000000", ((TextView) instruct.findViewById(R.id.confMemberName1)).getText().toString());
        assertEquals("张三", ((TextView) instruct.findViewById(R.id.confMemberName2)).getText().toString());

        instruct.findViewById(R.id.switch_for_two_secreen).performClick();
        // placed lists the tile ids in order: two tiles give the other member, then the user.
        waitFor(() -> (other + " " + me).equals(placed(instruct, ConferenceInstructLayout2.class)));
        instruct.findViewById(R.id.switch_for_three_secreen).performClick();
        // The third tile stays empty and is reported as "-".
        waitFor(() -> (other + " " + me + " -").equals(placed(instruct, ConferenceInstructLayout3.class)));
        screen.pause().stop().destroy();
    }

    @Test
    public void aLessonOfAnotherDayIsNotStarted() throws Exception {
        MainActivity main = openDiscover(false);
        MHIGroup group = createGroup("二班");
        // The next weekday, wrapping 7 to 1: if today is day 5, the course goes on day 6 and its
        // cell is 7.
        int otherDay = LessonApi.today() % 7 + 1;
        server.lessons().addSlot(1, 1, "8:00", "8:45");
        server.lessons().addCourse("102", otherDay, 1, "语文", "二班", group.getId());
        LessonDetailActivity detail = openLessonDetail(openTimetable(main), otherDay + 1);

        startFirstLesson(detail);
        // Tapping yes on another day's lesson only shows the toast and starts no conference.
        waitFor(() -> "非当天课程，无法发起上课业务".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** The launcher, as Android starts it, hands a signed-out user to the login screen. */
    private LoginActivity launchToLogin() throws Exception {
        // The splash screen decides where to go; the login intent it records is built into the
        // screen that tearDown later destroys.
        Robolectric.buildActivity(SplashActivity.class).setup();
        loginScreen = Robolectric.buildActivity(LoginActivity.class, waitForStarted(LoginActivity.class)).setup();
        return loginScreen.get();
    }

    /**
     * The login button of a justice build without a region opens the picker: province, city and
     * district, then the district's server, confirmed; the picker's answer goes back to the login
     * screen, which loads the region's hosts. (A new server asks AppUtil.restartApp for a new
     * process, which the host doesn't make: the login screen takes the answer as it does for the
     * same server.)
     */
    private static void pickRegion(LoginActivity login) throws Exception {
        // With no region saved, the login button opens the picker; tearDown clears the saved
        // region, so every test passes this way.
        login.findViewById(R.id.button_log_in).performClick();
        Intent open = waitForStarted(SelectServerActivity.class);
        SelectServerActivity picker = Robolectric.buildActivity(SelectServerActivity.class, open).setup().get();
        // The picker shows its location block in this flow.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.location_info_layout).getVisibility());
        ListView list = (ListView) picker.findViewById(R.id.vertital_listView);
        pick(list, "云南省");
        pick(list, "昆明市");
        pick(list, "五华区");

        // Choosing the district raises an MxDialog to confirm its server, and its positive button
        // confirms it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MxDialog);
        ((MxDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results, so the picker's code and intent are
        // handed to the login screen by hand, keyed by the same intent that opened the picker.
        shadowOf(login).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the login screen load the region's hosts before the caller reads them.
        idle();
    }

    /** Taps the area of that name once the list shows it (below the list's manual-entry row). */
    private static void pick(ListView list, String name) throws Exception {
        // A one-element array, because the lambda can only write into an effectively final local.
        final int[] at = {-1};
        waitFor(() -> {
            // Starts past the header rows, which include the manual-entry row, and rereads the
            // adapter on each poll. The list fills only after the area query answers, and a null
            // adapter means there is no answer yet.
            for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object area = list.getAdapter().getItem(i);
                if (area instanceof com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization.AreaOU
                        && name.equals(((com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization.AreaOU) area).getName2())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // performItemClick takes the adapter position with the headers counted, which is why the
        // search counted them too.
        list.performItemClick(null, at[0], at[0]);
        idle();
    }

    /** Step 1 from the start page: phone and the code the server sent; the main screen opens. */
    private MainActivity signIn(LoginActivity login) throws Exception {
        // With a region now saved, this tap goes on to the phone form rather than to the picker.
        login.findViewById(R.id.button_log_in).performClick();
        idle();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(MOBILE);
        login.findViewById(R.id.btn_get_captcha).performClick();
        // The stub keeps the code it would send; polling waits until the captcha request has
        // reached it.
        waitFor(() -> server.accounts().pendingCode(ACCOUNT) != null);
        ((EditText) login.findViewById(R.id.edt_captcha)).setText(server.accounts().pendingCode(ACCOUNT));
        CheckBox privacy = (CheckBox) login.findViewById(R.id.cb_enable_privacy);
        // The privacy box is ticked only when it shows, so the step works whether or not this
        // build shows the box.
        if (privacy.getVisibility() == View.VISIBLE) {
            privacy.setChecked(true);
        }
        login.findViewById(R.id.btn_login).performClick();
        Intent home = waitForStarted(MainActivity.class);
        // Checked before the main screen is built, so a failed login fails here rather than inside
        // MainActivity.
        assertTrue(MHCore.getInstance().getLoginService().isLoggedIn());
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    private MainActivity openMain() throws Exception {
        LoginActivity login = launchToLogin();
        pickRegion(login);
        return signIn(login);
    }

    /** The main screen's discover tab, its list taps on or off. */
    private MainActivity openDiscover(boolean listTap) throws Exception {
        // Set before openMain, so that the discover tab reads the chosen value when it is built.
        MHAppPreference.getInstance().discoverListTap.set(listTap);
        MainActivity main = openMain();
        main.findViewById(R.id.rb_tab_discover).performClick();
        idle();
        return main;
    }

    /** From the discover tab's lesson entry (its list taps off) to the week's timetable, loaded. */
    private static EduLessonCourseActivity openTimetable(MainActivity main) throws Exception {
        main.findViewById(R.id.layout_live_course).performClick();
        EduLessonCourseActivity timetable = Robolectric.buildActivity(EduLessonCourseActivity.class,
                waitForStarted(EduLessonCourseActivity.class)).setup().get();
        // The progress bar goes away once the week has loaded, and only then must the lesson list
        // layout be visible.
        waitFor(() -> timetable.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.mx_lesson_list_relativeLayout).getVisibility());
        return timetable;
    }

    /** Whether the list has a member row of that name (among its section rows). */
    private static boolean listsMember(ListView list, String name) {
        // Walks the list's own positions, section rows included; rows that are not
        // EnterpriseMemberBean are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof EnterpriseMemberBean && name.equals(((EnterpriseMemberBean) row).getName())) return true;
        }
        return false;
    }

    /**
     * The user ids in the tiles of the instruct layout the instruct screen shows ("-" for an empty
     * tile), if that layout is the one shown.
     */
    private static String placed(EduInstructActivity instruct, Class<?> layout) throws Exception {
        // Only the first visible fragment decides. If it is a different layout, the result is
        // null, so waitFor keeps polling while a switch is under way.
        for (android.app.Fragment shown : instruct.getFragmentManager().getFragments()) {
            if (!shown.isVisible()) continue;
            if (!layout.isInstance(shown)) return null;
            StringBuilder ids = new StringBuilder();
            // getMemberViews is called by reflection on the given layout class. For example, tiles
            // holding users 7 and 9 plus an empty one give " 7 9 -" before the trim.
            for (MHMemberView tile : (MHMemberView[]) layout.getMethod("getMemberViews").invoke(shown)) {
                ids.append(' ').append(tile.getParticipant() == null ? "-" : tile.getParticipant().getUserId());
            }
            // trim drops the leading space that the first append adds.
            return ids.toString().trim();
        }
        return null;
    }

    private static LessonDetailActivity openLessonDetail(EduLessonCourseActivity timetable, int cell) throws Exception {
        GridView grid = (GridView) timetable.findViewById(R.id.mx_lesson_gridview);
        grid.performItemClick(null, cell, cell);
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class,
                waitForStarted(LessonDetailActivity.class)).setup().get();
        // Exactly one lesson conference is listed for the cell, and startFirstLesson taps it at
        // position 0.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lessonConfListView)).getAdapter().getCount());
        return detail;
    }

    /** Taps the lesson and says yes to starting it (the region pick's progress dialogs are AlertDialogs too). */
    private static void startFirstLesson(LessonDetailActivity detail) throws Exception {
        ((ListView) detail.findViewById(R.id.lessonConfListView)).performItemClick(null, 0, 0);
        // ProgressDialog is an AlertDialog, so a leftover progress dialog can be the latest one;
        // the wait skips it until the confirm dialog shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
