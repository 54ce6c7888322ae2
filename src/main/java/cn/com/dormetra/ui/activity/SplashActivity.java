package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.Config;

/**
 * The launcher (AppUtil.restartApp fires it too): a signed-in user goes on to the home screen,
 * anyone else to the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = MHCore.getInstance().getLoginService().isLoggedIn();
        MxLog.info("logged in", loggedIn);
        // Finished right away, so back from the next screen does not come back here.
        startActivity(new Intent(this, loggedIn ? homeActivityClass() : LoginActivity.class));
        finish();
    }

    /**
     * The home screen after login: the older main screen on justice builds, whose tabs it holds,
     * else the build's home (TV or phone).
     */
    static Class<? extends Activity> homeActivityClass() {
        // Justice builds (isSifaFlavor) go to MainActivity. Every other build goes to
        // Config.defaultActivityClass.
        return MHAppRuntimeInfo.isSifaFlavor() ? MainActivity.class : Config.defaultActivityClass;
    }
}
