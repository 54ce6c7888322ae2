package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import io.reactivex.functions.Action;

/**
 * Base of the app's screens. It runs initData once the layout and listeners are set, routes the
 * system bar setup through initSystemBar (a screen that draws its own bar overrides it), and offers
 * keyed progress, showing and hiding fragments and the action bar.
 */
public abstract class BaseActivity extends AppCompatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so initData in a subclass can already use the layout's views.
        initData();
    }

    /**
     * Runs at the end of onCreate, after initLayout and setListener.
     */
    protected void initData() {
    }

    @Override
    protected void setupSystemBar() {
        // Every system bar setup goes through initSystemBar, so a subclass that overrides that one
        // hook replaces the default tinting.
        initSystemBar();
    }

    /**
     * Tints the status and navigation bars; a screen that wants its own bar overrides this.
     */
    protected void initSystemBar() {
        // Calls the parent's version directly; calling setupSystemBar here would come back through
        // the override above and recurse.
        super.setupSystemBar();
    }

    public void setActionBarVisible(boolean visible) {
        // The support and the platform action bar are both handled; whichever is absent gives null
        // and is skipped.
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (visible) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public boolean isLandscapeScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.show(fragment);
        // Allowing state loss avoids an exception after onSaveInstanceState, but such a change is
        // not restored if the screen is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the progress dialog while the tag is held; a null tag stands for this screen's
     * progress without a tag of its own.
     */
    public void startProgress(@Nullable String tag, @Nullable String message) {
        MxLog.info(tag, message);
        // A null tag and an empty tag are the same key.
        getProgressHandler().showProgress(StringUtil.nullToEmpty(tag), message);
    }

    /**
     * Ends the tag's progress; the dialog closes when no tag is held, and a message is toasted.
     */
    public void stopProgress(@Nullable String tag, @Nullable String message) {
        MxLog.info(tag, message);
        getProgressHandler().hideProgress(StringUtil.nullToEmpty(tag), message);
    }

    @NonNull
    public Action startProgressAction(@Nullable final String tag, @Nullable final String message) {
        // Wraps the call so it runs when the Action runs, not now; tag and message are captured as
        // passed.
        return new Action() {
            @Override
            public void run() {
                startProgress(tag, message);
            }
        };
    }

    @NonNull
    public Action stopProgressAction(@Nullable final String tag, @Nullable final String message) {
        return new Action() {
            @Override
            public void run() {
                stopProgress(tag, message);
            }
        };
    }
}
