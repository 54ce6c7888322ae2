/*
 * Asks how to leave a conference from a bottom sheet: leave it, end it, or cancel. The constructor
 * stores the conference model and whether the end option should appear. onCreate inflates and
 * binds the layout, then updateViews applies that flag and sizes the sheet. onClick closes the
 * sheet before calling the model.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;

public class ExitConfDialog extends BottomSheetDialog {
    private Context context;

    @BindView(R.id.layout_container)
    ConstraintLayout layoutContainer;
    private MHPhoneConferenceModel conferenceModel;
    private boolean showEndButton;

    /**
     * context must be a BaseActivity whenever the end option can be tapped, because onClick casts
     * it to get a progress handler.
     */
    public ExitConfDialog(@NonNull Context context, MHPhoneConferenceModel conferenceModel, boolean showEndButton) {
        super(context);
        this.context = context;
        this.conferenceModel = conferenceModel;
        this.showEndButton = showEndButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_layout_conf_exit);
        ButterKnife.bind(this, findViewById(R.id.layout_container));

        setupViews();

        updateViews();
    }

    private void setupViews() {
    }

    private void updateViews() {
        Window window = getWindow();
        if (window != null) {
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
            // The end option is shown or hidden inside the sheet before it is measured, so the
            // peek height set below matches the items that are actually visible.
            WidgetUtil.setVisibleOrGone(bottomSheet.findViewById(R.id.txt_end_conf),showEndButton);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // measure(0, 0) asks for the unconstrained content height, which then becomes the peek
            // height so the sheet opens with all of its content showing.
            layoutContainer.measure(0, 0);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(layoutContainer.getMeasuredHeight());
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @OnClick({R.id.txt_leave_conf,R.id.txt_cancel,R.id.txt_end_conf})
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.txt_leave_conf:
                conferenceModel.exitConf(null, "主动挂断");
                break;
            case R.id.txt_end_conf:

                conferenceModel.endConf(((BaseActivity)context).getProgressHandler(), null, "主动挂断");
                break;
            case R.id.txt_cancel:
                dismiss();
                break;
        }
    }
}
