/*
 * Base for AppCompat activities. onCreate creates a ProgressHandler, sets the layout from
 * getResID, and adjusts the action bar. It then calls initLayout and setListener in that order,
 * and registers a receiver for login status broadcasts. initLayout tints the system bars and
 * tracks the name of the top back-stack entry. Subclasses override initLayout, setListener,
 * onFragmentNameChanged and onLogout as hooks. onDestroy releases the handler and unregisters the
 * receiver; the destroyed flag then turns addFragment into a no-op.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MxLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public abstract class AppCompatBaseActivity extends AppCompatActivity implements ProgressHandler.IExtraHandler {

    /**
     * Layout used by onCreate; returning 0 makes onCreate set no content view.
     */
    public abstract int getResID();

    /**
     * Name of the topmost back-stack entry, or null when the stack is empty; kept current by the
     * listener installed in initLayout.
     */
    String currentBackStackName;

    ProgressHandler progressHandler = null;

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public void addFragment(int layoutId, Fragment fragment, boolean addToBackStack, String tag) {
        MxLog.info(layoutId, fragment, addToBackStack, tag);
        // destroyed is set only at the end of onDestroy, so this blocks only transactions after
        // destruction.
        if (fragment == null || destroyed) return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(layoutId, fragment);
        // The default tag is the fragment's simple class name, so a fragment of class
        // AboutFragment gets the back-stack name "AboutFragment".
        if (tag == null) tag = fragment.getClass().getSimpleName();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }

        // commitAllowingStateLoss does not throw after the state has been saved, as commit would;
        // the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        MxLog.info(fragment);
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before initLayout so subclasses can use it during setup.
        progressHandler = new ProgressHandler(this, this);
        int res = getResID();
        if (res != 0) {
            setContentView(res);
        }

        // This is the framework action bar from getActionBar, not the support one; the null check
        // covers themes that have none.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // initLayout runs after setContentView, so views can be found or bound in it.
        initLayout();
        setListener(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        // Registered on each create and matched by the unregister in onDestroy.
        registerReceiver(logStatusReceiver, intentFilter);
    }

    BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("cn.com.homedoorbroadcast.logStatusChanged")) return;
            // Only a logged-out state triggers onLogout; other login status changes are ignored.
            if (MHCore.getInstance().getLoginService().isLoggedOut()) {
                onLogout();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The handler and receiver are released before super.onDestroy, and destroyed is set only
        // after it.
        progressHandler.release();
        unregisterReceiver(logStatusReceiver);
        super.onDestroy();
        destroyed = true;
    }
    boolean destroyed = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (MHServerHosts.isPublic()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MHServerHosts.isPublic()) {
            MobclickAgent.onPause(this);
        }
        WidgetUtil.hideSoftInputFromFocus(this);
    }

    SystemBarTintManager tintManager;
    protected void setupSystemBar() {
        // Translucent status is applied only on API 19 and above, matching setTranslucentStatus's
        // target; tinting is set up on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);
        tintManager.setNavigationBarTintResource(R.color.statusbar_bg);
    }

    public void initLayout() {

        setupSystemBar();
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getFragmentManager();
                // With 0 entries the name becomes null; with 3 entries the name comes from index
                // 2, the top entry.
                if (manager.getBackStackEntryCount() == 0) {
                    currentBackStackName = null;
                } else {
                    int i = manager.getBackStackEntryCount() - 1;
                    currentBackStackName = manager.getBackStackEntryAt(i).getName();
                }
                onFragmentNameChanged(currentBackStackName);
            }
        });
    }

    void onFragmentNameChanged(String currentBackStackName) {
    }

    @TargetApi(19)
    void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Window attributes are reapplied only when the flag actually changed; for example,
        // turning on a bit that is already set skips setAttributes.
        int currentFlags = winParams.flags;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        if (winParams.flags != currentFlags) {
            win.setAttributes(winParams);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored and true is always returned.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            // Home first pops a fragment from the back stack; it leaves the activity only when the
            // stack is empty.
            if (getFragmentManager().getBackStackEntryCount() > 0)
                getFragmentManager().popBackStack();
            else {
                navigateUp();
            }
        }

        return true;
    }

    @SuppressLint("NewApi")
    private void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // With no parent declared, Up simply finishes this activity.
        if (upIntent == null) {
            finish();
            return;
        }
        // If the parent belongs to another task, a new task is built with the parent chain;
        // otherwise the existing parent is brought forward with the activities above it cleared.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    public void setListener(Activity activity) {

    }

    @Override
    public void preHandle(Message msg) {

    }

    @Override
    public void postHandle(Message msg) {

    }

    /**
     * Default logout handling finishes the activity; subclasses can override it.
     */
    protected void onLogout() {
        finish();
    }

    public void changeOrientation() {
        // Landscape switches to portrait; any other requested orientation, including unspecified,
        // switches to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void showToast(String msg){
        WidgetUtil.showToast(msg);
    }

    public void showToast(int resID){
        WidgetUtil.showToastRes(resID);
    }
}
