/*
 * Shows a bottom sheet with the conference title and share id, and offers to copy the id or open a
 * NetworkInfoDialog. onCreate binds the views under layout_container and then calls updateInfo,
 * which fills the texts and sizes the sheet to its content. Dismissing this dialog also closes any
 * network dialog it opened.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.StringUtil;

public class ConfDetailInfoDialog extends BottomSheetDialog {
    /**
     * Used for resources and the clipboard, and cast to BaseActivity when opening the network
     * dialog, so it must be a BaseActivity for that tap to work.
     */
    private Context context;

    private IMHConference conference;
    private String conferenceTitle;

    private DisplayMetrics displayMetrics;
    /**
     * Holds the most recently opened network dialog so dismiss can close it along with this one.
     */
    NetworkInfoDialog networkInfoDialog;

    public ConfDetailInfoDialog(@NonNull Context context, IMHConference conference, String conferenceTitle) {
        super(context);
        this.context = context;
        this.conference = conference;
        this.conferenceTitle = conferenceTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_conf_detail);
        // Binding must come before updateInfo, which reads the bound fields.
        ButterKnife.bind(this, findViewById(R.id.layout_container));
        setupListeners();

        displayMetrics = context.getResources().getDisplayMetrics();

        updateInfo();
    }

    private void updateInfo(){
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        String confId = conference.getGroup().getShareId();
        txtConfTitle.setText("会议主题: " + conferenceTitle);

        // An id is shown only if it has at least two characters; otherwise the id text and the
        // paste icon are both hidden, so copying cannot run without an id.
        if (!StringUtil.isEmpty(confId) && confId.length() >= 2) {
            txtConfId.setText("会议ID: " + confId);
        } else {
            txtConfId.setVisibility(View.GONE);
            ivPaste.setVisibility(View.GONE);
        }

        Window window = getWindow();
        if (window != null) {
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);

            // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT: full width,
            // content height.
            window.setLayout(
                    -1,
                    -2);

            // A MeasureSpec of 0 is UNSPECIFIED, which yields the content's natural height; using
            // it as peek height opens the sheet fully showing its content.
            layoutContainer.measure(0, 0);
            int contentHeight = layoutContainer.getMeasuredHeight();

            //TODO 可以设置下整体最小或最大高度
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(contentHeight);

        }

    }

    @BindView(R.id.txt_conf_title)
    TextView txtConfTitle;
    @BindView(R.id.txt_conf_id)
    TextView txtConfId;
    @BindView(R.id.layotu_net_status)
    FrameLayout layotuNetStatus;
    @BindView(R.id.layout_container)
    ConstraintLayout layoutContainer;
    @BindView(R.id.iv_paste)
    ImageView ivPaste;

    @OnClick(R.id.layotu_net_status)
    public void onClickNetWork() {
        // A new dialog is built on each tap and replaces the stored reference.
        networkInfoDialog = new NetworkInfoDialog((BaseActivity) context, conference, true);
        networkInfoDialog.show();
    }

    @OnClick(R.id.iv_paste)
    public void onClick() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Strips the "会议ID: " prefix that updateInfo adds, so both strings must change together.
        cm.setPrimaryClip(ClipData.newPlainText("Label", txtConfId.getText().toString().replace("会议ID: ", "")));
        WidgetUtil.showToast("会议号已经复制到剪贴板中");

    }

    /**
     * The child network dialog is closed first, so it does not outlive this sheet.
     */
    @Override
    public void dismiss() {
        if (networkInfoDialog != null && networkInfoDialog.isShowing()) {
            networkInfoDialog.dismiss();
        }

        super.dismiss();
    }

    private void setupListeners(){
    }
}
