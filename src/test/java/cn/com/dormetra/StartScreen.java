package cn.com.dormetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.util.MHAppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric as Android would, from its launcher, and prints the screen
 * it comes to with its visible texts. The server replacement runs on its own
 * (stubserver.ServerMain); the environment variable START_HTTP_PORT names its http port, which goes
 * into the app's manual server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class StartScreen {

    @Test
    public void launch() {
        // Without the variable the app keeps whatever server setting it already has. With it, all
        // three hosts point at this machine, so every request reaches the replacement. A value
        // that is not a number makes Integer.parseInt throw, which ends the run.
        String port = System.getenv("START_HTTP_PORT");
        if (port != null) {
            MHAppPreference pref = MHAppPreference.getInstance();
            pref.securityHost.set("127.0.0.1");
            pref.casHost.set("127.0.0.1");
            pref.pgmHost.set("127.0.0.1");
            pref.httpPort.set(Integer.parseInt(port));
            // Plain http, because the port given is the replacement's http port.
            pref.https.set(false);
            pref.useLocalConfig.set(true);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen only asks for the next screen, and Robolectric records that intent
        // instead of starting it. If the splash starts nothing, next is null and activityClass
        // fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Runs the work the screen posted while it started, so the printed texts are the ones it
        // settles on.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent's component names the class, so whichever screen the splash chose is
            // built by name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
