package cn.com.dormetra.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.GroupAdapter;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

/**
 * The user's groups in the sections of GroupAdapter, built again each time the list shows. A tap
 * on a group opens its session; the picking screens take the tap for themselves.
 */
public class GroupListFragment extends Fragment {

    private ListView groupListView;
    private GroupAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        groupListView = (ListView) view.findViewById(R.id.list_group);
        groupListView.setEmptyView(view.findViewById(R.id.tv_empty_view));
        adapter = createAdapter();
        groupListView.setAdapter(adapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupListFragment.this.onItemClick(view, position);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    public ListView getGroupListView() {
        return groupListView;
    }

    public GroupAdapter createAdapter() {
        return new GroupAdapter(getActivity());
    }

    void refreshData() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void onItemClick(View view, int position) {
        Object item = groupListView.getItemAtPosition(position);
        if (!(item instanceof MHIGroup)) {
            return;
        }
        MHISession session = SessionUtil.getSession((MHIGroup) item);
        if (session == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SessionActivity.class);
        intent.putExtra("id", session.getId());
        startActivity(intent);
    }
}
