/*
 * Shows one contact's detail screen: it reads a contact id and a scanned-box flag from the
 * launching intent, loads that contact and hosts a ContactDetailFragment that renders it. Bottom
 * icons start a voice or video call, open a chat session, or send or route a friend request, and a
 * popup menu offers remark, removal and device-only actions. A contact watcher and a refresh on
 * every resume keep the buttons and options menu current, while a conference watcher opens
 * SessionActivity once a started call connects. setListener relies on the views and contact that
 * initLayout assigns, and returns early when initLayout has already finished the activity.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import cn.com.dormetra.phonecall.ContactWrapper;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ContactDetailFragment;
import cn.com.dormetra.ui.model.CreateConfModel;
import cn.com.dormetra.ui.model.CreateConfModelFactory;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.ViewUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback.SimpleCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ContactDetailActivity extends BaseActivity
{
    public final static long VOICE_CALL_TYPE = 273;//音频通话
    public final static long VIDEO_CALL_TYPE = 274;//视频通话

    ContactDetailFragment detailFragment;
    MHIContact contact;
    /**
     * Read from the "scaned_box" extra, false when absent; when true it allows a direct friend
     * request and the become-user path for a device contact that fails the ownership checks.
     */
    boolean scannedBox = false;
    CreateConfModel confModel;

    /**
     * Taken from the "contact_id" extra with -1 as the default, so a launch without the extra
     * falls into the non-positive check and closes the screen.
     */
    private long contactId;
    private ImageView callIcon, videoIcon, imIcon;
    private Button addButton;


    @Override
    public void initLayout()
    {
        super.initLayout();
        confModel = CreateConfModelFactory.create(getProgressHandler(),this);
        getActionBar().setTitle("详细信息");
        Intent intent = getIntent();
        contactId = intent.getLongExtra("contact_id", -1);
        scannedBox = intent.getBooleanExtra("scaned_box", false);
        // Finishing and returning here leaves contact, the fragment and every view field unset;
        // setListener checks isFinishing for exactly this case.
        if (contactId <= 0) {
            finish();
            return;
        }
        contact = ContactUtil.getContactById(contactId);
        if (contact == null) {
            finish();
            return;
        }
        // Registered once here and removed in onDestroy; each change re-runs navigateUp and
        // rebuilds the options menu so the friend state shown stays current.
        contact.addWatcher(contactWatcher);

        detailFragment = ContactDetailFragment.newInstance(contact.getId(), scannedBox);
        addFragment(R.id.layout_detail_fragment_container, detailFragment, false, "ContactDetailFragment");

        callIcon = (ImageView) findViewById(R.id.iv_call);
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        imIcon = (ImageView) findViewById(R.id.iv_im);

        addButton = (Button) findViewById(R.id.btn_add);
        // Must run after the findViewById calls, because navigateUp only calls updateButtons,
        // which enables, disables or hides those views.
        navigateUp();
    }

    @Override
    public void setListener(Activity activity)
    {
        // When initLayout finished early the icon and button fields are still null, so attaching
        // listeners would throw; this return skips all of them.
        if(isFinishing() == true)
            return;
        callIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The watcher is moved off the previous conference first, so an earlier call that
                // connects later cannot also open a session screen.
                if (conference != null) {
                    conference.removeWatcher(confWatcher);
                }
                // The boolean argument is the only difference from the video icon's handler; when
                // the call helper returns null no watcher is attached and conference stays null.
                conference = CallUtil.callContactChecked(ContactDetailActivity.this, contact, false, progressHandler);
                if (conference != null) {
                    conference.addConfWatcher(confWatcher);
                }
            }
        });
        videoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (conference != null) {
                    conference.removeWatcher(confWatcher);
                }
                conference = CallUtil.callContactChecked(ContactDetailActivity.this, contact, true, progressHandler);
                if (conference != null) {
                    conference.addConfWatcher(confWatcher);
                }
            }
        });
        imIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSession();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener()
        {
            // Holds the timestamp of every click on this button for the listener's lifetime,
            // ignored clicks included, and is read by index from the end.
            private final LinkedList<Long> clickTimes = new LinkedList<>();
            @Override
            public void onClick(View view) {
                final boolean tooFastClick;
                {
                    // The window is the five most recent clicks including this one. Example:
                    // clicks at 0, 1000, 2000, 3000 and 4000 ms give size 5, get(0) is 0 and 4000
                    // - 0 < 5000, so the fifth is ignored; a sixth at 5500 compares against get(1)
                    // = 1000, and 4500 is still too fast.
                    clickTimes.add(System.currentTimeMillis());
                    final int size = clickTimes.size();
                    if (size < 5) {
                        tooFastClick = false;
                    } else {
                        final long firstTime = clickTimes.get(size - 5);
                        final long now = System.currentTimeMillis();
                        tooFastClick = now - firstTime < 5000;
                    }
                }
                // Clicks that come too fast are ignored. A direct friend request goes out when the
                // box was scanned, or when the contact passes either hasPermission check. Otherwise
                // the user is sent to the confirmation screen instead.
                if (tooFastClick) {
                    return;
                }
                if (scannedBox || contact.isMineOrMember(true, false) ||
                        contact.isMineOrMember(false, true)) {

                    // Either outcome is reported as text through progressHandler under the same
                    // what value, and the screen stays open.
                    MHCore.getInstance().getContactService().addFriend(contact, true,
                            "", new SimpleCallback() {
                                @Override
                                protected void onSuccess() {
                                    progressHandler.sendObject(10004, "添加成功");
                                }

                                @Override
                                protected void onFailure(int errorCode) {
                                    progressHandler.sendObject(10004, "添加好友失败");
                                }
                            });
                } else {
                    // The confirmation screen receives the id under the same "contact_id" key this
                    // activity reads.
                    Intent intent = new Intent(ContactDetailActivity.this, ContactConfirmActivity.class);
                    intent.putExtra("contact_id", contact.getId());
                    startActivity(intent);
                }
            }
        });
    }

    void navigateUp()
    {
        updateButtons();
    }

    /**
     * A friend gets call, video and chat enabled with add disabled; a non-friend that is callable
     * or listed in ContactWrapper.allowedContactIds gets all four enabled; any other non-friend
     * gets only the add button.
     */
    private void updateButtons()
    {
        final boolean isFriend = contact.getFriendship() == MHIContact.MHFriendship.FRIEND;
        if (!isFriend) {
            if (contact.isCallable() || ContactWrapper.allowedContactIds.contains(contact.getId()))   {
                ViewUtil.enable(callIcon);
                ViewUtil.enable(videoIcon);
                ViewUtil.enable(imIcon);
                ViewUtil.enable(addButton);
            } else {
                ViewUtil.disable(callIcon);
                ViewUtil.disable(videoIcon);
                ViewUtil.disable(imIcon);
                ViewUtil.enable(addButton);
            }
        } else {
            ViewUtil.enable(callIcon);
            ViewUtil.enable(videoIcon);
            ViewUtil.enable(imIcon);
            ViewUtil.disable(addButton);
        }
        // Compares references with the own-contact object, not equality; matching hides all four
        // controls while INVISIBLE keeps their layout space, and nothing here makes them visible
        // again.
        if(contact==ContactUtil.getMyContact()) {//本方
            callIcon.setVisibility(View.INVISIBLE);
            videoIcon.setVisibility(View.INVISIBLE);
            imIcon.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning false keeps the inflated menu from being displayed, so the more action appears
     * only for a contact that is not self and passes isFriend(false, true) or isMineOrMember(true,
     * true).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.common_more_menu, menu);

        if(contact.isSelf()) {
            return false;
        }
        if(contact.isFriend(false, true)) {
            return true;
        }
        if(contact.isMineOrMember(true,true)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_more) {
            return super.onOptionsItemSelected(item);
        }
        showMorePopupMenu();
        return true;
    }


    private void showMorePopupMenu(){
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.popmenu_anchor));//谁来显示弹出菜单
        popup.getMenuInflater().inflate(R.menu.contact_detail_menu_pop, popup.getMenu());

        // For a device, order info needs isMineOrMember(true, false); add to group needs that or
        // isMineOrMember(true, true); apply as user needs scannedBox or isMineOrMember(true,
        // false) while failing isMineOrMember(false, true). Non-device contacts lose all three box
        // items.
        if(contact.isDevice()) {
            if (!contact.isMineOrMember(true, false)) {
                popup.getMenu().findItem(R.id.action_box_order_info).setVisible(false);
                if (!contact.isMineOrMember(true, true)) {
                    popup.getMenu().findItem(R.id.action_box_add_to_group).setVisible(false);
                }
            }

            // These conditions mirror setAsOperator, whose two branches are isMineOrMember(true,
            // false) and scannedBox.
            if ((!(scannedBox || contact.isMineOrMember(true, false))) || contact.isMineOrMember(false, true)) {
                popup.getMenu().findItem(R.id.action_box_apply_as_user).setVisible(false);
            }
        } else {
            popup.getMenu().findItem(R.id.action_box_apply_as_user).setVisible(false);
            popup.getMenu().findItem(R.id.action_box_add_to_group).setVisible(false);
            popup.getMenu().findItem(R.id.action_box_order_info).setVisible(false);
        }

        // Remark and remove stay visible only for a contact that passes isFriend(false, true).
        if(!contact.isFriend(false, true)) {
            popup.getMenu().findItem(R.id.action_remark).setVisible(false);
            popup.getMenu().findItem(R.id.action_remove).setVisible(false);
        }

        //注册菜单项点击事件
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_remark:
                        showRemarkDialog();break;
                    case R.id.action_remove:
                        showRemoveDialog();break;
                    case R.id.action_box_add_to_group:
                        chooseGroup();break;
                    case R.id.action_box_apply_as_user:
                        setAsOperator();break;
                    case R.id.action_box_order_info:
                        openOrderInfo();break;
                    default:
                        break;
                }
                // Every item, including ones without a case, is reported as handled.
                return true;
            }
        });
        popup.show();//显示PopupMenu菜单
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The menu key opens the popup on the first key-down, ignoring repeats. The event is
        // consumed so the default menu does not open.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            if(event.getRepeatCount() == 0)
                showMorePopupMenu();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void postHandle(Message msg)
    {
        // The first code maps a null message to a generic call-failure text and "UC" to a
        // no-permission text, showing any other string as given; the second clears progress after
        // a two-second pause on the calling thread; other codes are ignored.
        switch (msg.what)
        {
            case 20190101:
                String msg1 = (String)msg.obj;
                if(msg1 == null)
                    msg1 = "发起会议失败，请重试";
                else if("UC".equals(msg1) == true)
                    msg1 ="无权限发起呼叫";
                progressHandler.clearProgressWithMessage(msg1);
                break;
            case 20190102:
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressHandler.clearProgress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first; success re-evaluates the buttons and redraws
        // the fragment, while failure only logs and leaves the current state on screen.
        MHCore.getInstance().getContactService().refreshContact(contact, new SimpleCallback()
        {
            @Override
            protected void onSuccess()
            {
                updateButtons();
                detailFragment.refresh();
            }

            @Override
            protected void onFailure(int errorCode)
            {
                MxLog.warn("request contact detail failed.");
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both fields can be null here: contact when initLayout finished early, conference when no
        // call was started from this screen.
        if (contact != null) contact.removeWatcher(contactWatcher);
        if (conference != null) conference.removeWatcher(confWatcher);
    }


    private void showRemarkDialog()
    {
        // Continues only when CallUtil.confirmFriendForCall returns true for this contact; the
        // string passed in is the prompt about not yet being friends.
        if (!CallUtil.confirmFriendForCall(ContactDetailActivity.this, contact, "您还不是TA的好友，无法设置备注名。是否现在发送好友验证？")) {
            return;
        }
        final EditText editText = new EditText(this);
        editText.setSingleLine();
        // Single line, capped at 16 characters and prefilled with the current remark, so accepting
        // without edits sends nothing.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        editText.setText(contact.getRemark());

        new MyAlertDialogBuilder(this).setTitle(R.string.contact_detail_menu_action_remark).setView(editText)
                .setOnCancelListener(null)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The trimmed text is compared with the stored remark; an unchanged value
                        // returns before any progress is shown, while an empty remark that differs
                        // is still sent.
                        final String newRemark = editText.getText().toString().trim();
                        if (SundryUtil.isEqual(newRemark, contact.getRemark())) {
                            return;
                        }
                        progressHandler.showProgressResource(R.string.contact_detail_updating_to_server);

                        // On success both the button state and the fragment are refreshed, since
                        // the remark is shown by the fragment.
                        MHCore.getInstance().getContactService().updateContactAlias(contact, newRemark, new SimpleCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                progressHandler.clearProgress();
                                updateButtons();
                                detailFragment.refresh();
                            }

                            @Override
                            public void onFailure(int errorCode)
                            {
                                progressHandler.clearProgressResource(R.string.contact_detail_update_failed);
                            }
                        });
                    }
                }).show();
    }

    private void showRemoveDialog()
    {
        AlertDialog.Builder dlgBuilder = new MyAlertDialogBuilder(this);
        dlgBuilder.setTitle("删除好友");
        dlgBuilder.setMessage("确定删除吗？");
        dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressHandler.showProgressResource(R.string.contact_detail_removing);
                // Success closes this screen because the contact is no longer a friend; failure
                // keeps it open with an error message.
                MHCore.getInstance().getContactService().deleteFriend(contact, new SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        progressHandler.clearProgress();
                        finish();
                    }
                    @Override
                    public void onFailure(int errorCode) {
                        progressHandler.clearProgressResource(R.string.contact_detail_remove_fail);
                        MxLog.warn("requestContact_list failed.");
                    }
                });
            }
        });
        dlgBuilder.setNegativeButton("取消", null);
        dlgBuilder.show();
    }





    protected void setAsOperator() {
        List<Long> users = new ArrayList<>();
        users.add(ContactUtil.getMyContact().getId());

        // The callback is shared by both branches below, so sharing to oneself and becoming a
        // device user report the same texts.
        SimpleCallback callback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                progressHandler.clearProgressWithMessage("您已成为使用人");
                // The fragment refresh is posted to the UI thread, so it runs there whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailFragment.refresh();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("操作失败，请重试");
            }
        };

        progressHandler.showProgressMessage("操作中，请稍候...");
        // A contact passing isMineOrMember(true, false) is shared with the own contact; otherwise
        // a scanned box uses becomeDeviceUser.
        if (contact.isMineOrMember(true, false)) {
            Set<MHIContact> targets = Collections.singleton(ContactUtil.getMyContact());
            MHCore.getInstance().getContactService().shareDeviceContacts(contact, targets, "", callback);
        } else if (scannedBox) {
            MHCore.getInstance().getContactService().becomeDeviceUser(contact, callback);
        }
    }

    protected void chooseGroup() {
        // Ids of groups that already contain the contact are passed as both "selected" and
        // "unselectable", so they appear checked but cannot be picked again.
        ArrayList<String> alreadyIn = new ArrayList<>();

        for (MHIGroup group : MHCore.getInstance().getGroupService().getGroups()) {
            if(group.hasMember(contact)) {
                alreadyIn.add(group.getId());
            }
        }

        Intent intent = new Intent(this, PickGroupActivity.class);
        intent.putStringArrayListExtra("selected", alreadyIn);
        intent.putStringArrayListExtra("unselectable", alreadyIn);
        // Request code 0 is the value onActivityResult matches to read the picked group id.
        startActivityForResult(intent, 0);
    }

    private void joinGroup(String groupId) {
        // When getGroupOrWait yields null, nothing happens and no progress is shown.
        final MHIGroup group = GroupUtil.getGroupOrWait(groupId);
        if (group != null) {
            final HashSet<MHIContact> targets = new HashSet<>();
            targets.add(contact);

            progressHandler.showProgressMessage("正在将会议终端加入会议组...");
            SimpleCallback callback = new SimpleCallback() {
                @Override
                protected void onFailure(int errorCode) {
                    progressHandler.clearProgressWithMessage("加入会议组失败，请重试");
                }

                @Override
                protected void onSuccess() {
                    // After a successful call, a real-name group where the user is not admin and
                    // the contact is still not a member means an application went to the admin
                    // rather than a direct join.
                    boolean needAdminConfirm = group.isRealname()
                            && !group.isAdmin(ContactUtil.getMyContact())
                            && !group.hasMember(contact);
                    if (needAdminConfirm) {
                        progressHandler.clearProgressWithMessage("已向管理员发送入会议申请");
                    } else {
                        progressHandler.clearProgressWithMessage("加入会议组成功");
                    }
                }
            };
            MHCore.getInstance().getGroupService().addMembers(group, targets
                    , callback);
        }
    }

    protected void openOrderInfo() {
        Intent intent = new Intent(this,BoxExpressActivity.class);
        intent.putExtra("boxid", contact.getId());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is only read when the picker returned
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 0) { // 会议组
            // The picker returns the chosen group under "groupid", which is passed straight to
            // joinGroup.
            String groupId = data.getStringExtra("groupid");
            joinGroup(groupId);
        }
    }

    @Override
    public int getResID()
    {
        return R.layout.activity_contact_detail;
    }

    /**
     * Attached by the call handlers to the latest conference; on connection it clears the progress
     * and opens SessionActivity with the conference id, leaving this screen on the back stack.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher()
    {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            MxLog.debug(conf.isStarted());
            progressHandler.clearProgress();

            Intent intent = new Intent(ContactDetailActivity.this, SessionActivity.class);
            intent.putExtra("conferenceId", conf.getId());
            startActivity(intent);
        }
    };

    /**
     * Any change to the watched contact refreshes the buttons and forces onCreateOptionsMenu to
     * run again.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher()
    {
        @Override
        public boolean onContactChanged(MHIContact source, WatchEvent event) {
            navigateUp();
            invalidateOptionsMenu();
            return true;
        }
    };

    /**
     * Without an existing session for the contact nothing happens; otherwise the session screen
     * opens with its id and this screen finishes, unlike the call path, which keeps it.
     */
    void openSession() {
        MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        if (session == null) {
            return;
        }

        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("id", session.getId());
        startActivity(intent);
        finish();
    }

    /**
     * Latest conference started from this screen, null until a call helper returns one; kept so
     * its watcher can be removed on the next call or in onDestroy.
     */
    private IMHConference conference;

}
