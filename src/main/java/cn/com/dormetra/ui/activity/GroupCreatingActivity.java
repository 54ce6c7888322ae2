/*
 * Builds a conference group from contacts and departments picked in the inherited selection
 * screen. onClickOK first expands any chosen departments into their members through an
 * asynchronous fetch. It then splits the selection into friends (the user counts as one) and
 * non-friends, held in the shared sets, and calls createGroup. createGroup refuses when nobody is
 * a friend, asks for a name when the real-name switch is checked, or otherwise uses the root
 * department name. createGroupAndOpenSession sends only the friends to the group service, opens
 * the new session on success and logs a system message linking each excluded non-friend.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** 创建讨论组的界面，点击确定后，将创建新的讨论组 */
public class GroupCreatingActivity extends ContactSelectActivity {

    View addMemberButton;
    View realnameContainer;
    CheckBox realnameSwitch;

    String groupName;
    /**
     * Rebuilt on every OK click; createGroup and its dialog callbacks read these sets later, so
     * they must be filled before createGroup runs.
     */
    final HashSet<MHIContact> friendContacts = new HashSet<>();
    final HashSet<MHIContact> nonFriendContacts = new HashSet<>();

    @Override
    public void initLayout() {
        addMemberButton = findViewById(R.id.btn_add_member);
        realnameContainer = findViewById(R.id.layout_realname_container);
        realnameSwitch = (CheckBox) findViewById(R.id.switch_realname);
        super.initLayout();

        // With the preference off the row is hidden and the switch can no longer be toggled
        // through it, yet createGroup and requestCreateGroup still read
        // realnameSwitch.isChecked().
        if (!MHAppPreference.getInstance().showRealGroup.get()) {//隐藏实名群组
            realnameContainer.setVisibility(View.GONE);
        }

        //首先隐藏按钮
        addMemberButton.setVisibility(View.GONE);
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddMemberClicked();
            }
        });

        // Tapping the whole row toggles the checkbox, but only while the checkbox is enabled.
        realnameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (realnameSwitch.isEnabled()) {
                    realnameSwitch.setChecked(!realnameSwitch.isChecked());
                }
            }
        });
    }

    void onAddMemberClicked() {

    }

    @Override
    public void refreshSelectionInfo() {
        super.refreshSelectionInfo();
        // Enabled when at least one contact or one department is selected; zero contacts with one
        // department still enables it.
        boolean hasDepartment = getDepartmentSet().size() > 0;

        addMemberButton.setEnabled(selectedContacts.size() >= 1 || hasDepartment);
    }

    @Override
    public void selectAddress(String contactAddress) {
        // Each add or remove re-runs refreshSelectionInfo so the button's enabled state follows
        // the selection.
        super.selectAddress(contactAddress);
        refreshSelectionInfo();
    }

    @Override
    public void removeAddress(String contactAddress) {
        super.removeAddress(contactAddress);
        refreshSelectionInfo();
    }

    @Override
    public void onClickOK() {
        MxLog.info();
        // Clearing first stops contacts from an earlier OK click, such as one whose request
        // failed, from carrying into this split.
        friendContacts.clear();
        nonFriendContacts.clear();
        Set<String> departmemtIds = getDepartmentSet();
        // With departments chosen, creation waits for the member fetch; without them it proceeds
        // at once in the else branch.
        if (departmemtIds != null && departmemtIds.size() > 0) {
            // 需要获取部门成员MemberList
            EnterpriseAddBookManager.fetchMembersByIds(departmemtIds, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject result) {
                    super.onSuccess(result);
                    // Fetched members are merged into selectedContacts, skipping ones already
                    // present, so a contact picked both directly and through a department is
                    // counted once; the merged members stay in the selection after this click.
                    List<MHIContact> members = EnterpriseAddBookManager.parseDepartmentMembers((JsonElement) result);
                    if (members != null && members.size() > 0) {
                        for (MHIContact member : members) {
                            if (selectedContacts != null) {
                                if (!selectedContacts.contains(member)) {
                                    selectedContacts.add(member);
                                }
                            }
                        }
                    }

                    // Same split as the no-department branch: a friend or the user goes to
                    // friendContacts, everyone else to nonFriendContacts.
                    for (MHIContact c : selectedContacts) {
                        if (c.isFriend(true, false)) {
                            friendContacts.add(c);
                        } else if (c.isSelf()) {
                            friendContacts.add(c);
                        } else {
                            nonFriendContacts.add(c);
                        }
                    }
                    createGroup();
                }

                @Override
                public void onFailure(int code, @Nullable JsonObject error) {
                    super.onFailure(code, error);
                    // On fetch failure only a toast is shown; createGroup is never reached, so no
                    // group is created.
                    WidgetUtil.showToast("获取通讯录成员失败，请稍后重试");
                }
            });
        }
        else {
            for (MHIContact c : selectedContacts) {
                if (c.isFriend(true, false)) {
                    friendContacts.add(c);
                } else if (c.isSelf()) {
                    friendContacts.add(c);
                } else {
                    nonFriendContacts.add(c);
                }
            }
            createGroup();
        }
    }

    private void createGroup() {
        MxLog.info();
        // Taken when every selected contact is a non-friend, since the group service would receive
        // no members; selecting the user alone avoids this path because the user counts as a
        // friend.
        if (friendContacts.size() == 0 && selectedContacts.size() > 0) {
            // 选择的成员全不是好友或自己
            String name = ((MHIContact) selectedContacts.toArray()[0]).getName();
            if (nonFriendContacts.size() > 1) name += "等人";
            new MyAlertDialogBuilder(this)
                    .setTitle("无法创建会议聊")
                    .setMessage("您还不是" + name + "的好友。请先向他们发送好友验证请求，通过后才能与他们创建会议聊。是否现在发送？")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a semicolon-terminated id list, e.g. ids 7 and 9 give "7;9;"
                            // in set iteration order, and passes it as the addcontacts extra.
                            String address = "";
                            for (MHIContact c : nonFriendContacts) {
                                address += c.getId() + ";";
                            }
                            Intent intent = new Intent(GroupCreatingActivity.this, UrlHandlerActivity.class);
                            intent.putExtra("addcontacts", address);
                            startActivity(intent);
                        }
                    }).show();
        } else {
            // A real-name team must be named by the user; the last accepted name is kept in
            // groupName and prefilled at the next prompt.
            if (realnameSwitch.isChecked()) {
                // 实名团队
                DialogUtil.showInputDialogAsync(this, "团队名称", "请输入实名团队名称：",
                        groupName, new DialogUtil.InputDialogOKClickListener() {
                            @Override
                            public boolean onInput(AlertDialog dialog, EditText editText, String input) {
                                // Each rejection returns false after a toast and creates nothing;
                                // only accepted input is stored and starts creation.
                                if (input.length() == 0) {
                                    WidgetUtil.showToast("请输入有效的会议名称");//输入合法性检查
                                    return false;
                                }
                                // Length is weighted by getCharacterNum, so 32 allows for example
                                // 16 Chinese characters or 32 ASCII ones.
                                if(getCharacterNum(input)>32){
                                    WidgetUtil.showToast("您输入的会议名过长");
                                    return false;
                                }
                                groupName = input;

                                createGroupAndOpenSession(friendContacts, nonFriendContacts, input);
                                return true;
                            }
                        });
            }
            else {
                // An ordinary group takes the root department name from addressFragment when any
                // address is selected, and an empty name otherwise.
                String name = "";
                if (getSelectAddress() != null && getSelectAddress().size() > 0
                        && addressFragment != null) {
                    name = addressFragment.getRootDepartmentName();
                }
                createGroupAndOpenSession(friendContacts, nonFriendContacts, name);
            }
        }
    }

    /**
     * Weighted length: every char counts once and each char counted by getChineseNum counts once
     * more, e.g. "会议ab" gives 4 + 2 = 6; null or empty gives 0.
     */
    public int getCharacterNum(String content) {
        if (content == null || "".equals(content)) {
            return 0;
        } else {
            return content.length() + getChineseNum(content);
        }
    }

    public int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // A char is counted when narrowing it to byte and widening it back changes it: every
            // char from U+0080 up, except U+FF80 to U+FFFF, whose sign-extended round trip yields
            // the same value.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }

    private void createGroupAndOpenSession(final HashSet<MHIContact> friends, final
    HashSet<MHIContact> nonFriends, String name) {
        // The progress shown here is cleared by requestCreateGroup's success or failure handler.
        progressHandler.showProgressResource(R.string.group_creating_progress_message);
        // Only friends become members; non-friends are left out and named in the system message
        // below instead.
        requestCreateGroup(name, friends, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup newly) {
                // onResult runs before requestCreateGroup calls finish(), so the session screen
                // starts as this one closes.
                Intent intent = new Intent(GroupCreatingActivity.this, SessionActivity.class);
                intent.putExtra(
                        "id",
                        SessionUtil.getSession(newly).getId());
                startActivity(intent);

                // 提醒用户对非好友发送好友验证请求
                if (nonFriends.size() > 0) {
                    StringBuilder builder = new StringBuilder("您无法邀请未将您加为好友的用户进入会议聊，请先向");
                    int index = 0;
                    for (MHIContact contact : nonFriends) {
                        if (index > 0) builder.append("、");
                        builder.append(String.format(Locale.getDefault(),
                                "<a href=\"addcontact://%d\">%s</a>", contact.getId(), contact.getName()));
                        index++;
                    }
                    builder.append("发送好友验证请求，对方通过后才能加入会议聊。");
                    MHChatLogService.getInstance()
                            .addTypedSysMsgLog(SessionUtil.getSession(newly),
                                    builder.toString());
                }
            }
        });
    }

    void requestCreateGroup(String name, Collection<MHIContact> members, final SundryUtil
            .IGenericCallback1<MHIGroup> callback) {
        // The group type is read from the switch at request time.
        boolean isRealGroup = realnameSwitch.isChecked();
        MHCore.getInstance().getGroupService().createGroup(name, isRealGroup, MHAppPreference.getInstance()
                .openConfAuthority.get(), members, new MHOperationCallback<MHIGroup, Types
                .Ignored>() {
            @Override
            public void onSuccess(@Nullable MHIGroup group) {
                // On success the callback runs first, then progress is cleared and the activity
                // closes; on failure the activity stays open so the user can try again.
                if (callback != null) callback.onResult(group);
                progressHandler.clearProgress();
                finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                // Error code 413 gets its own message; any other code shows the generic failure
                // resource.
                if (errorCode == 413) {
                    progressHandler.clearProgressWithMessage("您所创建的实名团队数目超过限制");
                } else {
                    progressHandler.clearProgressResource(R.string.group_creating_failed);
                }
            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.activity_group_creating;
    }
}
