/*
 * Builds an evenly divided grid of rowCount by columnCount conference member views and picks one
 * video stream quality for the whole grid. newInstance stores the owning fragment, the grid size
 * and two placeholder bitmaps. initViews then builds the grid in one of two ways: on a
 * percent-based frame for app builds, or as nested LinearLayouts otherwise. Both ways fill
 * memberViews in row-major order, so getNestedFragmentManager returns a filled array only after
 * initViews has run. getStreamLevel lowers quality as the grid grows.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;
import cn.com.dormetra.widget.confMemberView.phone.MHPhoneMemberView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

import org.jetbrains.annotations.Nullable;
import org.linphone.MHLinphonePreference;

/**
 * 平均分割布局
 */
public class ConferenceMainLayout_NxN extends ConferenceMainLayout {

    /**
     * Member views in row-major order, with length rowCount * columnCount; null until initViews
     * runs.
     */
    MHMemberCommonView[] memberViews;

    /**
     * Grid size, set only by newInstance and not stored in the arguments Bundle, so only instances
     * made by newInstance carry it.
     */
    int rowCount, columnCount;

    /**
     * Image shown behind each cell on the LinearLayout path when not silent; used when rowCount is
     * at most 2.
     */
    @Nullable
    Bitmap smallGridBitmap;

    /**
     * Used instead of smallGridBitmap when rowCount is above 2.
     */
    @Nullable
    Bitmap largeGridBitmap;

    public static ConferenceMainLayout_NxN newInstance(ConferenceCommonMainFragment mainFragment,
                                                          IMHConference conference,
                                                          int rowCount, int columnCount, Bitmap smallGridBitmap, Bitmap largeGridBitmap) {
        ConferenceMainLayout_NxN fragment = new ConferenceMainLayout_NxN();

        fragment.mainFragment = mainFragment;
        fragment.smallGridBitmap = smallGridBitmap;
        fragment.largeGridBitmap = largeGridBitmap;
        fragment.rowCount = rowCount;
        fragment.columnCount = columnCount;

        // The arguments Bundle is empty; all configuration lives in the fields set above.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        if (MHConstants.isTv()) {
            return R.layout.conf_main_layout_nxn;
        }
        return R.layout.conf_main_phone_layout_nxn;
    }

    @Override
    public void initData(Activity activity, View view) {

    }

    @Override
    public void initViews(View parentView) {
        // App builds use the percent layout; every other build casts rootView to LinearLayout and
        // stacks one row per grid row inside it.
        if (MHConstants.isApp()) {
            setupPercentViews(parentView);
        } else {
            LinearLayout topLayout = ((LinearLayout) rootView);
            // Only box MHMemberView instances are stored on this path, so the array is created
            // with that element type.
            memberViews = new MHMemberView[rowCount * columnCount];
            for (int r = 0; r < rowCount; r++) {
                // Height 0 with weight 1 gives every row an equal share of the root's height; for
                // example, with 3 rows each row gets a third.
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, 0, 1);
                LinearLayout rowLayout = new LinearLayout(mainFragment.getActivity(), null);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                topLayout.addView(rowLayout, rowParams);
                for (int c = 0; c < columnCount; c++) {
                    // Width 0 with weight 1 splits each row's width equally among its columns.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
                    FrameLayout container = new FrameLayout(mainFragment.getActivity(), null);

                    // Each cell draws only its right and bottom divider, and drops the right one
                    // in the last column and the bottom one in the last row, so no edge is drawn
                    // twice and the outer rim has no line. In a 2x2 grid, (0,0) gets bottom and
                    // right, (0,1) gets bottom, (1,0) gets right, and (1,1) gets none.
                    if (r == rowCount - 1) {
                        if (c == columnCount - 1) {
                            container.setBackgroundResource(0);
                        } else {
                            container.setBackgroundResource(R.drawable.shape_bg_line_right);
                        }
                    } else {
                        if (c == columnCount - 1) {
                            container.setBackgroundResource(R.drawable.shape_bg_line_bottom);
                        } else {
                            container.setBackgroundResource(R.drawable.shape_bg_line_bottom_right);
                        }
                    }
                    rowLayout.addView(container, params);

                    ImageView image = new ImageView(mainFragment.getActivity(), null);
                    // In silent mode the placeholder comes from the configured member background,
                    // but only if its value is non-blank and a bitmap loads; otherwise the
                    // ImageView stays empty. Outside silent mode only rowCount picks the bitmap,
                    // so a 2x4 grid still gets the small one.
                    if (MHAppRuntimeInfo.isSilent()) {
                        if (!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())
                                && MHUIResourcePreference.getInstance().confMemberBackground.getBitmap() != null) {
                            image.setImageDrawable(new BitmapDrawable(
                                    MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                        }
                    } else {
                        if (rowCount <= 2) {
                            image.setImageDrawable(new BitmapDrawable(smallGridBitmap));
                        } else {
                            image.setImageDrawable(new BitmapDrawable(largeGridBitmap));
                        }
                    }
                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(-1, -1);
                    // The image is added before the member view, so the member view is drawn on
                    // top of it.
                    container.addView(image, imgParams);

                    MHMemberView memberView = new MHMemberView(mainFragment.getActivity(), null);
                    memberView.setFocusable(true);
                    FrameLayout.LayoutParams memberParams = new FrameLayout.LayoutParams(-1, -1);
                    // The 4-pixel margin leaves the container's divider background visible around
                    // the member view.
                    memberParams.setMargins(4, 4, 4, 4);

                    container.addView(memberView, memberParams);
                    // Row-major index: with 3 columns, cell r=1, c=2 lands at 3*1+2 = 5.
                    memberViews[columnCount * r + c] = memberView;
                }
            }
            // Runs only after every cell exists, because it walks the whole memberViews array; the
            // percent path skips it.
            setBorderLines();
        }
    }

    /**
     * Places each cell by fractions of the percent layout's size: width 1/columnCount and left
     * margin c/columnCount. For example, with 3 columns, cell c=2 gets width 0.333 and left margin
     * 0.667. Cells hold phone member views with 1-pixel margins and no placeholder image.
     */
    private void setupPercentViews(View parentView) {
        FrameLayout topLayout = (FrameLayout) parentView;
        Activity activity = mainFragment.getActivity();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        PercentFrameLayout percentLayout = new PercentFrameLayout(activity);
        topLayout.addView(percentLayout, params);
        memberViews = new MHMemberCommonView[rowCount * columnCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                // The 0x0 base size is replaced by the percent values set below.
                PercentFrameLayout.LayoutParams params2 = new PercentFrameLayout.LayoutParams(0, 0);
                PercentLayoutHelper.PercentLayoutInfo info = params2.getPercentLayoutInfo();
                info.widthPercent = 1f / columnCount;
                info.heightPercent = 1f / rowCount;
                info.leftMarginPercent = 1f / columnCount * c;
                info.topMarginPercent = 1f / rowCount * r;
                FrameLayout container = new FrameLayout(activity);
                if (r == rowCount - 1) {
                    if (c == columnCount - 1) {
                        container.setBackgroundResource(0);
                    } else {
                        container.setBackgroundResource(R.drawable.shape_bg_line_right);
                    }
                } else {
                    if (c == columnCount - 1) {
                        container.setBackgroundResource(R.drawable.shape_bg_line_bottom);
                    } else {
                        container.setBackgroundResource(R.drawable.shape_bg_line_bottom_right);
                    }
                }
                percentLayout.addView(container, params2);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
                frameParams.setMargins(1, 1, 1, 1);
                MHPhoneMemberView memberView = new MHPhoneMemberView(mainFragment.getActivity(), null);
                container.addView(memberView, frameParams);

                memberViews[columnCount * r + c] = memberView;
            }
        }
    }

    private void setBorderLines() {
        for (int i = 0; i < memberViews.length; i++) {
            // Each view gets the same style values 2 and 6, with no colours.
            memberViews[i].setCoverBorderLineStyle(2, 6, null, null);
        }
    }

    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    /**
     * Returns one level for every cell and ignores memberView. On non-TV builds, a grid of at most
     * 2x2 gets MEDIUM and anything larger gets LOW. On TV, a guide conference gets HIGH,
     * VIDEO_LEVEL 5 forces LOW, a small grid gets MEDIUM, and otherwise the appVideoHighDef
     * preference picks MEDIUM or LOW. For example, a TV 3x3 grid with high-def off gets LOW.
     */
    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView) {
        if (!MHConstants.isTv()) {
            if (rowCount <= 2 && columnCount <= 2) {
                return MHStreamDescription.LevelEnum.MEDIUM;
            } else {
                return MHStreamDescription.LevelEnum.LOW;
            }
        }

        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }

        // Because this check comes after the guide check, a guide conference still gets HIGH when
        // VIDEO_LEVEL is 5.
        if (MHLinphonePreference.getInstance().VIDEO_LEVEL.get() == 5) {
            return MHStreamDescription.LevelEnum.LOW;
        }

        if (rowCount <= 2 && columnCount <= 2) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        }

        final boolean isAppVideoHighDef = MHAppPreference.getInstance().appVideoHighDef.get();

        return isAppVideoHighDef ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
    }

    @Override
    public void onPrepareMemberMenu(MHMemberCommonView memberView, IMHParticipant p,
                                    Menu menu) {
        super.onPrepareMemberMenu(memberView, p, menu);
        // On non-TV builds the show-in-main item is hidden for every cell; the menu must contain
        // that item, since findItem's result is used directly.
        if (!MHConstants.isTv()) {
            MenuItem showInMainMenuTtem = menu.findItem(R.id.menu_show_in_main);
            showInMainMenuTtem.setVisible(false);
        }
    }
}
