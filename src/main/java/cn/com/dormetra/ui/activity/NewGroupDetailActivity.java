package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupMemberHorizontalListAdapter;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.watch.WatchEvent;


/**
 * A group's detail (its id in the "group" extra): the name, which the owner can change, a strip of
 * members led by an "add" cell, the entry to all members and to the share id, and the button that
 * dissolves the group (owner) or leaves it (member).
 */
public class NewGroupDetailActivity extends BaseActivity {

    /**
     * This tells the add-members result apart from other results in onActivityResult.
     */
    private static final int REQUEST_ADD_MEMBERS = 1;

    MHIGroup group;

    private TextView nameView;
    private TextView memberCountView;
    private RecyclerView membersView;
    private GroupMemberHorizontalListAdapter memberAdapter;
    private Button exitButton;

    @Override
    public int getResID() {
        return R.layout.activity_new_group_detail;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        group = GroupUtil.getGroupOrWait(getIntent().getStringExtra("group"));
        // A missing group ends the screen before any view or watcher is set up.
        if (group == null) {
            WidgetUtil.showToast("该会议不存在");
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.group_detail_title);
        }
        nameView = (TextView) findViewById(R.id.tv_group_name);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        membersView = (RecyclerView) findViewById(R.id.rv_members);
        exitButton = (Button) findViewById(R.id.btn_exit);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        membersView.setLayoutManager(layoutManager);
        memberAdapter = new GroupMemberHorizontalListAdapter(this, group);
        memberAdapter.setOnItemClickListener(new GroupMemberHorizontalListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onMemberCellClick(position);
            }
        });
        membersView.setAdapter(memberAdapter);
        // The watcher is added only after the adapter exists, so every refresh finds a built
        // screen. onDestroy removes it.
        group.addWatcher(groupWatcher);
        showGroup();
    }

    @Override
    public void setListener(Activity activity) {
        // When initLayout has finished early for a missing group, group and exitButton were never
        // set. No listener is attached then.
        if (isFinishing()) return;
        findViewById(R.id.layout_group_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner can rename; a tap from anyone else does nothing.
                if (group.isOwner()) {
                    showRenameDialog();
                }
            }
        });
        findViewById(R.id.layout_all_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewGroupDetailActivity.this, NewGroupMembersActivity.class);
                intent.putExtra(Constants.groupIdKey, group.getId());
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_share_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewGroupDetailActivity.this, GroupShareIdActivity.class);
                intent.putExtra("groupid", group.getId());
                // The title is the display name plus the member count, e.g. "Team(5)". Note that
                // the id goes under "groupid" here, not Constants.groupIdKey.
                intent.putExtra("actionBarTitle", group.getDisplayName() + "(" + group.getMemberCount() + ")");
                startActivity(intent);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void showGroup() {
        nameView.setText(group.getDisplayName());
        memberCountView.setText(getString(R.string.group_detail_member_count_format, group.getMemberCount()));
        // Ownership is read again on each refresh, so the button switches between dissolve and
        // leave if it changes.
        exitButton.setText(group.isOwner() ? R.string.group_detail_dismiss : R.string.group_detail_exit);
        memberAdapter.refresh();
    }

    private void onMemberCellClick(int position) {
        MHIContact contact = memberAdapter.getContact(position);
        // A position with no contact is the "add" cell; it asks for members to add.
        if (contact == null) {
            Intent intent = new Intent(this, GroupAddingMemberActivity.class);
            intent.putExtra(Constants.groupIdKey, group.getId());
            startActivityForResult(intent, REQUEST_ADD_MEMBERS);
        } else {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("contact_id", contact.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancel, or a result with no data change nothing.
        if (requestCode != REQUEST_ADD_MEMBERS || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The refresh goes through refreshOnUiThread, which runs on the UI thread and skips a
        // finishing screen.
        GroupAddingMemberActivity.addPickedMembers(group, data, progressHandler, new Runnable() {
            @Override
            public void run() {
                refreshOnUiThread();
            }
        });
    }

    private void showRenameDialog() {
        final EditText editText = new EditText(this);
        editText.setSingleLine();
        // A name is capped at 32 characters. The field starts from getName, not the display name.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        editText.setText(group.getName());
        new MyAlertDialogBuilder(this)
                .setTitle(R.string.group_detail_rename)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rename(editText.getText().toString().trim());
                    }
                }).show();
    }

    /**
     * An empty name is refused before anything is sent.
     */
    void rename(String name) {
        // The name was trimmed in the dialog, so a blank name is refused too.
        if (name.length() == 0) {
            WidgetUtil.showToast("请输入有效的会议名称");
            return;
        }
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getGroupService().setGroupDescription(group, name, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
                refreshOnUiThread();
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("修改名称失败，请重试");
            }
        });
    }

    private void confirmExit() {
        // Ownership is taken when the dialog opens. OK then dissolves or leaves by that value,
        // even if ownership changed in between.
        final boolean owner = group.isOwner();
        new MyAlertDialogBuilder(this)
                .setTitle(owner ? R.string.group_detail_dismiss : R.string.group_detail_exit)
                .setMessage(owner ? "解散后所有成员将被移出，确定解散吗？" : "确定退出吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup(owner);
                    }
                }).show();
    }

    private void exitGroup(boolean dismiss) {
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHOperationCallback.SimpleCallback callback = new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
                // Success closes the screen. Failure leaves it open with a message.
                finish();
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("操作失败，请重试");
            }
        };
        if (dismiss) {
            MHCore.getInstance().getGroupService().deleteGroup(group, callback);
        } else {
            MHCore.getInstance().getGroupService().exitGroup(group, callback);
        }
    }

    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is redrawn once the screen is finishing.
                if (!isFinishing()) showGroup();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // group is null when initLayout gave up early, so there is no watcher to remove.
        if (group != null) group.removeWatcher(groupWatcher);
    }

    final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(MHIGroup changed, WatchEvent event) {
            // Every event of this group redraws the whole screen.
            refreshOnUiThread();
            return true;
        }
    };
}
