package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupInviteEvent;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The members' applications to invite people into a real-name group ("groupid"), for its owner
 * to approve. "application_list" names the applications; without it every pending one shows.
 * "application" is the text of the chat log entry that opened the screen.
 */
public class GroupInviteApplicationActivity extends BaseActivity {

    private MHIGroup group;
    private final List<RealnameGroupApplication> applications = new ArrayList<>();
    private ApplicationAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_group_invite_application;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        // An unknown group is taken as an expired invite: toast and close before any view is set
        // up.
        group = GroupUtil.getGroupOrWait(intent.getStringExtra("groupid"));
        if (group == null) {
            WidgetUtil.showToast("邀请已过期");
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.group_invite_application_title);
        }
        TextView textView = (TextView) findViewById(R.id.tv_application_text);
        String text = intent.getStringExtra("application");
        textView.setText(text == null ? "" : text);
        // Without an "application" extra the text view is hidden rather than showing an empty
        // line.
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);

        // Must be an ArrayList of Integer ids. Ids the group no longer knows are skipped, so the
        // list can come out shorter or empty, and the empty view shows then.
        @SuppressWarnings("unchecked")
        ArrayList<Integer> ids = (ArrayList<Integer>) intent.getSerializableExtra("application_list");
        if (ids != null) {
            for (int id : ids) {
                RealnameGroupApplication application = group.getRealnameApplication(id);
                if (application != null) applications.add(application);
            }
        } else {
            applications.addAll(group.getApplications(true));
        }
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
        adapter = new ApplicationAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Approves every invitee of the application (the owner's button).
     */
    void approve(final RealnameGroupApplication application) {
        // Both callbacks clear this progress message.
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getGroupService().inviteRealnameMembers(group, application.getApplicant(),
                application.getInviteEvents(), new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        progressHandler.clearProgressWithMessage("已同意");
                        // The list and adapter are changed on the main thread, where the adapter
                        // reads them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applications.remove(application);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected void onFailure(int errorCode) {
                        // On failure the application stays listed, so the owner can tap again.
                        progressHandler.clearProgressWithMessage("操作失败，请重试");
                    }
                });
    }

    private class ApplicationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applications.size();
        }

        @Override
        public Object getItem(int position) {
            return applications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when an approved application is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(GroupInviteApplicationActivity.this)
                        .inflate(R.layout.item_group_application, parent, false);
            }
            final RealnameGroupApplication application = applications.get(position);
            StringBuilder invitees = new StringBuilder();
            for (RealnameGroupInviteEvent event : application.getInviteEvents()) {
                // Names joined by "、", e.g. "A、B、C", with none before the first.
                if (invitees.length() > 0) invitees.append("、");
                invitees.append(event.getInvitee().getDisplayName());
            }
            ((TextView) convertView.findViewById(R.id.tv_applicant))
                    .setText(getString(R.string.group_invite_application_format, application.getApplicant().getDisplayName()));
            ((TextView) convertView.findViewById(R.id.tv_invitees)).setText(invitees);
            Button approveButton = (Button) convertView.findViewById(R.id.btn_approve);
            // Only the owner sees the approve button.
            approveButton.setVisibility(group.isOwner() ? View.VISIBLE : View.GONE);
            // Set on every bind so a recycled button approves this row's application, not the one
            // it showed before.
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approve(application);
                }
            });
            return convertView;
        }
    }
}
