/*
 * A two-member conference screen fragment that inflates conf_main_layout_2 and, from initViews,
 * finds both member views and their two placeholder images. Off TV the placeholders are hidden.
 * applyStyles then makes both members focusable and gives TV members a decoder offset and a cover
 * border. In silent mode it also loads the configured background bitmap into both placeholders.
 * getMemberViews exposes the members in the order confMemberView0, confMemberView1.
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
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

public class ConferenceInstructLayout2 extends ModuleBaseFragment {
    MHMemberView[] memberViews = new MHMemberView[2];
    ImageView defaultBgLeft;
    ImageView defaultBgRight;
    View rootView;

    public static ConferenceInstructLayout2 getNestedFragmentManager() {
        ConferenceInstructLayout2 fragment = new ConferenceInstructLayout2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_main_layout_2;
    }

    @Override
    public void initViews(View view) {
        // The base onCreateView calls this before it returns the view, so rootView is set here.
        rootView = view;
        memberViews[0] = (MHMemberView) rootView.findViewById(R.id.confMemberView0);
        memberViews[1] = (MHMemberView) rootView.findViewById(R.id.confMemberView1);
        defaultBgLeft = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg0);
        defaultBgRight = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg1);
        // Only TV shows the placeholders. On other devices they are hidden and stay hidden,
        // because applyStyles changes their image but never their visibility.
        if (!MHConstants.isTv()) {
            defaultBgLeft.setVisibility(View.INVISIBLE);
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

    void applyStyles(View view) {
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
        // This runs before the background step. On non-TV devices it does nothing, so members
        // there get no border style from this class.
        setupMemberDecoders();
        // Unlike the visibility check in initViews, this has no TV test. On non-TV it still sets
        // the images, but into views that are already invisible.
        if(MHAppRuntimeInfo.isSilent()&&
                !TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())
                &&(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()!=null)){
            defaultBgLeft.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
            defaultBgRight.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
        }
    }

    private void setupMemberDecoders() {
        // The MHTVSurfaceView cast on the decoder view is reached only inside this TV check.
        if (MHConstants.isTv()) {
            for (int index = 0; index < memberViews.length; index++) {
                ((MHTVSurfaceView) (memberViews[index].getDecoderView())).setDecoderOffset(null, 0, 0, 0, 4);
                memberViews[index].setCoverBorderLineStyle(2, 8, null, null);
            }
        }
    }

    @NonNull
    public MHMemberView[] getMemberViews() {
        return memberViews;
    }
}
