package cn.com.dormetra;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.ConfListActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.fragment.ConfManagerFragment;
import cn.com.dormetra.ui.fragment.Login4AuthorizeStep1Fragment;
import cn.com.dormetra.ui.fragment.LoginStep1Fragment;
import cn.com.dormetra.ui.fragment.LoginStep2Fragment;
import cn.com.dormetra.ui.fragment.MessageListFragment;
import cn.com.dormetra.ui.fragment.MyDetailFragment;
import cn.com.dormetra.ui.fragment.NewContactListFragment;
import cn.com.dormetra.ui.fragment.NewJusticeWebFragment;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhalarm.service.CollectionAlarmService;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Semaphore;

import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.networkBarFollowsTheNetwork;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.nextStartedService;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.waitFor;
import static cn.com.dormetra.ScreenTests.waitForTheImAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: from the launcher to the login screens and, signed in against the server
 * replacement (reached through the app's own manual server setting), to the main screen and its
 * tabs; a wrong code, the authorisation-code login and logout from the me tab; the dm config the
 * sign-in fetches, under an item's earlier name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class StartTest {
    private static final String MOBILE = "13800000000";
    /**
     * The account the server keys the number by: "0086" before the mobile, giving
     * "008613800000000".
     */
    private static final String ACCOUNT = "0086" + MOBILE;

    private StubServer server;
    private ActivityController<LoginActivity> loginScreen;

    @Before
    public void setUp() throws Exception {
        // A new replacement for each test, so no accounts or codes carry over from an earlier
        // test.
        server = new StubServer();
        server.start(0, -1);
        pointAt(server);
        AppPreference.getInstance().showH5Page.set(true);
        // a user who gave a name at an earlier login: the login goes on to the main screen
        server.accounts().ensureAccount(ACCOUNT, "phone").realName = "张三";
    }

    @After
    public void tearDown() throws Exception {
        // the login screen goes, as on a device: its code button's countdown stops with it
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy();
        }
        // Only a test that got signed in has a session to end.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            waitForTheImAccount();
            PhoneCallApplication.logout();
        }
        // the logout's answer runs on this test's main looper; the next test's login waits for it
        Semaphore lock = ReflectionHelpers.getField(ReflectionHelpers.getField(MHCore.getInstance().getLoginService(), "runningMutex"), "semaphore");
        // The SDK's private fields are read by name, so renaming runningMutex or semaphore breaks
        // this at run time.
        waitFor(() -> lock.availablePermits() > 0);
        // The server goes last, after the logout request it answers has been handled.
        server.shutdown();
    }

    @Test
    public void userSignsInWithPhoneAndCodeAndReachesTheMainScreen() throws Exception {
        LoginActivity login = launchToLogin();
        AppMainActivity main = signInWithPhone(login, null);

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_navigation);
        // Five tabs, with the message tab checked first.
        assertEquals(5, tabs.getChildCount());
        assertEquals(R.id.rb_tab_message, tabs.getCheckedRadioButtonId());
        assertTrue(main.getCurrentFragment() instanceof MessageListFragment);
        assertTrue(main.getCurrentFragment().getView().isShown());
    }

    @Test
    public void newUserGivesANameAndReachesTheMainScreenWithIt() throws Exception {
        // An empty name makes the login ask for one, unlike the named user from setUp.
        server.accounts().account(ACCOUNT).realName = "";
        LoginActivity login = launchToLogin();
        fillPhoneStep(login, null);
        waitFor(() -> login.getFragmentManager().findFragmentById(R.id.login_container) instanceof LoginStep2Fragment);

        // an empty name is refused with the step's message
        login.findViewById(R.id.btn_save_name).performClick();
        assertEquals(login.getString(R.string.login_error_empty_name), ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(nextStarted(AppMainActivity.class));

        // a user types slower than the sign-in's refresh of the own contact: its window passes, its answer is applied
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> {
            MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
            return self != null && self.isInfoLoaded();
        });
        ((EditText) login.findViewById(R.id.edt_name)).setText("王五");
        login.findViewById(R.id.btn_save_name).performClick();
        waitFor(() -> nextStarted(AppMainActivity.class) != null);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, nextStarted(AppMainActivity.class)).setup().get();
        main.findViewById(R.id.rb_tab_me).performClick();
        idle();
        assertEquals("王五", ((TextView) main.getCurrentFragment().getView().findViewById(R.id.user_name_tv)).getText().toString());

        // the name is kept: signed out and in again with the number, no name step comes
        waitForTheImAccount();
        ScreenTests.signOut();
        // the screens the first sign-in started go: the next main screen is the new sign-in's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The first login screen goes before a new launch. launchToLogin then replaces
        // loginScreen, so tearDown destroys only the second one.
        loginScreen.pause().stop().destroy();
        signInWithPhone(launchToLogin(), null);
    }

    @Test
    public void theServerEndingTheSessionBringsTheLoginScreen() throws Exception {
        AppMainActivity main = signInWithPhone(launchToLogin(), null);
        waitForTheImAccount();
        // the server ends the session: its refresh ticket and tokens; the next request is refused
        assertTrue(server.accounts().deleteTgt(MHSDKPreference.getInstance().loginRefreshToken.get()));
        main.findViewById(R.id.rb_tab_conf).performClick();
        idle();
        // the user opens their conferences: the screen's schedule query is the next request
        main.getCurrentFragment().getView().findViewById(R.id.layout_my_all_conf).performClick();
        // Building the screen runs its schedule query, and that query is the request the server
        // refuses.
        Robolectric.buildActivity(ConfListActivity.class, nextStarted(ConfListActivity.class)).setup();

        waitFor(() -> nextStarted(LoginActivity.class) != null);
        assertTrue(main.isFinishing());
        // Both must hold: the login service is logged out and the stored login user is cleared.
        waitFor(() -> MHCore.getInstance().getLoginService().isLoggedOut()
                && StringUtil.isEmpty(MHSDKPreference.getInstance().loginUser.get()));
    }

    @Test
    public void aPhoneStartsNoAlarmCollectionThatAssertsATv() throws Exception {
        launchToLogin();
        // the alarm collection, if the start asked for it, runs as Android runs it, past its 35 s
        Intent alarms = nextStartedService(CollectionAlarmService.class);
        if (alarms != null) {
            Robolectric.buildService(CollectionAlarmService.class, alarms).create().startCommand(0, 1);
        }
        // 36 s is one past the collection's 35 s, so its timed work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
    }

    @Test
    public void aNetworkChangeAsksTheServerAndTheMessagesTabsBarFollows() throws Exception {
        networkBarFollowsTheNetwork(signInWithPhone(launchToLogin(), null));
        assertFalse(PhoneCallApplication.isServerDisconnect());
    }

    @Test
    public void wrongCodeKeepsTheLoginScreenWithItsError() throws Exception {
        LoginActivity login = launchToLogin();
        // A fixed code instead of the one the server sent.
        fillPhoneStep(login, "000000");

        // Null until the login's answer arrives and shows its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_login_failed)));
        assertFalse(MHCore.getInstance().getLoginService().isLoggedIn());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(AppMainActivity.class));
    }

    @Test
    public void authorisationCodeLoginReachesTheMainScreen() throws Exception {
        // The code must be known to the server before the login uses it.
        server.accounts().addAuthorizationCode("20240001", "box20240001");
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.txt_authorize_code_login).performClick();
        idle();
        assertTrue(login.getFragmentManager().findFragmentById(R.id.login_container) instanceof Login4AuthorizeStep1Fragment);

        ((EditText) login.findViewById(R.id.ed_authorize)).setText("20240001");
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> MHCore.getInstance().getLoginService().isLoggedIn());
        waitFor(() -> nextStarted(AppMainActivity.class) != null);
        assertTrue(MHAppPreference.getInstance().phoneAuthorizeCodeLogin.get());
    }

    @Test
    public void dmConfigUnderAnEarlierNameChangesTheItemItMigratesTo() throws Exception {
        // is_show_real_group: the name IS_SHOW_REAL_GROUP had before, as an older dm server sends it
        server.dm().setConfig(GsonUtil.parseJsonObject("{\"is_show_real_group\": {\"value\": \"true\", \"override\": true}}"));
        // False before sign-in, so the wait below shows that the fetched config changed it.
        assertFalse(MHAppPreference.getInstance().showRealGroup.get());

        signInWithPhone(launchToLogin(), null);

        waitFor(() -> MHAppPreference.getInstance().showRealGroup.get());
    }

    @Test
    public void eachTabOfTheMainScreenOpens() throws Exception {
        AppMainActivity main = signInWithPhone(launchToLogin(), null);
        // ids and kinds are parallel and must stay in the same order. The message tab comes last,
        // so it is also opened by switching back from another tab.
        int[] ids = {R.id.rb_tab_contact, R.id.rb_tab_conf, R.id.rb_tab_web, R.id.rb_tab_me, R.id.rb_tab_message};
        Class<?>[] kinds = {NewContactListFragment.class, ConfManagerFragment.class, NewJusticeWebFragment.class,
                MyDetailFragment.class, MessageListFragment.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            idle();
            // The simple name as the message tells which tab failed.
            assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(main.getCurrentFragment()));
            assertTrue(kinds[i].getSimpleName(), main.getCurrentFragment().getView().isShown());
        }
    }

    @Test
    public void logoutFromTheMeTabReturnsToLogin() throws Exception {
        AppMainActivity main = signInWithPhone(launchToLogin(), null);
        main.findViewById(R.id.rb_tab_me).performClick();
        idle();
        main.getCurrentFragment().getView().findViewById(R.id.layout_logout_ll).performClick();
        idle();
        // the confirmation, whatever other dialog the main screen shows meanwhile
        AlertDialog confirm = null;
        // Every shown dialog is searched, and the last one with the confirmation's text wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) shown.findViewById(android.R.id.message);
            // The confirmation is found by its message text, so changing that string breaks the
            // lookup. contentEquals is used because getText returns a CharSequence.
            if (message != null && "确认退出登录？".contentEquals(message.getText())) confirm = (AlertDialog) shown;
        }
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> nextStarted(LoginActivity.class) != null);
        waitFor(() -> MHCore.getInstance().getLoginService().isLoggedOut());
    }

    /** The launcher, as Android starts it, hands a signed-out user to the login screen. */
    private LoginActivity launchToLogin() {
        // The controller is kept in loginScreen so that tearDown can destroy it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(LoginActivity.class);
        assertNotNull(next);
        loginScreen = Robolectric.buildActivity(LoginActivity.class, next).setup();
        return loginScreen.get();
    }

    /** Step 0, then phone and code: the code the server sent, unless one is given. */
    private AppMainActivity signInWithPhone(LoginActivity login, String code) throws Exception {
        // A null code means the code the server sent is used.
        fillPhoneStep(login, code);
        waitFor(() -> nextStarted(AppMainActivity.class) != null);
        Intent home = nextStarted(AppMainActivity.class);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedIn());
        // The login screen finishes once the main screen is started.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(AppMainActivity.class, home).setup().get();
    }

    private void fillPhoneStep(LoginActivity login, String code) throws Exception {
        login.findViewById(R.id.button_log_in).performClick();
        idle();
        assertTrue(login.getFragmentManager().findFragmentById(R.id.login_container) instanceof LoginStep1Fragment);

        ((EditText) login.findViewById(R.id.edt_mobile)).setText(MOBILE);
        login.findViewById(R.id.btn_get_captcha).performClick();
        // The code request is answered asynchronously, so the code is read only once the server
        // holds one.
        waitFor(() -> server.accounts().pendingCode(ACCOUNT) != null);

        ((EditText) login.findViewById(R.id.edt_captcha)).setText(code != null ? code : server.accounts().pendingCode(ACCOUNT));
        CheckBox privacy = (CheckBox) login.findViewById(R.id.cb_enable_privacy);
        // The privacy box is ticked only when it is shown; a hidden box asks nothing.
        if (privacy.getVisibility() == View.VISIBLE) {
            privacy.setChecked(true);
        }
        login.findViewById(R.id.btn_login).performClick();
    }
}
