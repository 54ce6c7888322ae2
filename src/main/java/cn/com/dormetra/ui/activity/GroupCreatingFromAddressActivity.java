/*
 * Creates a conference group from contacts picked in the inherited address selection screen,
 * offering separate create buttons for an ordinary group and a real-name team next to the OK flow.
 * onClickOK splits the selection into friends (the user counts as one) and non-friends. With no
 * friends it offers to send friend requests; otherwise it asks for a name for real-name teams and
 * creates the group from the friends only. The create buttons instead set the real-name switch and
 * send the whole selection with an empty name. Both paths go through requestCreateGroup, which
 * reads the switch, then clears progress and finishes the activity on success.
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
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * 从联系人界面创建讨论组的界面，点击确定后，将创建新的讨论组
 */

public class GroupCreatingFromAddressActivity extends ContactSelectFromAddressActivity {

    View addMemberButton;//添加成员
    View realnameContainer;//真名
    CheckBox realnameSwitch;//真名开关

    String groupName;//真名团队名

    @Override
    public void initLayout() {
        addMemberButton = findViewById(R.id.btn_add_member);
        realnameContainer = findViewById(R.id.layout_realname_container);
        realnameSwitch = (CheckBox) findViewById(R.id.switch_realname);
        super.initLayout();

        //一开始隐藏按钮
        addMemberButton.setVisibility(View.GONE);
        //普通讨论组
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both create buttons skip onClickOK's friend split and naming dialog;
                // createGroupFromSelection sends the full selection.
                createGroupFromSelection(false);
            }
        });
        // 创建真名团队
        createRealnameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing true checks the real-name switch before the request, so
                // requestCreateGroup asks for a real-name team.
                createGroupFromSelection(true);
            }
        });
        //添加成員
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddMemberClicked();
            }
        });

        //实名开关
        realnameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the checkbox only while the checkbox is enabled.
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
        //选中的用户个数大于等于1时才激活
        createButton.setEnabled(selectedContacts.size() >= 1);
        // All three buttons share one rule: enabled once at least one contact is selected,
        // disabled at zero.
        createRealnameButton.setEnabled(selectedContacts.size() >= 1);
        addMemberButton.setEnabled(selectedContacts.size() >= 1);
    }

    //讨论组创建的点击事件
    @Override
    public void onClickOK() {
        //定义两组集合 存储了添加过来的联系人
        final HashSet<MHIContact> friendContacts = new HashSet<>();
        // These are local sets captured by the dialog and input callbacks, so each OK click starts
        // from empty sets.
        final HashSet<MHIContact> nonFriendContacts = new HashSet<>();

        //遍历选择好点击确定后的所有联系人
        for (MHIContact c : selectedContacts) {
            //如果该联系人是自己的好友，则加入好友集合
            if (c.isFriend(true, false)) {
                friendContacts.add(c);
            } else if (c.isSelf()) {//如果该联系人是自己，则将该联系人加入到好友集合
                friendContacts.add(c);
            } else {
                //除此之外.则将该联系人加入到  非好友集合
                nonFriendContacts.add(c);
            }
        }

        //如果 讨論組里无好友并且选择的人大于0
        if (friendContacts.size() == 0 && selectedContacts.size() > 0) {
            // Reached only when every selected contact is a non-friend; the message names the
            // first contact from toArray(), with a suffix when several are involved.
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
                            // Joins ids into a semicolon-terminated list, e.g. ids 7 and 9 give
                            // "7;9;" in set iteration order, for the addcontacts extra.
                            String address = "";
                            for (MHIContact c : nonFriendContacts) {
                                address += c.getId() + ";";
                            }
                            Intent intent = new Intent(GroupCreatingFromAddressActivity.this, UrlHandlerActivity.class);
                            intent.putExtra("addcontacts", address);
                            startActivity(intent);
                        }
                    }).show();

        } else {
            // A create button whose request failed leaves the switch as it set it, so a later OK
            // follows that state.
            if (realnameSwitch.isChecked()) {
                // 实名团队
                DialogUtil.showInputDialogAsync(this, "团队名称", "请输入实名团队名称：",
                        groupName, new DialogUtil.InputDialogOKClickListener() {
                            @Override
                            public boolean onInput(AlertDialog dialog, EditText editText, String input) {
                                // Empty input is rejected with a toast; accepted input is
                                // remembered in groupName and prefilled at the next prompt.
                                if (input.length() == 0) {
                                    WidgetUtil.showToast("请输入有效的会议名称");//输入合法性检查
                                    return false;
                                }

                                // getCharacterNum weights most non-ASCII chars double, so 32
                                // allows for example 16 Chinese characters.
                                if (getCharacterNum(input) > 32) {
                                    WidgetUtil.showToast("您输入的会议名过长");
                                    return false;
                                }

                                groupName = input;

                                createGroupAndOpenSession(friendContacts, nonFriendContacts, input);
                                return true;
                            }
                        });
            } else {

                // Ordinary groups created through OK always get an empty name.
                createGroupAndOpenSession(friendContacts, nonFriendContacts, "");
            }
        }
    }


    /**
     * Every char counts once, plus once more for each char counted by getChineseNum, e.g. "会议ab"
     * gives 4 + 2 = 6; null or empty gives 0.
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
            // Counted when narrowing to byte and widening back changes the char: every char from
            // U+0080 up, except U+FF80 to U+FFFF, which survive the sign-extended round trip.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }

    private void createGroupAndOpenSession(final HashSet<MHIContact> friends, final
    HashSet<MHIContact> nonFriends, String name) {
        // Progress is cleared by requestCreateGroup's handlers; only friends are passed as
        // members.
        progressHandler.showProgressResource(R.string.group_creating_progress_message);
        requestCreateGroup(name, friends, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup newly) {
                // onResult runs before requestCreateGroup calls finish(), so the session opens as
                // this screen closes.
                Intent intent = new Intent(GroupCreatingFromAddressActivity.this, SessionActivity.class);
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

    //所选择的联系人创建聊天组
    private void createGroupFromSelection(boolean realname) {
        // Setting the switch first is what makes requestCreateGroup choose a real-name or an
        // ordinary group.
        realnameSwitch.setChecked(realname);


        // An empty selection does nothing. Otherwise non-friends are sent too, the name is empty,
        // and on success the activity just finishes without opening a session.
        if (selectedContacts.size() > 0) {
            progressHandler.showProgressResource(R.string.group_creating_progress_message);
            requestCreateGroup("", selectedContacts, new SundryUtil.IGenericCallback1<MHIGroup>() {
                @Override
                public void onResult(MHIGroup newly) {
                }
            });
        }
    }


    void requestCreateGroup(String name, Collection<MHIContact> members, final SundryUtil
            .IGenericCallback1<MHIGroup> callback) {
        // Read at request time, so callers must set the switch before calling.
        boolean isRealGroup = realnameSwitch.isChecked();
        //这里创建聊天组
        MHCore.getInstance().getGroupService().createGroup(name, isRealGroup, MHAppPreference.getInstance()
                .openConfAuthority.get(), members, new MHOperationCallback<MHIGroup, Types
                .Ignored>() {
            @Override
            public void onSuccess(@Nullable MHIGroup group) {
                //创建成功时
                if (callback != null) callback.onResult(group);
                // The callback runs first, then progress is cleared and the activity closes;
                // failures leave the activity open.
                progressHandler.clearProgress();
                finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                // Code 413 gets its own message; any other code shows the generic failure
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
