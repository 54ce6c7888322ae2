/*
 * Shows a grid of six justice service tiles and routes each tap to an activity, a toast, or the
 * chat session of a hidden system group. initView binds the tiles. In the Sifa flavor it also sets
 * the title from SelectAreaServerManager and shows a location bar that opens area server
 * selection. initListeners then attaches the tap handlers, but only when the justiceTap preference
 * is on; with it off, the tiles stay inert. Group sessions are found by matching a fixed name
 * against the group service's list.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.percent.PercentFrameLayout;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupCreatingFromAddressActivity;
import cn.com.dormetra.ui.activity.LawAdvisoryApplicationActivity;
import cn.com.dormetra.ui.activity.LawHelpApplicationActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.layout.LocationView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

public class JusticeFragment extends BaseFragment {
    PercentFrameLayout askLayout;
    PercentFrameLayout helpLayout;
    PercentFrameLayout popularizeLayout;
    PercentFrameLayout mediateLayout;
    PercentFrameLayout notarizationLayout;
    PercentFrameLayout petitionLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_justice_adapter;
    }

    @Override
    public void initView(View rootView) {

        askLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_law_ask);
        helpLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_law_help);
        popularizeLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_opularize_law);
        mediateLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_mediate);
        notarizationLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_notarization);
        petitionLayout = (PercentFrameLayout) rootView.findViewById(R.id.rl_justice_petition);

        if (MHAppRuntimeInfo.isSifaFlavor()) {
            String titleName = SelectAreaServerManager.getInstance().getH5TabTitle();
            TextView textTitle = (TextView) rootView.findViewById(R.id.fragment_justice_name_tv);
            textTitle.setText(titleName);

            // The location bar is shown and wired only in the Sifa flavor; in other builds
            // locationView stays null.
            locationView = (LocationView) rootView.findViewById(R.id.locate_layout);
            locationView.setVisibility(View.VISIBLE);
            locationView.setOnClickLocateLayoutListener(new LocationView.OnClickLocateLayoutListener() {
                @Override
                public void onClickLocateLayout(String districtName) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("districtName", districtName);
                        intent.setClass(mainActivity, SelectServerActivity.class);
                        // Started from the MainActivity with request code 1111, so the chosen
                        // server comes back to that activity's onActivityResult, not to this
                        // fragment.
                        mainActivity.startActivityForResult(intent, 1111);
                    }
                }
            });

        }
    }

    private LocationView locationView;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the session of the first group that is a system group, hidden, and has exactly this
     * name. The search stops at that group even if it has no session, and nothing happens when no
     * group matches.
     */
    private void openGroupSession(String groupName) {
        for (MHIGroup group : MHCore.getInstance().getGroupService().getGroups()) {
            if (group.isSystemGroup() && group.isHidden()) {
                if (group.getName().equals(groupName)) {
                    MHISession session = SessionUtil.getSession(group);
                    if (session != null) {
                        Intent intent = new Intent(getActivity(), SessionActivity.class);
                        intent.putExtra("id", session.getId());
                        startActivity(intent);
                    }
                    break;
                }
            }

        }

    }

    private View.OnClickListener createGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent1 = new Intent(getActivity(), GroupCreatingFromAddressActivity.class);
            startActivity(intent1);
        }
    };

    private View.OnClickListener lawAskListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In the Sifa flavor, legal questions go to an application form; in other builds they
            // open the matching hidden group's session.
            if (MHAppRuntimeInfo.isSifaFlavor()) {
                Intent intent = new Intent(getActivity(), LawAdvisoryApplicationActivity.class);
                startActivity(intent);
            } else {
                openGroupSession("法律咨询");
            }
        }
    };

    private View.OnClickListener lawHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), LawHelpApplicationActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener notarizationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGroupSession("公证咨询");
        }
    };
    private View.OnClickListener popularizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGroupSession("全民普法");
        }
    };
    /**
     * Used for tiles with no feature yet: it only shows a toast.
     */
    private View.OnClickListener comingSoonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WidgetUtil.showToast("敬请期待");
        }
    };

    /**
     * The tiles map as follows: ask goes to lawAskListener, popularize and notarization open their
     * group sessions, petition opens group creation from the address book, help opens the law help
     * application, and mediate shows the coming-soon toast.
     */
    @Override
    public void initListeners(Activity parent, View rootView) {
        if (MHAppPreference.getInstance().justiceTap.get()) {
            askLayout.setOnClickListener(lawAskListener);
            popularizeLayout.setOnClickListener(popularizeListener);
            petitionLayout.setOnClickListener(createGroupListener);
            helpLayout.setOnClickListener(lawHelpListener);
            notarizationLayout.setOnClickListener(notarizationListener);
            mediateLayout.setOnClickListener(comingSoonListener);
        }
    }
}
