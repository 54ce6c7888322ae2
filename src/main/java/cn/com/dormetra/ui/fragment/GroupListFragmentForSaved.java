/*
 * Group list variant whose only change is to show groups through GroupAdapterForSaved; onResume
 * and refreshData just call the base versions.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.adapter.GroupAdapterForSaved;

public class GroupListFragmentForSaved extends GroupListFragment {
    @Override
    public GroupAdapter createAdapter() {
        return new GroupAdapterForSaved(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    void refreshData() {
        super.refreshData();
    }
}
