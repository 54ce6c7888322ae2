/*
 * Adds ConfDetailActivity's conf_group_save checkbox and eleven clickable views to what
 * ConfManagerActivity_ViewBinding binds. Each click goes through a debouncing listener to
 * target.onClick(View), which dispatches by view id. Every clickable view is kept in its own field
 * only so that unbind can detach its listener. unbind lets the parent unbind first, then clears
 * the checkbox field and removes each listener before dropping the view reference.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class ConfDetailActivity_ViewBinding<T extends ConfDetailActivity> extends ConfManagerActivity_ViewBinding<T> {

    private View etInputGroupNameView;
    private View addConfStartTimeView;
    private View confDurationView2;
    private View createScheduleConfView2;
    private View selectConfChairView;
    private View allGroupMembersView2;
    private View createConfView2;
    private View videoConfView2;
    private View audioConfView2;
    private View backView;
    private View openShareidRightView;

    @UiThread
    public ConfDetailActivity_ViewBinding(final T target, View source) {
        // The parent binding runs first; the listeners below capture the final target parameter,
        // so they do not depend on the parent's stored field.
        super(target, source);

        // This is a required lookup, so a missing id fails at once with the quoted field
        // description in the error.
        target.conf_group_save = Utils.findRequiredViewAsType(source, R.id.conf_group_save, "field 'conf_group_save'", CheckBox.class);

        // These views are bound only for their click handler and set no field on the target; the
        // "method 'onClick'" description appears in the error if the id is missing.
        this.etInputGroupNameView = Utils.findRequiredView(source, R.id.et_input_group_name, "method 'onClick'");
        this.etInputGroupNameView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        this.addConfStartTimeView = Utils.findRequiredView(source, R.id.add_conf_start_time_rl, "method 'onClick'");
        this.addConfStartTimeView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        this.confDurationView2 = Utils.findRequiredView(source, R.id.conf_duration_rl, "method 'onClick'");
        this.confDurationView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        // This button is bound even though initLayout hides it; any click that does reach onClick
        // falls to the parent's handler.
        this.createScheduleConfView2 = Utils.findRequiredView(source, R.id.create_schedule_conf_btn, "method 'onClick'");
        this.createScheduleConfView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        this.selectConfChairView = Utils.findRequiredView(source, R.id.select_conf_chair_rl, "method 'onClick'");
        this.selectConfChairView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        this.allGroupMembersView2 = Utils.findRequiredView(source, R.id.all_group_members_rl, "method 'onClick'");
        this.allGroupMembersView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        // Clicks on this button reach editGroupName through onClick's create_conf_btn case.
        this.createConfView2 = Utils.findRequiredView(source, R.id.create_conf_btn, "method 'onClick'");
        this.createConfView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        // The video and audio type views are not handled by this class's switch, so their clicks
        // go to the parent's onClick.
        this.videoConfView2 = Utils.findRequiredView(source, R.id.video_conf_tv, "method 'onClick'");
        this.videoConfView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        this.audioConfView2 = Utils.findRequiredView(source, R.id.audio_conf_tv, "method 'onClick'");
        this.audioConfView2.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        // Back is also passed through to the parent's onClick.
        this.backView = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
        this.backView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });

        // The share-ID row, the last of the eleven, likewise falls to the parent's onClick.
        this.openShareidRightView = Utils.findRequiredView(source, R.id.open_shareid_right_ll, "method 'onClick'");
        this.openShareidRightView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onClick(clickedView);
                    }
                });
    }

    @Override
    public void unbind() {
        // The target is read into a local before super.unbind(), so this class's field can still
        // be cleared whatever the parent does with its stored target.
        ConfDetailActivity target = (ConfDetailActivity) this.target;
        super.unbind();

        target.conf_group_save = null;

        // Each listener is removed before its reference is dropped, so these views no longer call
        // back into the activity after unbinding.
        this.etInputGroupNameView.setOnClickListener(null);
        this.etInputGroupNameView = null;
        this.addConfStartTimeView.setOnClickListener(null);
        this.addConfStartTimeView = null;
        this.confDurationView2.setOnClickListener(null);
        this.confDurationView2 = null;
        this.createScheduleConfView2.setOnClickListener(null);
        this.createScheduleConfView2 = null;
        this.selectConfChairView.setOnClickListener(null);
        this.selectConfChairView = null;
        this.allGroupMembersView2.setOnClickListener(null);
        this.allGroupMembersView2 = null;
        this.createConfView2.setOnClickListener(null);
        this.createConfView2 = null;
        this.videoConfView2.setOnClickListener(null);
        this.videoConfView2 = null;
        this.audioConfView2.setOnClickListener(null);
        this.audioConfView2 = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.openShareidRightView.setOnClickListener(null);
        this.openShareidRightView = null;
    }
}
