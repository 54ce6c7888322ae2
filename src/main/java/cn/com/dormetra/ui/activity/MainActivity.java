package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.ui.fragment.JusticeFragment;
import cn.com.dormetra.ui.fragment.JusticeWebFragment;
import cn.com.dormetra.ui.fragment.MeFragment;
import cn.com.dormetra.ui.fragment.SessionListFragment;
import cn.com.dormetra.util.SelectAreaServerManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

/**
 * The older main screen (justice builds): sessions, contacts, discover, the web page (the justice
 * tiles on justice builds) and me, switched by the radio buttons of rg_navigation. The tab titles
 * of sessions and the web page come from the area server.
 */
public class MainActivity extends BaseActivity {

    /**
     * A tab of the main screen. The host calls setActive(true) when the tab is shown and
     * setActive(false) when another is, and onActivityViewCreated once the activity is created.
     */
    public abstract static class MainFragment extends BaseFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs once the activity is created and the fragment's view exists, so tabs can look
            // up views of either.
            onActivityViewCreated(getActivity(), getView());
        }

        public void onActivityViewCreated(Activity activity, View view) {
        }

        protected void setActive(boolean isActive) {
            // By default this only logs; tabs override it to start or stop their work.
            MxLog.info(this, isActive);
        }
    }

    /**
     * The order gives the tab index used by tabs and createTab: 0 sessions, 1 contacts, 2
     * discover, 3 web page, 4 me.
     */
    private static final int[] TAB_IDS = {R.id.rb_tab_session, R.id.rb_tab_contact,
            R.id.rb_tab_discover, R.id.rb_tab_web, R.id.rb_tab_me};

    /**
     * Each tab is created the first time it is shown and afterwards kept, hidden, when another tab
     * shows.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private Fragment currentFragment;
    private Handler handler;

    @Override
    public int getResID() {
        return R.layout.activity_main;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ((RadioButton) findViewById(R.id.rb_tab_session)).setText(SelectAreaServerManager.getInstance().getCallLogTabTitle());
        ((RadioButton) findViewById(R.id.rb_tab_web)).setText(SelectAreaServerManager.getInstance().getH5TabTitle());
        RadioGroup navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(indexOfTab(checkedId));
            }
        });
        // Checking the first button goes through the listener, so the sessions tab is created
        // here.
        navigation.check(R.id.rb_tab_session);
    }

    private static int indexOfTab(int id) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                return i;
            }
        }
        // An id that is not a tab shows the sessions tab.
        return 0;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new SessionListFragment();
            case 1:
                return new ContactListFragment();
            case 2:
                return new DiscoverFragment();
            case 3:
                return MHAppRuntimeInfo.isSifaFlavor() ? new JusticeFragment() : new JusticeWebFragment();
            default:
                return new MeFragment();
        }
    }

    private void showTab(int index) {
        Fragment next = tabs[index];
        // Selecting the tab already shown does nothing.
        if (next == currentFragment && next != null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (next == null) {
            next = createTab(index);
            tabs[index] = next;
            transaction.add(R.id.main_fragment_container, next);
        } else {
            transaction.show(next);
        }
        transaction.commitAllowingStateLoss();
        // Run now, so the tab is added or shown before setActive is called on it.
        getFragmentManager().executePendingTransactions();

        // The old tab is told it is inactive before the new one is told it is active.
        if (currentFragment instanceof MainFragment) {
            ((MainFragment) currentFragment).setActive(false);
        }
        currentFragment = next;
        if (next instanceof MainFragment) {
            ((MainFragment) next).setActive(true);
        }
        // The contact lists reload on message 1 when their arguments say the contacts changed.
        if (index == 1 && handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The contact list in front registers its handler here (ContactListFragment.onAttach).
     */
    public void setHandler(Handler handler) {
        // Only one handler is held; a later call replaces the earlier one.
        this.handler = handler;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shown tab gets keys first; only unhandled keys reach the activity.
        if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1111: the justice tab's area was changed in SelectServerActivity, so the hosts follow it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other codes, and a cancelled pick, leave the hosts as they are.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            PhoneCallApplication.getInstance().loadHostsConfig();
        }
    }
}
