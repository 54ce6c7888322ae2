package cn.com.dormetra;

import android.content.Intent;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.activity.TvMainActivity;
import cn.com.dormetra.ui.fragment.LoginTvAuthorizeStep1Fragment;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The TV start: on a host whose configuration is a television's, the launcher leads to the TV
 * authorisation-code login and from there to the TV home. A class of its own: the device type is
 * fixed once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class, qualifiers = "television")
public class TvStartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void tvSignsInWithAnAuthorisationCodeAndReachesTheTvHome() throws Exception {
        assertTrue(MHConstants.isTv());
        server.accounts().addAuthorizationCode("20240002", "box20240002");
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        assertTrue(login.getFragmentManager().findFragmentById(R.id.login_container) instanceof LoginTvAuthorizeStep1Fragment);

        ((EditText) login.findViewById(R.id.ed_authorize)).setText("20240002");
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> nextStarted(TvMainActivity.class) != null);
        Intent home = nextStarted(TvMainActivity.class);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedIn());
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class, home).setup().get();
        idle();
        assertTrue(tv.findViewById(R.id.btn_create_conf).isShown());
    }
}
