package cn.com.dormetra.ui.activity;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.GroupListFragment;

/**
 * The user's groups (GroupListFragment); a tap opens the group's session.
 */
public class GroupListActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_empty_fragment_container;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.contact_select_title_group_list);
        }
        // The tag "GroupListFragment" is the name to find this fragment by later.
        addFragment(R.id.layout_container, new GroupListFragment(), false, "GroupListFragment");
    }
}
