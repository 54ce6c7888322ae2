package cn.com.dormetra.ui.activity;

import android.view.View;

import cn.com.dormetra.util.Constants;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

public class GroupAddingMemberActivity extends GroupCreatingActivity
{
    private MHIGroup group;

    @Override
    public void initLayout()
    {
        // The group is resolved before super.initLayout(), so the overridden isChecked and
        // isEnabled callbacks can already see it.
        String groupId = getIntent().getStringExtra(Constants.groupIdKey);
        if (groupId != null)
        {
            group = GroupUtil.getGroupOrWait(groupId);
        }
        super.initLayout();
        okButton.setVisibility(View.GONE);
        addMemberButton.setVisibility(View.VISIBLE);
        realnameContainer.setVisibility(View.GONE);
        realnameSwitch.setEnabled(false);
        if (group != null)
        {
            realnameSwitch.setChecked(group.isNotifyEnabled());
        }
    }

    @Override
    void onAddMemberClicked()
    {
        confirmSelect();
    }

    public MHIGroup getGroup()
    {
        return group;
    }

    public void setGroup(MHIGroup group)
    {
        this.group = group;
    }

    /**
     * Managers always show as checked and cannot be toggled, so they cannot be deselected.
     */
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
        // && binds tighter than ||, so the check reads (manager in group) or selected or self.
        return group != null && group.hasMember(contact) || selectedContacts.contains(contact) || contact.isSelf();
    }

    @Override
    public boolean isAddressEnabled(MHIContact contact)
    {
        // The user's own entry and managers cannot be toggled in the address list.
        return (group == null || !group.hasMember(contact)) && !contact.isSelf();
    }
}
