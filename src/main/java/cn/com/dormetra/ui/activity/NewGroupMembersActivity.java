package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.IRemoveGroupMemberInterface;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupFactory;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.MHWatch4GroupFactory;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * All members of a group (Constants.groupIdKey). A tap opens a member; the owner's "manage" entry
 * switches to ticking members, and OK removes the ticked ones from the group. The list follows
 * the group's changes, and the screen closes when the group goes away.
 */
public class NewGroupMembersActivity extends AppBaseActivity implements IRemoveGroupMemberInterface {

    /**
     * How the member list takes a tap: open the member, tick members to remove (not the owner),
     * tick any members, or tick one member.
     */
    public static final int SELECT_MODE_NONE = 0;
    public static final int SELECT_MODE_REMOVE = 1;
    public static final int SELECT_MODE_SELECT_ALL = 2;
    public static final int SELECT_MODE_SIGLE_ALL = 3;

    @BindView(R.id.lv_members)
    ListView listView;
    @BindView(R.id.member_manager_rl)
    View member_manager_rl;
    @BindView(R.id.layout_buttons_container)
    View layout_buttons_container;
    @BindView(R.id.select_number_tv)
    TextView select_number_tv;

    MHIGroup group;
    List<MHIContact> members;
    final HashSet<MHIContact> selectedContacts = new HashSet<>();
    int selectMode = SELECT_MODE_NONE;
    GroupMemberAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_new_group_members;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // A group already set on the field is kept; only otherwise is it looked up from the extra.
        if (group == null) {
            group = GroupUtil.getGroupOrWait(getIntent().getStringExtra(Constants.groupIdKey));
        }
        if (group == null) {
            finish();
            return;
        }
        action_bar_title.setText(getString(R.string.group_members_title_format, group.getDisplayName(), group.getMemberCount()));
        // The manage entry is shown only to the owner.
        member_manager_rl.setVisibility(group.isOwner() ? View.VISIBLE : View.GONE);
        layout_buttons_container.setVisibility(View.GONE);
        showMembers(SELECT_MODE_NONE);

        MHCore.getInstance().getGroupService().addWatcher(groupFactoryWatcher);
        group.addWatcher(groupWatcher);
    }

    /**
     * The members, the owner first.
     */
    List<MHIContact> loadMembers() {
        // The list is a copy, so moving the owner works on this list only.
        List<MHIContact> list = new ArrayList<>(group.getMembers(9999));
        MHIContact owner = group.getOwner();
        // An owner not found among the members leaves the order as it is and isn't added.
        if (owner != null && list.remove(owner)) {
            list.add(0, owner);
        }
        return list;
    }

    private void showMembers(int mode) {
        // Every mode change clears the ticks and rebuilds the adapter, so the count shows 0 again.
        selectMode = mode;
        selectedContacts.clear();
        select_number_tv.setText("已选择" + selectedContacts.size());
        members = loadMembers();
        adapter = new GroupMemberAdapter(listView, this, group, members, selectMode);
        listView.setAdapter(adapter);
    }

    @OnClick({R.id.member_manager_rl, R.id.btn_ok})
    void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.member_manager_rl:
                // The entry toggles between plain and remove mode. The button bar shows only in
                // remove mode.
                boolean removing = selectMode == SELECT_MODE_REMOVE;
                layout_buttons_container.setVisibility(removing ? View.GONE : View.VISIBLE);
                showMembers(removing ? SELECT_MODE_NONE : SELECT_MODE_REMOVE);
                break;
            case R.id.btn_ok:
                confirmRemove();
                break;
        }
    }

    private void confirmRemove() {
        // With nothing ticked, no dialog opens.
        if (selectedContacts.size() == 0) {
            WidgetUtil.showToast("请选择成员");
            return;
        }
        // This is a snapshot, so OK removes exactly the members counted in the message.
        final List<MHIContact> removing = new ArrayList<>(selectedContacts);
        new MyAlertDialogBuilder(this)
                .setTitle("删除成员")
                .setMessage("确定将选中的" + removing.size() + "位成员移出吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMembers(removing);
                    }
                }).show();
    }

    private void removeMembers(List<MHIContact> removing) {
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getGroupService().removeMembers(group, removing, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
                // On success the screen leaves remove mode and reloads the members on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout_buttons_container.setVisibility(View.GONE);
                        showMembers(SELECT_MODE_NONE);
                    }
                });
            }

            @Override
            protected void onFailure(int errorCode) {
                // On failure, remove mode and the ticks stay, so the user can try again.
                progressHandler.clearProgressWithMessage("删除成员失败，请重试");
            }
        });
    }

    @Override
    public void setSelection(MHIContact contact) {
        // The set holds a contact once, so ticking it again doesn't raise the count.
        selectedContacts.add(contact);
        select_number_tv.setText("已选择" + selectedContacts.size());
    }

    @Override
    public void cancelSelection(MHIContact contact) {
        selectedContacts.remove(contact);
        select_number_tv.setText("已选择" + selectedContacts.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MHCore.getInstance().getGroupService().removeWatcher(groupFactoryWatcher);
        if (group != null) group.removeWatcher(groupWatcher);
    }

    /**
     * Closes the screen when the group is removed from the user's groups.
     */
    final MHWatch4GroupFactory.GroupFactoryWatcher groupFactoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupRemoved(MHIGroupFactory factory, MHWatch4GroupFactory.CachedGroups.Removed event) {
            // This is an identity check: only the removal of this very group object closes the
            // screen.
            if (event.item == group) {
                finish();
            }
        }
    };

    /**
     * Any change of the group redraws the members, unless a selection is in progress.
     */
    final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(MHIGroup changed, WatchEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While members are ticked, changes are not drawn, so the ticks survive. The
                    // list catches up when the mode returns to none.
                    if (selectMode == SELECT_MODE_NONE && !isFinishing()) {
                        action_bar_title.setText(getString(R.string.group_members_title_format, group.getDisplayName(), group.getMemberCount()));
                        showMembers(SELECT_MODE_NONE);
                    }
                }
            });
            return true;
        }
    };
}
