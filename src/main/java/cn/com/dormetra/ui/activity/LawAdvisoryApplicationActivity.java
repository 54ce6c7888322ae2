package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.AdvisoryAddressFragment;

/**
 * 法律咨询: the legal services' address book (AdvisoryAddressFragment), where the user picks a
 * lawyer and, from the lawyer's detail, calls or chats. Back first walks the address book up.
 */
public class LawAdvisoryApplicationActivity extends BaseActivity {

    private AdvisoryAddressFragment addressFragment;

    @Override
    public int getResID() {
        return R.layout.activity_law_application;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // With no action bar in the theme, the title is not set.
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.session_law_advisory_title);
        }
        addressFragment = AdvisoryAddressFragment.getInstance();
        addFragment(R.id.fragment_container, addressFragment, false, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The address book gets the key first, and only while it is attached. If it takes the key
        // it has walked up a level and the screen stays; otherwise the activity handles the key as
        // usual.
        if (addressFragment != null && addressFragment.isAdded() && addressFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
