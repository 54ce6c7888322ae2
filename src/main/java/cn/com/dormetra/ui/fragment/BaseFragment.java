package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId() through inflateContent, binds
 * ButterKnife, then calls initView and initListeners in that order. The view takes clicks itself,
 * so a fragment added over another does not pass them through.
 */
public abstract class BaseFragment extends android.app.Fragment {

    public abstract int getLayoutId();

    /**
     * Finds the views and fills them; the view is already bound.
     */
    public void initView(View view) {
    }

    /**
     * Sets the listeners, after initView.
     */
    public void initListeners(Activity activity, View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MxLog.info(this);
        View view = inflateContent(inflater, container);
        // Binding comes before initView, so the bound fields are set when it runs.
        ButterKnife.bind(this, view);
        initView(view);
        initListeners(getActivity(), view);
        view.setClickable(true);
        return view;
    }

    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * A key the host activity hands on; true when this fragment took it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Leaves this fragment, back to the one below it on the back stack.
     */
    public void finish() {
        // A fragment that is not attached has no manager; then nothing happens.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    public BaseActivity getHostActivity() {
        // The host must be a BaseActivity, or this cast throws; it is null once the fragment is
        // detached.
        return (BaseActivity) getActivity();
    }

    /**
     * The host screen's progress, or null once this fragment is detached.
     */
    public ProgressHandler getProgressHandler() {
        BaseActivity activity = getHostActivity();
        return activity == null ? null : activity.getProgressHandler();
    }

    public FragmentManager getFragmentManagerCompat() {
        // The manager of the fragments nested in this one, not the host's.
        return getChildFragmentManager();
    }

    /**
     * Runs on the main thread, through the activity while attached.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        } else {
            // When detached, the runnable is posted to the main thread instead of being run
            // through the activity.
            ThreadUtil.postMain(runnable);
        }
    }
}
