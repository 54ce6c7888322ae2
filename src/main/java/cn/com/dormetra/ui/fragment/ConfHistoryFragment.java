package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.ui.adapter.ConfGroupAdapter;
import cn.com.dormetra.ui.adapter.ConfGroupAdapterForNormal;

/**
 * 会议室历史记录列表
 */
public class ConfHistoryFragment extends ConfListFragment {
    /**
     * Factory with no arguments; it returns a new, unconfigured fragment.
     */
    public static ConfHistoryFragment newInstance(){
        return new ConfHistoryFragment();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Overrides the base default after the adapter is already set up by super.initView.
        isActive = false;
    }

    @Override
    public ConfGroupAdapter createAdapter() {
        return new ConfGroupAdapterForNormal(getActivity(), this);
    }
}
