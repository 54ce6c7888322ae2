/*
 * A base for full-screen conference fragments hosted by an activity that is also an
 * IFragmentContainer. onCreate registers with EventBus and stores the host as container; onDestroy
 * unregisters. Showing and hiding through the fragment manager drive onShow and onHide, which
 * track the shown and active flags and save or restore focus. A full-screen event makes the view
 * visible again, at once for the fragment it names and after a delay for the others.
 */
package cn.com.dormetra.conference.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.com.dormetra.base.ModuleBaseFragment;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.msg.MessageEventFullScreenInfo;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conference screen base. T must be both an Activity and an IFragmentContainer (the phone's
 * SessionActivity, or a director activity on boxes), and container stays null when the host
 * activity does not qualify.
 */
public abstract class ConferenceScreenFragment<T extends Activity & ConferenceScreenFragment.IFragmentContainer> extends ModuleBaseFragment {

    /**
     * Stays null when the host activity does not implement IFragmentContainer, so calls through
     * it, such as getProgressHandler, require a qualifying host.
     */
    protected T container;

    /**
     * True between onShow and onHide; isShowing also requires the fragment to be visible.
     */
    protected boolean shown = false;

    public MHConferenceModel conferenceModel;

    protected boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // On both TV and other devices the host is stored only when it implements
        // IFragmentContainer; otherwise an error is logged.
        if (getActivity() instanceof IFragmentContainer) {
            if (MHConstants.isTv()) {
                if (getActivity() instanceof IFragmentContainer) {
                    container = (T) getActivity();
                } else {
                    MxLog.error("error instance ");
                }
            } else {
                container = (T) getActivity();
            }
        } else {
            MxLog.error("error instance ");
        }

    }

    /**
     * 是否支持全屏界面
     */
    public boolean supportsFullScreen() {
        return true;
    }

    /**
     * Dispatches only while the fragment is added, not detached and has a view, so hide and show
     * before the view exists are ignored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.isAdded() && !this.isDetached() && this.getView() != null) {
            if (hidden) {
                onHide();
            } else {
                onShow();
            }
        }
    }

    /**
     * The view that had focus in the activity when this fragment was last hidden; onShow gives
     * focus back to it.
     */
    View savedFocus = null;

    public void onShow() {
        MxLog.debug(this.getClass().getSimpleName());
        active = true;
        if (savedFocus != null) {
            savedFocus.requestFocus();
        }
        shown = true;
    }

    public void onHide() {
        MxLog.debug(this.getClass().getSimpleName());
        shown = false;
        active = false;
        // getActivity must be non-null here; the focused view may belong to another fragment of
        // the activity.
        savedFocus = getActivity().getCurrentFocus();
    }

    public boolean isShowing() {
        // Fragment.isVisible is true only when the fragment is added, not hidden and its view is
        // attached and visible.
        return shown && this.isVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        MxLog.debug(this.getClass().getSimpleName());
    }

    public Handler getProgressHandler() {
        // Returns the ProgressHandler typed as an android.os.Handler.
        return container.getProgressHandler();
    }

    public interface ISupportFilter {
        void filterSave(long[] v);
    }

    public interface IFragmentContainer {
        void refreshOnlineNumber();

        boolean isShowingConfControls();

        boolean onReceivedControlledLayout();

        void startPolling(IMHConference.PollType type, List<Long> operand, boolean isFromPeriodicRoll);

        ProgressHandler getProgressHandler();

        /**
         * True while the host is started (between onStart and onStop).
         */
        boolean isVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the screen's members again with their current streams (after a page change).
     */
    public abstract void refreshMemberViews();

    public void hideView() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideView: the fragment named in the event is made visible with no delay, every
     * other one only after a delay of 1000.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventFullScreenInfo messageEventFullScreenInfo) {
        ThreadUtil.postMainDelayed(messageEventFullScreenInfo.screenFragment == this ? 0 : 1000, new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
