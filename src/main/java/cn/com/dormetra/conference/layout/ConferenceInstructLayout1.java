/*
 * A single-member conference screen fragment. The base fragment inflates conf_record_play_layout_1
 * and calls initViews, which finds the one member view and its placeholder image and then applies
 * styles. Styling makes the member focusable, sets its cover border, and in silent mode puts a
 * configured background bitmap into the placeholder. Callers reach the member through
 * getMemberViews.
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
import com.telvilix.mhsdk.util.MHUIResourcePreference;

public class ConferenceInstructLayout1 extends ModuleBaseFragment {
    MHMemberView[] memberViews = new MHMemberView[1];
    ImageView defaultBgView;
    View rootView;

    public static ConferenceInstructLayout1 getNestedFragmentManager() {
        // Arguments are an empty Bundle; no state is passed this way.
        ConferenceInstructLayout1 fragment = new ConferenceInstructLayout1();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_record_play_layout_1;
    }

    @Override
    public void initViews(View view) {
        memberViews[0] = (MHMemberView) view.findViewById(R.id.confMemberView0);
        defaultBgView = (ImageView) view.findViewById(R.id.confMemberDefaultBg0);
        // applyStyles does not read its view argument and works only on the fields found just
        // above, so those lookups must come first.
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
        memberViews[0].setCoverBorderLineStyle(2, 8, null, null);
        // The placeholder image is replaced only when all three hold: silent mode, a preference
        // string that is non-blank after trimming, and a non-null bitmap. Otherwise the layout's
        // own image stays.
        if (MHAppRuntimeInfo.isSilent() && !TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())
                && (MHUIResourcePreference.getInstance().confMemberBackground.getBitmap() != null)) {
            defaultBgView.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
        }
    }

    @NonNull
    public MHMemberView[] getMemberViews() {
        return memberViews;
    }
}
