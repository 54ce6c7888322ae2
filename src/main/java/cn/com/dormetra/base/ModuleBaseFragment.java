/*
 * A base fragment that inflates its layout, binds views with ButterKnife and then hands the view
 * to subclasses through initViews and initData. It logs each lifecycle step and offers helpers to
 * post work to the main thread and to add, replace and pop fragments. All transactions commit with
 * state loss allowed.
 */
package cn.com.dormetra.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

public abstract class ModuleBaseFragment extends Fragment {

    public ModuleBaseFragment() {
        MxLog.info(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxLog.info(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MxLog.info(this);

        // Runs in a fixed order: inflate, bind, initViews, then initData, so subclasses can rely
        // on bound fields in both hooks.
        View view = inflateContent(inflater, container);

        ButterKnife.bind(this, view);

        initViews(view);

        initData(getActivity(), view);

        //这个地方来屏蔽不上层不上层传递数据。
        view.setClickable(true);

        return view;
    }

    /**
     * Returns null when getLayoutId is not positive; subclasses can override this to build their
     * content some other way.
     */
    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        if (getLayoutId() > 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return null;
    }

    public abstract void initViews(View view);

    public abstract int getLayoutId();

    public abstract void initData(Activity activity, View view);

    @Override
    public void onResume() {
        super.onResume();
        MxLog.info(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MxLog.info(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MxLog.info(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MxLog.info(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MxLog.info(this);
    }

    /**
     * Uses the host activity while attached; once detached it falls back to ThreadUtil.postMain,
     * so the runnable still reaches the main thread.
     */
    protected void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        } else {
            ThreadUtil.postMain(runnable);
        }
    }

    /**
     * Uses the manager this fragment belongs to, not its child manager; the tag, or the fragment's
     * simple class name, names only the back-stack entry.
     */
    public void addFragment(int r_id, Fragment fragment, boolean addBackStack, String tag) {

        FragmentManager fragmentManager = getFragmentManager();
        @SuppressLint("CommitTransaction")
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(r_id, fragment);
        String tag2 = tag;
        if (tag2 == null) {
            tag2 = fragment.getClass().getSimpleName();
        }
        if (addBackStack) {
            transaction.addToBackStack(tag2);
        }
        transaction.commitAllowingStateLoss();

    }

    /**
     * Pops the host activity's fragment manager back stack; getActivity must be non-null here.
     */
    protected void back() {
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Unlike addFragment, the tag or the class-name fallback becomes the fragment's own tag, so it
     * can be found later with findFragmentByTag.
     */
    public void replaceFragment(int contained, Fragment fragment, String tag) {
        String tag2 = tag;
        if (tag2 == null) {
            tag2 = fragment.getClass().getSimpleName();
        }
        FragmentManager fm = getFragmentManager();
        @SuppressLint("CommitTransaction")
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(contained, fragment, tag2);
        transaction.commitAllowingStateLoss();
    }


    /**
     * On API 17 and above returns the child manager for nested fragments; below that, the manager
     * this fragment was added to.
     */
    public FragmentManager getFragmentManagerCompat() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return getNestedFragmentManager();
        else
            return getFragmentManager();
    }

    @TargetApi(17)
    private FragmentManager getNestedFragmentManager() {
        return getChildFragmentManager();
    }


    /**
     * 处理Activity传递过来的KeyDown事件,处理耗时的操作应该在线程里进行
     *
     * @return true : fragment处理该事件, false: fragment不会处理该事件
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The default declines every key, so the activity keeps handling it unless a subclass
        // returns true.
        return false;
    }
}
