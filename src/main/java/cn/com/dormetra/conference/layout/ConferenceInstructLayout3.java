/*
 * A three-member conference screen fragment that inflates conf_main_layout_3 and, in initViews,
 * finds three member views and three placeholder images, indexed 0 to 2. On TV the placeholders
 * start invisible and reappear only when a silent-mode background bitmap is configured. On other
 * devices they stay visible with the layout's own image. applyStyles makes all three members
 * focusable and gives each the same cover border on every device type.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.dormetra.base.ModuleBaseFragment;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

public class ConferenceInstructLayout3 extends ModuleBaseFragment{
    MHMemberView[] memberViews = new MHMemberView[3];
    ImageView defaultBgLeft;
    ImageView defaultBgCenter;
    ImageView defaultBgRight;
    View rootView;

    public static ConferenceInstructLayout3 getNestedFragmentManager() {
        ConferenceInstructLayout3 fragment = new ConferenceInstructLayout3();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_main_layout_3;
    }

    @Override
    public void initViews(View view) {
        // The base onCreateView calls this before it returns the view, so rootView is set here.
        rootView = view;
        memberViews[0] = (MHMemberView) rootView.findViewById(R.id.confMemberView0);
        memberViews[1] = (MHMemberView) rootView.findViewById(R.id.confMemberView1);
        memberViews[2] = (MHMemberView) rootView.findViewById(R.id.confMemberView2);
        defaultBgLeft = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg0);
        defaultBgCenter = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg1);
        defaultBgRight = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg2);
        // This is the reverse of the two-member instruct layout, which hides its placeholders off
        // TV. Here TV hides them, and applyStyles may show them again.
        if(MHConstants.isTv()) {
            defaultBgLeft.setVisibility(View.INVISIBLE);
            defaultBgCenter.setVisibility(View.INVISIBLE);
            defaultBgRight.setVisibility(View.INVISIBLE);
        }
        applyStyles(rootView);
    }

    @Override
    public void initData(Activity activity, View view) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * The view argument is unused; the method works on the fields set in initViews.
     */
    void applyStyles(View view){
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
        memberViews[2].setFocusable(true);
        // Border styling runs on every device, with no TV check and no decoder offset.
        applyBorderStyles();
        // The isTv term limits the custom background to TV, the same case in which the
        // placeholders were just made invisible, so they are made visible again here.
        if(MHAppRuntimeInfo.isSilent()&&
                !TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())
                &&(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()!=null) &&
                MHConstants.isTv() ) {
            // Each placeholder gets its own BitmapDrawable, all wrapping the same preference
            // bitmap.
            defaultBgLeft.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
            defaultBgCenter.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
            defaultBgRight.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
            defaultBgLeft.setVisibility(View.VISIBLE);
            defaultBgCenter.setVisibility(View.VISIBLE);
            defaultBgRight.setVisibility(View.VISIBLE);
        }
    }

    private void applyBorderStyles() {
        // The loop follows memberViews.length, so every slot must have been filled in initViews
        // before this runs.
        for (int index = 0; index < memberViews.length; index++) {
            memberViews[index].setCoverBorderLineStyle(2, 8, null, null);
        }
    }

    @NonNull
    public MHMemberView[] getMemberViews() {
        // Returns the field array itself; slot order matches confMemberView0 to confMemberView2.
        return memberViews;
    }
}
