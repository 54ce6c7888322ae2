/*
 * Shows conference groups in a list whose adapter comes from createAdapter, and refreshes it when
 * the SDK reports group or conference changes. onCreate registers the group and conference
 * watchers and onDestroy removes them, so both live as long as the fragment. initView must run
 * before any refresh because it creates the adapter and the conference model used by
 * onGroupSelected. Group events go through a delayed refresh on the main thread, while conference
 * start and end refresh the adapter directly.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ConfDetailActivity;
import cn.com.dormetra.ui.adapter.ConfGroupAdapter;
import cn.com.dormetra.ui.model.CreateConfModel;
import cn.com.dormetra.ui.model.CreateConfModelFactory;
import cn.com.dormetra.util.AppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

/**
 * Base list of conference groups. Subclasses change the list by overriding createAdapter, which
 * initView calls once.
 */
public class ConfListFragment extends BaseFragment implements ConfGroupAdapter.CallConfInterface {

    // <editor-fold desc="绑定UI组件">
    ListView listView;

    // </editor-fold>

    ConfGroupAdapter adapter;

    /**
     * Built in initView from getProgressHandler() and the hosting activity; onGroupSelected uses
     * it to start a conference.
     */
    protected CreateConfModel createConfModel;

    /**
     * Subclasses set this to false in initView; onDestroy also clears it.
     */
    boolean isActive = true;

    //<editor-fold desc="监听">
    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {

        // Only a change that leaves the group dismissed triggers a refresh; other changes of the
        // dismissed flag are ignored.
        @Override
        public void onDismissedChanged(MHIGroup group, MHWatch4Group.FLAG_DISMISSED now) {
            if (group.isDismissed()) {
                scheduleRefresh();
            }
        }

        // Refreshes only when the removed member is the current user and the group is not hidden,
        // so removals of other members leave the list unchanged.
        @Override
        public void onCachedMemberRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed removed) {
            if (removed.item.isSelf() && !group.isHidden()) {
                scheduleRefresh();
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs later on the main thread via scheduleRefresh; adapter must already be set by
            // initView.
            adapter.refresh();
        }
    };

    /**
     * Unlike the group watcher, these callbacks refresh the adapter at once instead of through the
     * delayed runnable, and the group and conference ids are not used.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
            adapter.refresh();
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String confId) {
            adapter.refresh();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MHCore.getInstance().getGroupService().addWatcher(groupWatcher);
        MHCore.getInstance().getConferenceService().registerWatcher(conferenceWatcher);
    }

    @Override
    public void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv_conf);
        createConfModel = CreateConfModelFactory.create(getProgressHandler(), getActivity());
        setupAdapter();
    }

    @Override
    public void initListeners(Activity activity, View rootView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGroupItemClicked(view, position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        MHCore.getInstance().getGroupService().removeWatcher(groupWatcher);
        MHCore.getInstance().getConferenceService().unregisterWatcher(conferenceWatcher);
    }

    /**
     * createAdapter is the hook that subclasses override, so the list type is chosen here; calling
     * this again replaces the adapter with a new one.
     */
    void setupAdapter() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    public ConfGroupAdapter createAdapter(){
        return new ConfGroupAdapter(getActivity(), this);
    }

    /**
     * 点击item
     */
    public void onGroupItemClicked(View view, int position) {

        // Items that are not groups are ignored, as are groups with no session, so only groups
        // with a session open the detail screen under the "groupid" extra.
        Object itemObj = listView.getItemAtPosition(position);
        if (!(itemObj instanceof MHIGroup)) {
            return;
        }
        MHIGroup group = (MHIGroup) listView.getItemAtPosition(position);  //获得当前会话
        if(MHCore.getInstance().getSessionService().findSession(group) == null){
            return;
        }
        Intent intent = new Intent(getActivity(), ConfDetailActivity.class);
        intent.putExtra("groupid", group.getId());
        startActivity(intent);
    }

    public void scheduleRefresh() {
        MxLog.debug();
        // Posts refreshRunnable to run on the main thread after 200 ms, so the adapter is
        // refreshed on the main thread whichever thread the watcher event came from.
        ThreadUtil.postDelayed(200L, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
    }


    @Override
    public void onGroupSelected(MHIGroup group) {
        // The conference takes its microphone and camera settings from the stored app preferences;
        // the two literal flags are passed as given.
        createConfModel.startConference(group, false, AppPreference.getInstance().confOpenMic.get(), AppPreference.getInstance().confOpenCamera.get(), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conf_list;
    }
}
