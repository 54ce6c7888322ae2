/*
 * Binds CallIncommingActivity's fields to views found under the given source view, and routes
 * clicks on both the answer and hang-up buttons to target.onClick(View). The constructor fills six
 * target fields and keeps its own reference to each of the two button views. unbind clears those
 * fields, detaches both click listeners and drops the target, and may run only once.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class CallIncommingActivity_ViewBinding<T extends CallIncommingActivity>
        implements Unbinder {
    // The bound activity; unbind sets it to null, and that null is what marks the binding as
    // already cleared.
    protected T target;

    // The binding holds these views itself, apart from the target's fields, so unbind can still
    // reach them to remove their listeners after the target fields are nulled.
    private View videoAnswerBtnView;
    private View hangupBtnView;

    @UiThread
    public CallIncommingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tv_call_from = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'tv_call_from'", TextView.class);
        target.tv_call_from_tip = Utils.findRequiredViewAsType(source, R.id.tv_caller_tip, "field 'tv_call_from_tip'", TextView.class);
        // The view is first fetched untyped because it serves both as the source of clicks and as
        // a typed field; castView then requires it to be an ImageButton.
        View m_videoAnswerBtnview = Utils.findRequiredView(source, R.id.video_answer_btn, "field 'm_videoAnswerBtn' and method 'onClick'");
        target.m_videoAnswerBtn = Utils.castView(m_videoAnswerBtnview, R.id.video_answer_btn, "field 'm_videoAnswerBtn'", ImageButton.class);
        videoAnswerBtnView = m_videoAnswerBtnview;
        // The debouncing listener keeps rapid repeat taps from firing onClick more than once, and
        // the activity tells the two buttons apart by the view it receives.
        m_videoAnswerBtnview.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        View m_hangupBtnview = Utils.findRequiredView(source, R.id.hangup_btn, "field 'm_hangupBtn' and method 'onClick'");
        target.m_hangupBtn = Utils.castView(m_hangupBtnview, R.id.hangup_btn, "field 'm_hangupBtn'", ImageButton.class);
        hangupBtnView = m_hangupBtnview;
        m_hangupBtnview.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        target.callIncomingBg = Utils.findRequiredViewAsType(source, R.id.call_incoming_bg, "field 'callIncomingBg'", ImageView.class);
        target.contactHead = Utils.findRequiredViewAsType(source, R.id.incall_contact_head, "field 'contactHead'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind finds target already null and throws instead of touching the
        // views again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tv_call_from = null;
        target.tv_call_from_tip = null;
        target.m_videoAnswerBtn = null;
        target.m_hangupBtn = null;
        target.callIncomingBg = null;
        target.contactHead = null;

        videoAnswerBtnView.setOnClickListener(null);
        videoAnswerBtnView = null;
        hangupBtnView.setOnClickListener(null);
        hangupBtnView = null;

        // target is cleared only after every field and listener has been released, so the check at
        // the top fails only once a full unbind has finished.
        this.target = null;
    }
}
