/*
 * Reuses the group-creation contact picker to add people to an existing group, found by the group
 * id in the intent. People already in the group appear checked and cannot be toggled; in the
 * address list the local user is also checked and disabled. The OK button and real-name controls
 * are hidden, and the real-name switch only shows the group's setting. addPickedMembers takes the
 * picker's result and adds the new ids to the group.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.HashSet;

public class GroupAddingMemberActivity extends GroupCreatingActivity
{
    private MHIGroup group;

    @Override
    public void initLayout()
    {
        String groupId = getIntent().getStringExtra(Constants.groupIdKey);
        if (groupId != null)
        {
            // The group is found before the base layout is built, so it is already set during that
            // step.
            group = GroupUtil.getGroupOrWait(groupId);
        }
        super.initLayout();
        okButton.setVisibility(View.GONE);
        addMemberButton.setVisibility(View.VISIBLE);
        realnameContainer.setVisibility(View.GONE);
        realnameSwitch.setEnabled(false);
        if (group != null)
        {
            realnameSwitch.setChecked(group.isRealname());
        }
    }

    @Override
    void onAddMemberClicked()
    {
        confirmSelect();
    }

    /**
     * The ids this picker returned (its result's data): those not yet in the group are added to
     * it, under the screen's progress; onAdded runs once they are.
     */
    static void addPickedMembers(MHIGroup group, Intent data, final ProgressHandler progressHandler, final Runnable onAdded)
    {
        HashSet<MHIContact> adding = new HashSet<>();
        // Ids already in the group are dropped; if none are left, only a toast is shown and no
        // request is sent.
        for (MHIContact contact : ContactUtil.getContactsByIds(data.getLongArrayExtra(Constants.selectedContactIdsKey)))
        {
            if (!group.hasMember(contact))
            {
                adding.add(contact);
            }
        }
        if (adding.isEmpty())
        {
            WidgetUtil.showToast("未选择新成员");
            return;
        }
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getGroupService().addMembers(group, adding, new MHOperationCallback.SimpleCallback()
        {
            @Override
            protected void onSuccess()
            {
                progressHandler.clearProgressWithMessage("添加成员成功");
                // onAdded runs only on success; a failure clears the progress with a retry
                // message.
                onAdded.run();
            }

            @Override
            protected void onFailure(int errorCode)
            {
                progressHandler.clearProgressWithMessage("添加成员失败，请重试");
            }
        });
    }

    public MHIGroup getGroup()
    {
        return group;
    }

    public void setGroup(MHIGroup group)
    {
        this.group = group;
    }

    @Override
    public boolean isChecked(MHIContact contact)
    {
        if (group != null && group.hasMember(contact))
        {
            return true;
        }
        return selectedContacts.contains(contact);
    }

    @Override
    public boolean isEnabled(MHIContact contact)
    {
        return group == null || !group.hasMember(contact);
    }

    @Override
    public boolean isAddressChecked(MHIContact contact)
    {
        // && binds tighter than ||, so this is true for a group member, a selected contact or the
        // local user.
        return group != null && group.hasMember(contact) || selectedContacts.contains(contact) || contact.isSelf();
    }

    @Override
    public boolean isAddressEnabled(MHIContact contact)
    {
        return (group == null || !group.hasMember(contact)) && !contact.isSelf();
    }
}
