package cn.com.dormetra.ui.activity;

/**
 * Picking members to add to a group from a conference (Constants.EXTRA_GROUP_ID): the same screen
 * as GroupAddingMemberActivity, which returns the picked ids under Constants.selectedContactIdsKey.
 */
public class NewGroupAddMembersActivity extends GroupAddingMemberActivity {
}
