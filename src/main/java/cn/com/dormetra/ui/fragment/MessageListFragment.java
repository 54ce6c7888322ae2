/*
 * Runs the tab that lists chat sessions, with a header that reports network and server state and
 * whether a PC client is logged in. initView binds the list and its adapter, then registers a
 * broadcast receiver whose three status actions all redraw the header through refreshHeaderBars.
 * Each resume runs checkPcLoginStatus. It sends a status request over push, then a background
 * thread waits up to 15 seconds for pushMessageHandler to set pcLoggedIn; the result is stored and
 * the header redrawn on the main thread. Long-press deletes a session after confirmation, and the
 * static joinConference joins a group by its ten-digit number and opens its session.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.NewGroupCreatingActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.SessionAdapter;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.DesignAlertDialogBuilder;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.google.gson.JsonObject;
import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCore;

public class MessageListFragment extends AppMainActivity.MainFragment
        implements LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
    /**
     * 消息列表
     */

    private ListView sessionList = null;
    private View sessionHeadView = null;
    /**
     * Read by refreshHeaderBars: when the network and server are up but this is false, the bar
     * shows the two-dot connecting text.
     */
    private boolean registered = true;
    private IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
    /**
     * Created in initView, or lazily by the join dialog if it is still null.
     */
    ProgressHandler progressHandler = null;

    private SessionAdapter sessionAdapter;
    private RelativeLayout createSessionLayout;

    @Override
    public int getLayoutId() {
        return cn.com.dormetra.phonecall.R.layout.fragment_message_list;
    }

    @Override
    public void initView(View view) {
        progressHandler = new ProgressHandler(getActivity(), null);

        sessionList = (ListView) view.findViewById(cn.com.dormetra.phonecall.R.id.lv_list);
        sessionHeadView = view.findViewById(cn.com.dormetra.phonecall.R.id.layout_session_head);
        createSessionLayout = (RelativeLayout) view.findViewById(cn.com.dormetra.phonecall.R.id.rl_create_session_rl);

        // Scroll preloading and item taps are wired only when the chat-log preference is on.
        // Opening a session also needs both runtime flags off, so in view-only mode the list
        // scrolls but taps do nothing.
        if (MHAppPreference.getInstance().chatLogTap.get()) {
            if (!MHAppRuntimeInfo.isSessionOpenDisabled() && !MHAppRuntimeInfo.isViewOnlyMode()) {
                sessionList.setOnItemClickListener(sessionClickListener);
            }
            sessionList.setOnScrollListener(scrollListener);
        }
        // Caught so that a failure while drawing the header does not stop initView before the
        // adapter, the long-press listener and the receiver are set up.
        try {
            refreshHeaderBars(); // 修改头部栏
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MHAppRuntimeInfo.isSifaFlavor()) {
            String tip = getResources().getString(cn.com.dormetra.phonecall.R.string.pc_logined_text);
            // Looked up inside the header and null-checked, so a header layout without this text
            // view is skipped quietly.
            TextView pcLoginedText = (TextView) sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.pc_logined_text_tv);
            if (pcLoginedText != null) {
                pcLoginedText.setText(tip);
            }
        }

        sessionAdapter = new SessionAdapter(getActivity());
        sessionList.setAdapter(sessionAdapter);
        sessionList.setOnItemLongClickListener(sessionLongClickListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");
        intentFilter.addAction("cn.com.dormetra.network.status");
        intentFilter.addAction("cn.com.homedoorbroadcast.serverConnectStatus");
        // Registered on the host activity here and unregistered in onDestroy. The two must stay
        // paired, because Android throws IllegalArgumentException when unregistering a receiver
        // that is not registered.
        getActivity().registerReceiver(loginStatusReceiver, intentFilter);
        // Added once per initView, removed after every status check and added again by each new
        // check in checkPcLoginStatus.
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushMessageHandler);
    }

    @Override
    public void initListeners(Activity activity, View view) {
        sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.pc_logged_in_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PCLoginActivity.class);
                intent.putExtra("kick", true);
                startActivity(intent);
            }
        });
        createSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewGroupCreatingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 会话列表的点击监听
     */
    private AdapterView.OnItemClickListener sessionClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MHISession session = (MHISession) sessionList.getItemAtPosition(position);
            // 群聊判断是否活跃
            MHIGroup group = session.getGroup();
            // Because && binds tighter than ||, the refresh runs when the group has no members, or
            // when neither its info nor its member list is loaded. For example, 3 members with
            // info loaded but the list not loaded skips it.
            if (group != null && (group.getMemberCount() == 0 || !group.isInfoLoaded() && !group.isMemberListLoaded())) {
                // 根据群号更新group
                MHCore.getInstance().getGroupService().refreshGroupMembers(group, false, null);
            }
            // The session opens at once; the member refresh above runs with a null callback and is
            // not waited for.
            Intent intent = new Intent(getActivity(), SessionActivity.class);
            intent.putExtra("id", session.getId());
            startActivity(intent);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (sessionAdapter != null) {
                // Called on every scroll event with the visible range, so the adapter can preload
                // sessions around the rows on screen.
                sessionAdapter.preloadSessions(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Asks again on each resume so the PC bar reflects logins or logouts made while the tab
        // was away.
        checkPcLoginStatus();
    }

    BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MxLog.warn(new Object[]{intent.toString()});
            // All three actions lead to the same header redraw; other actions are ignored.
            String action = intent.getAction();
            if (action.equals("cn.com.homedoorbroadcast.pcLoginStatus")) {
                refreshHeaderBars();//修改头部栏
            } else if (action.equals("cn.com.dormetra.network.status")) {
                refreshHeaderBars();//修改头部栏
            } else if (action.equals("cn.com.homedoorbroadcast.serverConnectStatus")) {
                refreshHeaderBars();//修改头部栏
            }
        }
    };

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(loginStatusReceiver);
        super.onDestroy();
    }

    public void refreshHeaderBars() {
        // Returns early when called before initView has bound the header, so early broadcasts or
        // replies change nothing.
        if (sessionHeadView == null) {
            return;
        }
        sessionHeadView.setVisibility(View.VISIBLE);

        View unavailableBar = sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.network_unavailable_bar);
        TextView tvDes = (TextView) sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.tv_network_description);
        ProgressBar progressBar = (ProgressBar) sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.progress_connecting);

        // Order of cases: no network shows the error text with the spinner hidden; network up with
        // the server disconnected shows connecting with the spinner; not registered shows
        // connecting and leaves the spinner as it was; otherwise the bar is hidden.
        if (PhoneCallApplication.isNetworkAvailable()) {
            if (PhoneCallApplication.isServerDisconnect()) {
                unavailableBar.setVisibility(View.VISIBLE);
                tvDes.setText("正在连接...");
                progressBar.setVisibility(View.VISIBLE);
            } else if (!registered) {
                LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                unavailableBar.setVisibility(View.VISIBLE);
                tvDes.setText("正在连接..");
            } else {
                unavailableBar.setVisibility(View.GONE);
            }
        } else {
            unavailableBar.setVisibility(View.VISIBLE);
            tvDes.setText("网络异常");
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The PC bar follows the stored flag, which checkPcLoginStatus and pushMessageHandler
        // write, rather than the in-memory pcLoggedIn.
        contentView = sessionHeadView.findViewById(cn.com.dormetra.phonecall.R.id.pc_logged_in_bar);
        if (contentView != null) {
            int vis = (SharePreferenceUtil.isPcLoggedIn()) ? View.VISIBLE : View.GONE;
            contentView.setVisibility(vis);
        }
    }

    private void checkPcLoginStatus() {
        MHIContact myContact = MHCore.getInstance().getContactService().getSelfContact();
        // Without an own contact no request or wait thread starts, and the header keeps the
        // previously stored PC flag.
        if (myContact == null) {
            return;
        }
        // Removing before adding means this call does not put the handler on top of the one added
        // in initView or by an earlier check.
        MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushMessageHandler);
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushMessageHandler);
        // The request is addressed to the own contact's id with no body; any reply arrives as the
        // response type and is caught by pushMessageHandler.
        MHCore.getInstance().getPushService().sendMessage(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_REQ, myContact.getId(), (JsonObject) null);
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start of each wait; the handler setting it true ends the loop
                // early.
                pcLoggedIn = false;
                long start = System.currentTimeMillis();
                // 最多等待15秒的回复
                while (!pcLoggedIn && System.currentTimeMillis() - start < 15 * 1000) {
                    // Polling every 100 ms gives at most about 150 checks before the 15-second
                    // limit ends the wait.
                    ThreadUtil.sleepMillis(100);
                }
                // The handler is removed after the wait whether or not a reply came, so late
                // replies no longer reach this fragment.
                MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushMessageHandler);
                // After a timeout this stores false, so the PC bar is hidden until a later check
                // finds a reply.
                SharePreferenceUtil.setPcLoggedIn(pcLoggedIn);
                // Header views are touched only on the main thread, because this code runs on the
                // background wait thread.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeaderBars();
                    }
                });
            }
        });
    }

    private MHIPushMessageHandler pushMessageHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessageReceived(String msgType, JsonObject msgContent, String fromUid) {
            // Only the response type counts, and its content is not read: any such reply marks the
            // PC as logged in.
            if (msgType.equals(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name)) {
                pcLoggedIn = true;
                SharePreferenceUtil.setPcLoggedIn(pcLoggedIn);
                refreshHeaderBars();
            }
        }
    };
    /**
     * Shared between pushMessageHandler, which sets it, and the wait thread, which polls it.
     */
    private boolean pcLoggedIn = false;
    /**
     * Holds the PC bar view found on the last refreshHeaderBars call.
     */
    View contentView;

    /**
     * 会话列表的长按监听
     */
    private AdapterView.OnItemLongClickListener sessionLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final MHISession session = (MHISession) sessionList.getItemAtPosition(position);
            // Cancel only closes the dialog; confirm deletes the session through the session
            // service and then dismisses it.
            AlertDialog dialog = new DesignAlertDialogBuilder(getActivity()).setTitle("注意").setMessage("您确定要删除(" + session.getDisplayTitle() + ")群聊")
                    .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MHCore.getInstance().getSessionService().deleteSession(session);
                            dialog.dismiss();
                        }
                    }).create();

            // The dialog can also be closed by back or by touching outside it, with the same
            // effect as cancel.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            return true;
        }
    };


    /**
     * 会话列表的上下文菜单
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                MHISession session = (MHISession) sessionList.getItemAtPosition(info.position);
                menu.setHeaderTitle(session.getDisplayTitle());
                // The single item uses ContextMenu.FIRST as its id, and onContextItemSelected
                // matches on that id to delete the session.
                menu.add(0, ContextMenu.FIRST, 0, "删除此会话");
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MHISession session = (MHISession) sessionList.getItemAtPosition(info.position);
            int menuItemId = item.getItemId();
            if (menuItemId == ContextMenu.FIRST) {
                MHCore.getInstance().getSessionService().deleteSession(session);
            }
        }
        // Returns true for every item, so all context item selections end here.
        return true;
    }

    /**
     * 创建一个群
     */
    View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PhoneCallApplication.getInstance(),
                    GroupCreatingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * 加入群
     */
    View.OnClickListener joinGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final EditText input = new EditText(getActivity());
            // The ten-character cap matches the ten-digit pattern checked below, so input fails
            // only when it is shorter or has non-digits. For example, "12345" gets the invalid
            // toast, while "0123456789" passes.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            new MyAlertDialogBuilder(getActivity()).setTitle(
                    getActivity().getString(cn.com.dormetra.phonecall.R.string.please_input_group)).setView(input).setOnCancelListener(null)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WidgetUtil.hideSoftInput(getActivity(), input);
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String groupId = input.getText().toString().trim();
                            WidgetUtil.hideSoftInput(getActivity(), input);
                            // Empty and badly formed input both get the same toast; neither starts
                            // a join.
                            if (TextUtils.isEmpty(groupId)) {
                                WidgetUtil.showToast("无效的会议号");
                            } else if (!groupId.matches("^\\d{10}$")) {
                                WidgetUtil.showToast("无效的会议号");
                            } else {
                                // Created here when absent so joining works even if initView has
                                // not set it.
                                if (progressHandler == null) {
                                    progressHandler = new ProgressHandler(getActivity(), null);
                                }
                                // The progress stays shown until the join callback clears it.
                                progressHandler.showProgressMessage("正在申请加入" + StringResourceUtil.getInstance().getString2(R.string.mx_group_name));
                                joinConference(getActivity(), progressHandler, groupId);
                            }
                        }
                    }).show();
        }
    };


    /**
     * Static so other screens can reuse it; the caller owns the progress display, which each
     * outcome path clears.
     */
    public static void joinConference(final Activity activity, final ProgressHandler progressHandler, String groupId) {
        // Every outcome clears the progress: success clears it on each branch, and failure clears
        // it once at the end.
        MHOperationCallback<MHIGroup, MHIGroup> callback = new MHOperationCallback<MHIGroup, MHIGroup>() {

            @Override
            public void onSuccess(MHIGroup group) {
                // A success with a null group shows a service-error toast instead of opening
                // anything.
                if (group != null) {
                    int sessionId = SessionUtil.getSession(group).getId();
                    // A joined group that does not list the own contact opens nothing and only
                    // clears the progress.
                    if (group.hasMember(ContactUtil.getMyContact())) {
                        Intent intent = new Intent(activity, SessionActivity.class);
                        intent.putExtra("id", sessionId);

                        activity.startActivity(intent);
                        // isAllowJoin picks which of two labels the toast uses; a blank group name
                        // leaves the name out of the message.
                        String confType = group.isAllowJoin() ? "课堂" : "会议";
                        if (TextUtils.isEmpty(group.getName())) {
                            WidgetUtil.showToast("加入" + confType + "成功");
                        } else {
                            WidgetUtil.showToast("加入" + confType + group.getName() + "成功");
                        }
                        progressHandler.clearProgress();
                    } else {
                        progressHandler.clearProgress();
                    }
                } else {
                    WidgetUtil.showToast("服务异常请稍后再试");
                    progressHandler.clearProgress();
                }
            }

            @Override
            public void onFailure(int errorCode, MHIGroup data) {
                // 409: 已在该群中
                if (errorCode == 409) {
                    // With the group data, the existing session opens, and the same toast text
                    // goes to notifyRejoined. Without the data, only a service-error toast
                    // appears.
                    if (data != null) {
                        int sessionId = SessionUtil.getSession(data).getId();
                        Intent intent = new Intent(activity, SessionActivity.class);
                        intent.putExtra("id", sessionId);

                        activity.startActivity(intent);
                        String confType = data.isAllowJoin() ? "返回课堂成功" : "返回会议成功";
                        WidgetUtil.showToast(confType);
                        MHCore.getInstance().getGroupService().notifyRejoined(data, confType);
                    } else {
                        WidgetUtil.showToast("服务异常请稍后再试");
                    }
                } else {
                    // Every error code other than 409 is reported as an invalid number.
                    WidgetUtil.showToast("无效的会议号");
                }
                progressHandler.clearProgress();
            }
        };

        // The join is asynchronous; the callback keeps the activity and the progress handler until
        // the service answers.
        MHCore.getInstance().getGroupService().joinGroup(groupId, callback);
    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {

    }
}
