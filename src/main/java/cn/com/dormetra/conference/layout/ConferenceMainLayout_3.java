/*
 * Shows three member views, each over a default background image. newInstance stores the fragment
 * and bitmaps on fields. initViews looks up the three backgrounds and member views through the
 * rootView field, and setupMembers then makes every slot focusable, gives each a border and fills
 * the backgrounds. getStreamLevel sets video quality per slot, treating slot 0 as the main one.
 * Member menus hide the show-in-main item except on TV.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

import org.jetbrains.annotations.Nullable;

public class ConferenceMainLayout_3 extends ConferenceMainLayout {
    /**
     * Filled in initViews; index 0 gets the highest stream level on TV.
     */
    MHMemberCommonView[] memberViews = new MHMemberCommonView[3];
    ImageView defaultBg0;
    ImageView defaultBg1;
    ImageView defaultBg2;

    /**
     * May be null; used for the backgrounds only outside silent mode.
     */
    @Nullable
    Bitmap defaultBitmap;
    @Nullable
    Bitmap alternateBitmap;

    /**
     * The fragment and bitmaps go onto fields, and the arguments Bundle stays empty.
     */
    public static ConferenceMainLayout_3 newInstance(ConferenceCommonMainFragment fragment, IMHConference conference, Bitmap defaultBitmap, Bitmap alternateBitmap) {
        Bundle arguments = new Bundle();
        ConferenceMainLayout_3 layout = new ConferenceMainLayout_3();
        layout.mainFragment = fragment;
        layout.defaultBitmap = defaultBitmap;
        layout.alternateBitmap = alternateBitmap;
        layout.setArguments(arguments);
        return layout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_main_layout_3;
    }

    @Override
    public void initViews(View rootView) {
        // Reads from the rootView field rather than the parameter, so the field must already hold
        // the inflated layout.
        defaultBg0 = (ImageView) this.rootView.findViewById(R.id.confMemberDefaultBg0);
        defaultBg1 = (ImageView) this.rootView.findViewById(R.id.confMemberDefaultBg1);
        defaultBg2 = (ImageView) this.rootView.findViewById(R.id.confMemberDefaultBg2);
        memberViews[0] = findMemberView(R.id.confMemberView0);
        memberViews[1] = findMemberView(R.id.confMemberView1);
        memberViews[2] = findMemberView(R.id.confMemberView2);
        setupMembers();
    }

    void setupMembers() {
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
        memberViews[2].setFocusable(true);
        setBorderStyles();
        // In silent mode, the configured conference background replaces the images only if its
        // setting is non-blank and its bitmap loads; otherwise the layout's own images stay.
        // Outside silent mode, each view gets its own BitmapDrawable wrapping defaultBitmap.
        if(MHAppRuntimeInfo.isSilent()){
            //更换会议背景
            if(!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim()) && MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()!=null){
                defaultBg0.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                defaultBg1.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                defaultBg2.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
            }
        }else{
            defaultBg0.setImageDrawable(new BitmapDrawable(defaultBitmap));
            defaultBg1.setImageDrawable(new BitmapDrawable(defaultBitmap));
            defaultBg2.setImageDrawable(new BitmapDrawable(defaultBitmap));
        }

    }

    /**
     * All three slots get the same border style.
     */
    private void setBorderStyles() {
        for (int i = 0; i < memberViews.length; i++) {
            memberViews[i].setCoverBorderLineStyle(2, 8, null, null);
        }
    }

    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    /**
     * Off TV, every slot gets MEDIUM. On TV, a guide conference gives HIGH everywhere, and slot 0
     * gets HIGH. Other slots get LOW unless the medium-stream preference is set or the conference
     * is a course conference, which gives MEDIUM. For example, slot 2 on TV, with no guide, the
     * preference off and no course conference, gets LOW.
     */
    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(@Nullable MHMemberCommonView view) {
        if (!MHConstants.isTv()) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        }
        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }
        if (view == memberViews[0]) {
            return MHStreamDescription.LevelEnum.HIGH;
        }
        boolean isCourseConf = getCurrentConference2() != null && getCurrentConference2().isCourseConf();
        return !MHAppPreference.getInstance().loadMediumStreamInsteadOfLow.get() && !isCourseConf
                ? MHStreamDescription.LevelEnum.LOW : MHStreamDescription.LevelEnum.MEDIUM;
    }

    /**
     * Nothing to load; setup happens in initViews.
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
