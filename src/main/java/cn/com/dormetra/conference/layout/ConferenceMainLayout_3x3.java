/*
 * Builds a grid of rows × columns member views at run time. initViews adds one horizontal
 * LinearLayout per row to the root LinearLayout. Each cell is a FrameLayout holding a default
 * background image with a member view on top. Member views are stored row by row, and border lines
 * are chosen by cell position so that only inner edges get lines. On TV, stream quality drops once
 * the grid is larger than 2×2.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;
import cn.com.dormetra.widget.confMemberView.phone.MHPhoneMemberView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

public class ConferenceMainLayout_3x3 extends ConferenceMainLayout {
    /**
     * Null until initViews runs. Cell (i, j) is at index columns*i + j; in a 3×3 grid, row 1,
     * column 2 is index 5.
     */
    MHMemberCommonView[] memberViews;
    Bitmap defaultBitmap;
    /**
     * Must be set before initViews, since they size the array and drive the loops; a value of 0
     * gives an empty grid.
     */
    int rows, columns;

    public int getLayoutId() {
        return R.layout.conf_main_layout_3x3;
    }

    public void initViews(View rootView) {
        // The inflated root must be a LinearLayout; vertical stacking of the rows depends on how
        // the layout declares it.
        LinearLayout linearLayout = (LinearLayout) this.rootView;
        // One slot per cell, so every slot is filled by the loops below.
        memberViews = new MHMemberCommonView[rows * columns];
        for (int i = 0; i < rows; i++) {
            /* 创建一个LinearLayout用于存放每行Cell */
            LinearLayout.LayoutParams layoutParamsCurrent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            LinearLayout currentLinearLayout = new LinearLayout(mainFragment.getActivity(), null);
            currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsCurrent.setMargins(DensityUtil.dp2px(0), DensityUtil.dp2px(6), DensityUtil.dp2px(0), DensityUtil.dp2px(6));
            linearLayout.addView(currentLinearLayout, layoutParamsCurrent);
            for (int j = 0; j < columns; j++) {
                /* 为不同的Cell设置不同的边框 */
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(DensityUtil.dp2px(10), DensityUtil.dp2px(0), DensityUtil.dp2px(10), DensityUtil.dp2px(0));
                FrameLayout addLayout = new FrameLayout(mainFragment.getActivity(), null);
                // In a 2×2 grid, (0,0) gets bottom and right lines, (0,1) bottom only, (1,0) right
                // only, and (1,1) none.
                if (i == rows - 1) {
                    if (j == columns - 1) {
                        addLayout.setBackgroundResource(0);
                    } else {
                        addLayout.setBackgroundResource(R.drawable.shape_bg_line_right);
                    }
                } else if (j == columns - 1) {
                    addLayout.setBackgroundResource(R.drawable.shape_bg_line_bottom);
                } else {
                    addLayout.setBackgroundResource(R.drawable.shape_bg_line_bottom_right);
                }
                currentLinearLayout.addView(addLayout, layoutParams);
                //创建默认头像控件
                ImageView imageView = new ImageView(mainFragment.getActivity(), null);
                if(MHAppRuntimeInfo.isSilent()){
                    //更换会议背景
                    if(!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim()) && MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()!=null){
                        // In silent mode, a blank or unloadable configured background leaves this
                        // image empty.
                        imageView.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    }
                }else{
                    imageView.setImageDrawable(new BitmapDrawable(defaultBitmap));
                }
                addLayout.addView(imageView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                //创建MemberView
                MHMemberCommonView view;
                // App builds use the phone member view; all other builds use the box member view.
                if (MHConstants.isApp()) {
                    view = new MHPhoneMemberView(mainFragment.getActivity(), null);
                } else {
                    view = new MHMemberView(mainFragment.getActivity(), null);
                }
                view.setFocusable(true);
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // These 4-pixel insets are raw pixels, unlike the dp-converted margins above.
                layoutParams1.setMargins(4, 4, 4, 4);
                addLayout.addView(view, layoutParams1);
                memberViews[columns * i + j] = view;
            }
        }
        // Every slot has been filled by the loops above.
        setBorderStyles();
    }

    /**
     * rows * columns equals the array length set in initViews.
     */
    private void setBorderStyles() {
        for (int i = 0; i < rows * columns; i++) {
            memberViews[i].setCoverBorderLineStyle(2, 6, null, null);
        }
    }

    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    /**
     * Off TV, every cell gets LOW, and on TV a guide conference gives HIGH. Grids up to 2×2 get
     * MEDIUM. Larger grids depend on the preference, e.g. 3×3 with it off gives LOW. A 2×3 grid
     * counts as larger, since columns exceeds 2.
     */
    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView view) {
        if (!MHConstants.isTv()) {
            return MHStreamDescription.LevelEnum.LOW;
        }
        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }
        if (rows <= 2 && columns <= 2) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        }
        return MHAppPreference.getInstance().loadMediumStreamInsteadOfLow.get() ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
    }

    /**
     * Nothing to load; the grid is built in initViews.
     */
    @Override
    public void initData(Activity activity, View rootView) {

    }
    /**
     * Off TV, the show-in-main item is hidden after the base has prepared the menu.
     */
    @Override
    public void onPrepareMemberMenu(MHMemberCommonView memberView, IMHParticipant participant, Menu menu) {
        super.onPrepareMemberMenu(memberView, participant, menu);
        if(!MHConstants.isTv()){
            menu.findItem(R.id.menu_show_in_main).setVisible(false);
        }
    }
}
