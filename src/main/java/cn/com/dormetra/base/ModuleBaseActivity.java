/*
 * A base activity that gives subclasses a content layout, a ProgressHandler, lifecycle fan-out to
 * registered LifecycleCallback objects, a visibility flag, fragment transaction helpers, and toast
 * and progress helpers. onCreate must run before getProgressHandler or the progress helpers are
 * used, because the handler is only created there. Each lifecycle override calls super first and
 * then notifies a copy of the callback set. The activity is also a LifecycleOwner backed by its
 * own LifecycleRegistry.
 */
package cn.com.dormetra.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ReportFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import io.reactivex.functions.Action;

import java.util.HashSet;
import java.util.LinkedList;

public abstract class ModuleBaseActivity extends Activity implements LifecycleOwner, ProgressHandler.IExtraHandler {

    /**
     * Set true in onStart, when the window gains focus and when an activity result arrives; set
     * false only in onStop.
     */
    private boolean visible;
    public ProgressHandler progressHandler = null;
    /**
     * Static, so every instance of every subclass shares one counter for nextProgressTag.
     */
    private static int progressTagCounter = 0;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A subclass may return 0 here to skip setContentView and set its content some other way.
        int resId = getResID();
        if (resId != 0) {
            setContentView(resId);
        }

        // Injects the architecture-components ReportFragment, which reports this activity's
        // lifecycle events to the registry returned by getLifecycle.
        ReportFragment.injectIfNeededIn(this);
        // This activity is passed as the IExtraHandler, so the empty preHandle and postHandle
        // hooks below can be overridden to act around each progress message.
        progressHandler = new ProgressHandler(this, this);
    }

    /**
     * A set, so adding the same callback twice registers it once, and callbacks are notified in no
     * fixed order.
     */
    private final HashSet<LifecycleCallback> lifecycleCallbacks = new HashSet<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Iterating a copy lets a callback add or remove callbacks while being notified without a
        // ConcurrentModificationException.
        for (LifecycleCallback element : snapshotCallbacks()) {
            element.onResume2();
        }
    }

    /**
     * for Activity callback
     */
    public interface LifecycleCallback {
        void onStart2();

        void onResume2();

        void onPause2();

        void onStop2();

        void onDestroy2();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        for (LifecycleCallback element : snapshotCallbacks()) {
            element.onStart2();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
        for (LifecycleCallback element : snapshotCallbacks()) {
            element.onStop2();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleCallback element : snapshotCallbacks()) {
            element.onPause2();
        }
    }

    @NonNull
    public ProgressHandler getProgressHandler() {
        // Non-null only between onCreate and onDestroy's release; calling it before onCreate fails
        // with a RuntimeException.
        if (this.progressHandler == null) {
            throw new RuntimeException();
        }
        return this.progressHandler;
    }

    public abstract int getResID();

    /**
     * The tag, or the fragment's simple class name when it is null, is used only as the back-stack
     * entry name, not as the fragment's tag.
     */
    @RequiresApi
    protected void addFragment(int resContainerID, Fragment fragment, boolean addBackStack, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        @SuppressLint("CommitTransaction")
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(resContainerID, fragment);
        String tag2 = tag;
        if (tag2 == null) {
            tag2 = fragment.getClass().getSimpleName();
        }
        if (addBackStack) {
            transaction.addToBackStack(tag2);
        }
        // commitAllowingStateLoss avoids an IllegalStateException when called after
        // onSaveInstanceState, at the cost of the change possibly being lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @RequiresApi
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @RequiresApi
    public void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus does not clear the flag; only onStop does.
        if (hasFocus) {
            visible = true;
        }
    }

    @RequiresApi
    protected void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        @SuppressLint("CommitTransaction")
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // The progress handler is released before super.onDestroy, and the callbacks' onDestroy2
        // runs after both.
        progressHandler.release();
        super.onDestroy();
        for (LifecycleCallback element : snapshotCallbacks()) {
            element.onDestroy2();
        }
    }

    @Override
    public void preHandle(Message msg) {

    }

    @Override
    public void postHandle(Message msg) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        visible = true;
    }

    /**
     * 显示提示框
     */
    public void showToast(String text) {
        WidgetUtil.showToast(text);
    }

    /**
     * 显示提示框
     */
    public void showToast(int resID) {
        WidgetUtil.showToastRes(resID);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Callers that register should remove themselves, since the set keeps a strong reference for
     * the activity's lifetime.
     */
    public void addLifecycleCallbacks(LifecycleCallback callback) {
        this.lifecycleCallbacks.add(callback);
    }

    public void removeLifecycleCallbacks(LifecycleCallback callback) {
        this.lifecycleCallbacks.remove(callback);
    }

    private HashSet<LifecycleCallback> snapshotCallbacks() {
        return new HashSet<>(this.lifecycleCallbacks);
    }

    public long lastClickTime = 0;
    public long clickNumber = 0;

    /**
     * Each entry pairs a key code with the time of its key-down.
     */
    private final LinkedList<Pair<Integer, Long>> keyEvents = new LinkedList<Pair<Integer, Long>>();// 相对值时刻

    @Override
    @RequiresApi
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            synchronized (keyEvents) {
                // elapsedRealtime is a monotonic time since boot, so entries stay ordered even if
                // the wall clock changes; the lock guards the list against other threads.
                keyEvents.add(new Pair<Integer, Long>(event.getKeyCode(), SystemClock.elapsedRealtime()));
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Increments the shared counter and prefixes it to the description, so a counter at 4 and
     * description "load" yields "5load".
     */
    public static String nextProgressTag(String description) {
        progressTagCounter++;
        return progressTagCounter + StringUtil.nullToEmpty(description);
    }

    /**
     * 启动一个带描述的进度条
     */
    public void startProgress(@NonNull String tag, @Nullable String message) {
        // Logs, then asks the progress handler to show progress under this tag; stopProgress with
        // the same tag hides it.
        MxLog.info(tag, message);
        getProgressHandler().showProgress(tag, message);
    }

    /**
     * 停止一个带描述的进度条
     */
    public void stopProgress(@NonNull String tag, @Nullable String message) {
        MxLog.info(tag, message);
        getProgressHandler().hideProgress(tag, message);
    }

    /**
     * 启动一个带描述的进度条
     */
    public Action startProgressAction(@NonNull String tag, @Nullable String message) {
        // Logs when the action is built, not when it runs; the returned RxJava Action calls
        // startProgress only when invoked, so it can be passed wherever an Action is expected.
        MxLog.info(tag, message);
        return new Action() {
            @Override
            public void run() {
                startProgress(tag, message);
            }
        };
    }

    /**
     * 停止一个带描述的进度条
     */
    public Action stopProgressAction(@NonNull String tag, @Nullable String message) {
        MxLog.info(tag, message);
        return new Action() {
            @Override
            public void run() {
                stopProgress(tag, message);
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        MxLog.debug(getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Moves the registry to CREATED before state is saved, matching what the lifecycle library
        // expects once state saving begins.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
