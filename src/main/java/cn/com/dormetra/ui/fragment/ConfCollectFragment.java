/*
 * Reuses the conference group list but fills it through the saved-groups adapter, and leaves
 * isActive false after the base view setup.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.ui.adapter.ConfGroupAdapter;
import cn.com.dormetra.ui.adapter.ConfGroupAdapterForSaved;

public class ConfCollectFragment extends ConfListFragment {
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        isActive = false;
    }

    @Override
    public ConfGroupAdapter createAdapter() {
        return new ConfGroupAdapterForSaved(getActivity(), this);
    }
}
