/*
 * Shows a layout whose resource id is passed to init; each member view is made focusable and given
 * a border style once the base has created the view. init must run first, because getLayoutId
 * returns the stored layoutId. memberViews must be filled by the time super.onCreateView returns.
 * Stream levels and the member menu treat memberViews[0] as the main view.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHConstants;

public class ConferenceMainLayout_surround extends ConferenceMainLayout {

    MHMemberCommonView[] memberViews;

    int layoutId;

    /**
     * Returns this so it can be chained after the constructor. The arguments Bundle is empty, and
     * layoutId lives only in the field.
     */
    ConferenceMainLayout_surround init(ConferenceCommonMainFragment mainFragment, int layoutId) {
        this.mainFragment = mainFragment;
        this.layoutId = layoutId;
        setArguments(new Bundle());
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Styling runs after super, once the views have been created.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        for (int i = 0; i < memberViews.length; i++) {
            memberViews[i].setFocusable(true);
            // Every member view gets the same style values 2 and 8, with no colours.
            memberViews[i].setCoverBorderLineStyle(2, 8, null, null);
        }

        return view;
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public void initData(Activity activity, View view) {

    }

    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView) {

        // Non-TV builds give MEDIUM to the main view and LOW to the rest. On TV, a guide
        // conference gives HIGH to all; otherwise the main view gets HIGH and the others follow
        // appVideoHighDef.
        if (!MHConstants.isTv()) {
            return memberView == this.memberViews[0] ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
        }

        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }

        if (memberView == this.memberViews[0]) {
            return MHStreamDescription.LevelEnum.HIGH;
        } else {
            boolean isAppVideoHighDef = MHAppPreference.getInstance().appVideoHighDef.get();
            return isAppVideoHighDef ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
        }
    }

    @Override
    public void onPrepareMemberMenu(MHMemberCommonView memberView, IMHParticipant p,
                                    Menu menu) {
        super.onPrepareMemberMenu(memberView, p, menu);
        // On non-TV builds the show-in-main item is hidden only for the main view, which is
        // already the main view.
        if (!MHConstants.isTv() && memberView == this.memberViews[0]) {
            MenuItem showInMainMenuTtem = menu.findItem(R.id.menu_show_in_main);
            showInMainMenuTtem.setVisible(false);
        }
    }

}
