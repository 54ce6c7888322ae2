package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.ui.adapter.ConfGroupAdapter;
import cn.com.dormetra.ui.adapter.ConfGroupAdapterForSchedule;

/**
 * 会议室预定列表
 */
public class ConfScheduleFragment extends ConfListFragment {


    /**
     * Factory with no arguments; it returns a new, unconfigured fragment.
     */
    public static ConfScheduleFragment newInstance(){
        return new ConfScheduleFragment();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Overrides the base default after super.initView has set up the schedule adapter.
        isActive = false;
    }

    @Override
    public ConfGroupAdapter createAdapter() {
        return new ConfGroupAdapterForSchedule(getActivity(), this);
    }
}
