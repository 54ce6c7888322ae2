/*
 * Shows a bottom-sheet menu of extra conference actions: changing the video layout, filtering
 * members, calling everyone, and opening or closing the small picture of a picture-in-picture
 * layout. The constructor captures the conference, its info model and the hosting fragment, and
 * fetches the control model for the conference id. onCreate inflates the layout, binds the views
 * with ButterKnife, then sets visibility and sheet height from the current conference state. A tap
 * goes through onClick, which runs the matching action and then dismisses the sheet; the layout
 * choice instead opens a second menu, whose selection reaches the fragment through
 * onLayoutSelected.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.conference.layout.ConferenceMainLayout_pip;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhapp.conference.controller.ConferencePhoneMainFragment;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import yuku.iconcontextmenu.IconContextMenu;

public class ConfMemberControlMoreDialog extends BottomSheetDialog {

    @BindView(R.id.txt_change_layout)
    TextView txtChangeLayout;
    @BindView(R.id.txt_filter_member)
    TextView txtFilterMember;
    @BindView(R.id.txt_call_all)
    TextView txtCallAll;
    @BindView(R.id.txt_pack_up)
    TextView txtPackUp;
    @BindView(R.id.layout_container)
    ConstraintLayout layoutContainer;

    Context context;
    protected IMHParticipant myself;
    protected IMHConference conference;
    IMHConferenceInfoModel conferenceInfo;
    ConferencePhoneMainFragment mainFragment;
    MHConferenceControlModel controlModel;

    int posX;
    int posY;

    /**
     * conference must be non-null, because its getMyself and getId are read here; the id selects
     * the control model that filterMembers uses later.
     */
    public ConfMemberControlMoreDialog(Context context, int posX, int posY, IMHConference conference, IMHConferenceInfoModel conferenceInfo, ConferencePhoneMainFragment mainFragment) {
        super(context, R.style.Dialog_Translucent);
        this.posX = posX;
        this.posY = posY;
        this.context = context;
        this.myself = conference.getMyself();
        this.mainFragment = mainFragment;
        this.conference = conference;
        this.conferenceInfo = conferenceInfo;

        controlModel = MHConferenceControlModelFactory.getControlModel(this.conference.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_layout_conf_member_operator_more);
        // Binding must come after setContentView, since the views are looked up under
        // layout_container, and before updateViews, which reads the bound fields.
        ButterKnife.bind(this, findViewById(R.id.layout_container));

        setupViews();

        updateViews();
    }

    private void setupViews() {
    }

    private void updateViews() {

        // The layout option is hidden only for a participant who is locally muted and is not the
        // chairman; a null info model keeps it visible. For example, muted=true and chairman=false
        // give show=true, so the view becomes GONE.
        boolean show = conferenceInfo != null && conferenceInfo.isLocalMuted() && !conference.imChairman();
        txtChangeLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        txtCallAll.setVisibility(conference.imChairman() ? View.VISIBLE : View.GONE);

        // The small-picture item applies only when the fragment's current main layout is the
        // picture-in-picture one; otherwise it is hidden. When it is shown, its label depends on
        // whether the small window is currently open.
        if (!(mainFragment.getMainLayout() instanceof ConferenceMainLayout_pip)) {
            txtPackUp.setTextColor(0xff666666);
            txtPackUp.setVisibility(View.GONE);
        } else {
            ConferenceMainLayout_pip layout = (ConferenceMainLayout_pip) mainFragment.getMainLayout();
            boolean isOpen = layout.isSmallWindowShown();
            txtPackUp.setText(isOpen ? "关闭小画面" : "打开小画面");
            txtPackUp.setVisibility(View.VISIBLE);
        }

        Window window = getWindow();
        if (window != null) {
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // measure(0, 0) passes UNSPECIFIED specs in both directions, so the measured height is
            // the full content height. Using that as the peek height makes the sheet open with
            // every visible item showing.
            layoutContainer.measure(0, 0);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(layoutContainer.getMeasuredHeight());
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Every branch ends in dismiss, so the sheet closes after any tap. The pack-up branch checks
     * the layout type again before casting it.
     */
    @OnClick({R.id.txt_change_layout, R.id.txt_call_all, R.id.txt_filter_member, R.id.txt_pack_up})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_call_all:
                callAll();
                break;
            case R.id.txt_filter_member:
                filterMembers();
                break;
            case R.id.txt_change_layout:
                showLayoutMenu();
                break;
            case R.id.txt_pack_up:
                if (mainFragment.getMainLayout() instanceof ConferenceMainLayout_pip) {
                    ((ConferenceMainLayout_pip) mainFragment.getMainLayout()).toggleSmallWindow();
                }
                break;
        }
        dismiss();
    }

    /**
     * Builds the layout menu from layout_conf_select and always hides the 8-, 9-, 10- and
     * 16-picture entries. In simple layout mode it also hides the 3-, 4- and 6-picture entries.
     * The chosen item then goes to itemSelectedListener.
     */
    private void showLayoutMenu() {
        IconContextMenu icm = new IconContextMenu(context, R.menu.layout_conf_select);
        icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);

        if (MHAppRuntimeInfo.isSimpleLayoutMode()) { // 屏蔽更多的窗口布局
            hideUnsupportedLayouts(icm);

            icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
            icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
            icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
            icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);
        }
        icm.setOnIconContextItemSelectedListener(itemSelectedListener);
        icm.setTitle("请选择视频模式");
        icm.show();
    }

    /**
     * Returns without change when the menu holder or its menu is null; otherwise it hides every
     * entry listed here, from 3 pictures up.
     */
    private void hideUnsupportedLayouts(IconContextMenu icm) {
        if (icm == null || icm.getMenu() == null) {
            return;
        }
        icm.getMenu().findItem(R.id.layout_select_3p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_4p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_6p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);
    }

    /**
     * The second callback argument is ignored; only the menu item decides the layout.
     */
    IconContextMenu.IconContextItemSelectedListener itemSelectedListener = new IconContextMenu.IconContextItemSelectedListener() {
        @Override
        public void onIconContextItemSelected(MenuItem item, Object phone) {
            onLayoutSelected(item);

        }
    };

    /**
     * For course conferences the switch is marked as the user's choice. An active all-strict-sync
     * state is turned off and control is reset before the new layout is applied. Each menu id maps
     * to one LayoutType value; for example, layout_select_4p gives GRID_2X2. An id with no case
     * leaves layout_type at 0 before switchLayout receives LayoutType.valueOf of it.
     */
    private void onLayoutSelected(MenuItem item) {
        if (conference != null && conference.isCourseConf()) {
            conference.setUserChangeLayout(true);
        }
        if (conference.isAllStrictSync()) {
            conference.setIsAllStrictSync(false, true);
            conference.reSetControl();
        }
        int layout_type = 0;
        switch (item.getItemId()) {
            case R.id.layout_select_pip:
                layout_type = IMHConference.LayoutType.PIP.getValue();
                break;
            case R.id.layout_select_2p:
                layout_type = IMHConference.LayoutType.TILE_2.getValue();
                break;
            case R.id.layout_select_3p:
                layout_type = IMHConference.LayoutType.TILE_3.getValue();
                break;
            case R.id.layout_select_4p:
                layout_type = IMHConference.LayoutType.GRID_2X2.getValue();
                break;
            case R.id.layout_select_6p:
                layout_type = IMHConference.LayoutType.SURROUND_6.getValue();
                break;
            case R.id.layout_select_8p:
                layout_type = IMHConference.LayoutType.SURROUND_8.getValue();
                break;
            case R.id.layout_select_9p:
                layout_type = IMHConference.LayoutType.GRID_3X3.getValue();
                break;
            case R.id.layout_select_10p:
                layout_type = IMHConference.LayoutType.SURROUND_10.getValue();
                break;
            case R.id.layout_select_16p:
                layout_type = IMHConference.LayoutType.GRID_4X4.getValue();
                break;
        }

        mainFragment.switchLayout(IMHConference.LayoutType.valueOf(layout_type), true);
        dismiss();
    }

    /**
     * Looks up the control model for the conference id again and asks it to call all members,
     * passing false.
     */
    private void callAll() {
        MHConferenceControlModelFactory.getControlModel(conference.getId()).callAll(false);
        dismiss();
    }

    /**
     * Only sends the filter request through the control model captured at construction; onClick
     * closes the sheet afterwards.
     */
    private void filterMembers() {
        controlModel.requestMemberFilter();
    }
}
