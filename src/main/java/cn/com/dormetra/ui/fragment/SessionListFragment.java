/*
 * Shows the user's sessions in a list, with a header that reports network and server state and
 * whether a PC login is active, plus entries for creating a group, joining one by number and
 * opening reservations. Three broadcasts and the PC-login push reply all end in refreshNetworkBar,
 * which redraws the header from application state and a stored preference. On every resume a
 * PC-login status request is sent, and a background thread waits up to 15 seconds for
 * pcLoginPushHandler to set the shared pcLoggedIn flag, then stores the result and redraws.
 * Joining validates a 10-digit number and hands off to the static joinGroup, which opens
 * SessionActivity on success or when the server answers 409.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.GroupReservationListActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.SessionAdapter;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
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
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCore;

public class SessionListFragment extends MainActivity.MainFragment implements LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
    /**
     * Looked up again from sessionHeadView on every refreshNetworkBar call; its visibility follows
     * the stored PC-login preference.
     */
    View pcLoggedInBar;
    LinearLayout groupHeadLayout;
    RelativeLayout groupJoinHeadLayout;
    RelativeLayout groupCreateHeadLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Created in initView, so the scroll listener checks it for null.
     */
    private SessionAdapter sessionAdapter;
    private ListView sessionListView = null;
    private View sessionHeadView = null;
    private RelativeLayout reservationLayout = null;

    /**
     * Read only by refreshNetworkBar: when false while the server is connected, the bar shows a
     * connecting text and the progress bar is left as it was.
     */
    private boolean linphoneReady = true;

    /**
     * Taken once from the MHCore singleton when the fragment is constructed.
     */
    private IMHConferenceService conferenceService;

    /**
     * Built in initView; the join dialog builds one itself if it is still null.
     */
    ProgressHandler progressHandler = null;

    public SessionListFragment() {
        super();
        conferenceService = MHCore.getInstance().getConferenceService();
    }

    @Override
    public void initView(View view) {

        progressHandler = new ProgressHandler(getActivity(), null);
        sessionListView = (ListView) view.findViewById(R.id.lv_list);
        sessionHeadView = view.findViewById(R.id.layout_session_head);
        groupHeadLayout = (LinearLayout) view.findViewById(R.id.layout_group_head);

        groupJoinHeadLayout = (RelativeLayout) view.findViewById(R.id.layout_group_join_head);
        groupCreateHeadLayout = (RelativeLayout) view.findViewById(R.id.layout_group_create_head);

        // 组织应用，主界面不显示‘发起会议’入口
        if (MHAppRuntimeInfo.isEducationFlavor()) {
            groupHeadLayout.setVisibility(View.GONE);
        }

        groupJoinHeadLayout.setOnClickListener(joinGroupClickListener);
        groupCreateHeadLayout.setOnClickListener(createGroupClickListener);

        // When the chatLogTap preference is off, rows get neither a tap handler nor scroll
        // preloading. The long-click delete handler is set later in any case.
        if (MHAppPreference.getInstance().chatLogTap.get()) {

            // 这两个教育版本不响应会话列表item点击
            if (!MHAppRuntimeInfo.isAnhuiEducationFlavor() && !MHAppRuntimeInfo.isUcloudEducationFlavor()) {
                sessionListView.setOnItemClickListener(itemClickListener);
            }
            sessionListView.setOnScrollListener(scrollListener);
        }
        // sessionHeadView was assigned above, so the header is drawn here. Exceptions are only
        // printed so that the rest of initView still runs.
        try {
            refreshNetworkBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        reservationLayout = (RelativeLayout) (view.findViewById(R.id.layout_reservation));
        // Only the Sifa flavor replaces the PC-logged-in text; the null check covers layouts where
        // that TextView is absent.
        if (MHAppRuntimeInfo.isSifaFlavor()) {
            String localHtml = getResources().getString(R.string.pc_logined_text);
            TextView tv = (TextView) sessionHeadView.findViewById(R.id.pc_logined_text_tv);
            if (tv != null) {
                tv.setText(localHtml);
            }
        }

        // The answer arrives through a callback and toggles the reservation entry: true shows it,
        // false hides it.
        ContactRequestUtil.reportFailure(new SundryUtil.IGenericCallback1<Boolean>() {
            @Override
            public void onResult(Boolean flag) {
                if (flag) {
                    reservationLayout.setVisibility(View.VISIBLE);
                } else {
                    reservationLayout.setVisibility(View.GONE);
                }
            }
        });

        reservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an activity, so NEW_TASK is required for
                // startActivity to succeed from it.
                Intent intent = new Intent(PhoneCallApplication.getInstance(), GroupReservationListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(intent);
            }
        });

        sessionAdapter = new SessionAdapter(getActivity());
        sessionListView.setAdapter(sessionAdapter);
        sessionListView.setOnItemLongClickListener(itemLongClickListener);

        // The receiver is registered on the host activity. Each of these actions only triggers
        // refreshNetworkBar.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");
        filter.addAction("cn.com.dormetra.network.status");
        filter.addAction("cn.com.homedoorbroadcast.serverConnectStatus");
        getActivity().registerReceiver(loginStatusReceiver, filter);

        // requestPcLoginStatus removes and re-adds this same handler, so there is at most one
        // registration at a time.
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pcLoginPushHandler);
    }
    /**
     * Can be called before initView; the callback then only logs, because reservationLayout is
     * still null.
     */
    public void refreshReservationVisibility() {
        ContactRequestUtil.reportFailure(new SundryUtil.IGenericCallback1<Boolean>() {
            @Override
            public void onResult(Boolean flag) {
                if (reservationLayout != null) {
                    if (flag) {
                        reservationLayout.setVisibility(View.VISIBLE);
                    } else {
                        reservationLayout.setVisibility(View.GONE);
                    }
                } else {
                    MxLog.debug("layout_reservation is null");

                }

            }
        });

    }


    /**
     * Relies on initView having set sessionHeadView. The "kick" extra opens PCLoginActivity in
     * its kick mode.
     */
    @Override
    public void initListeners(Activity activity, View navigationBar) {
        sessionHeadView.findViewById(R.id.pc_logged_in_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PCLoginActivity.class);
                intent.putExtra("kick", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a fresh request and starts a new waiting thread of up to 15 seconds.
        requestPcLoginStatus();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initView; the activity must be the same one used there.
        getActivity().unregisterReceiver(loginStatusReceiver);
        super.onDestroy();
    }

    /**
     * Body is empty, so registration changes neither touch linphoneReady nor redraw the header.
     */
    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast assumes every row the adapter returns is an MHISession.
            MHISession session = (MHISession) sessionListView.getItemAtPosition(position);

            MHIGroup group = session.getGroup();
            if (group != null) {
                // Lazy refresh of the group
                if (group.getMemberCount() == 0
                        || (!group.isInfoLoaded() && !group.isMemberListLoaded())) {
                    MHCore.getInstance().getGroupService().refreshGroupMembers(group, false, null);
                }
            }
            // The session id travels in the "id" extra, the same key that joinGroup uses.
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
            // Passes the visible window to the adapter for preloading. Example: rows 20 to 29 on
            // screen out of 100 gives (20, 10, 100).
            if (sessionAdapter != null)
                sessionAdapter.preloadSessions(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three registered actions leads to the same redraw; other actions are
            // ignored.
            MxLog.verbose(intent.toString());
            String action = intent.getAction();
            if (action.equals("cn.com.homedoorbroadcast.pcLoginStatus")) {
                refreshNetworkBar();
            } else if (action.equals("cn.com.dormetra.network.status")) {
                refreshNetworkBar();
            } else if (action.equals("cn.com.homedoorbroadcast.serverConnectStatus")) {
                refreshNetworkBar();
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Builds a dialog titled with the session name and offering a single delete button.
            // Returning true consumes the long press, so the item click handler does not also
            // fire.
            final MHISession session = (MHISession) sessionListView.getItemAtPosition(position);

            AlertDialog alertDialog = new MyAlertDialogBuilder(getActivity())
                    .setMessage(session.getDisplayTitle())
                    .setPositiveButton("删除此会话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the service call is made here; the list is not changed directly
                            // by this code.
                            MHCore.getInstance().getSessionService().deleteSession(session);
                            dialog.dismiss();
                        }
                    }).create();
            // The dialog can be dismissed with the back key or by touching outside it, which
            // leaves the session untouched.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            alertDialog.show();
            return true;
        }
    };

    /**
     * Adds a menu item with id 1, which is the id that onContextItemSelected treats as delete.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                MHISession session = (MHISession) sessionListView.getItemAtPosition(adapterMenuInfo.position);
                menu.setHeaderTitle(session.getDisplayTitle());
                menu.add(0, 1, 0, "删除此会话");
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();

        // Selections without adapter menu info are skipped, but they still count as handled.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

            MHISession session = (MHISession) sessionListView.getItemAtPosition(adapterMenuInfo.position);

            if (item.getItemId() == 1) {
                MHCore.getInstance().getSessionService().deleteSession(session);
            }
        }
        // Returns true for every item, so context menu selections always stop here, even when the
        // id is not 1.
        return true;
    }

    /**
     * Does nothing before initView has set sessionHeadView. Otherwise there are three cases.
     * Network down: the bar reads network error and the spinner is hidden. Network up but server
     * disconnected: the bar shows a connecting text with the spinner. Network up and server
     * connected: the bar is hidden when linphoneReady is true.
     */
    public void refreshNetworkBar() {
        if (sessionHeadView != null) {
            sessionHeadView.setVisibility(View.VISIBLE);
            View networkUnavailableBar = sessionHeadView.findViewById(R.id.network_unavailable_bar);
            TextView networkStatusText = (TextView) sessionHeadView.findViewById(R.id.tv_network_description);
            ProgressBar networkStatusProgressBar = (ProgressBar) sessionHeadView.findViewById(R.id.progress_connecting);
            if (PhoneCallApplication.isNetworkAvailable()) {
                if (PhoneCallApplication.isServerDisconnect()) {
                    // 服务器断连时显示提示栏
                    networkUnavailableBar.setVisibility(View.VISIBLE);
                    networkStatusText.setText("正在连接...");
                    networkStatusProgressBar.setVisibility(View.VISIBLE);

                } else {
                    if (!linphoneReady) {
                        LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                        networkUnavailableBar.setVisibility(View.VISIBLE);
                        networkStatusText.setText("正在连接..");
                    } else
                        networkUnavailableBar.setVisibility(View.GONE);
                }
            } else {
                networkUnavailableBar.setVisibility(View.VISIBLE);
                networkStatusText.setText("网络异常");
                networkStatusProgressBar.setVisibility(View.INVISIBLE);
            }
            // The PC-logged-in bar reflects only the stored preference, which requestPcLoginStatus
            // and the push handler write.
            pcLoggedInBar = sessionHeadView.findViewById(R.id.pc_logged_in_bar);
            if (pcLoggedInBar != null)
                pcLoggedInBar.setVisibility(SharePreferenceUtil.isPcLoggedIn() ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Without a self contact nothing is sent, and the stored state and header stay unchanged.
     */
    private void requestPcLoginStatus() {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();

        if (contact == null) {
            return;
        }
        // Removing before adding keeps the handler from being registered twice when the fragment
        // resumes repeatedly.
        MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pcLoginPushHandler);
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pcLoginPushHandler);
        // The request goes to the user's own contact id with no payload. Any reply comes back as
        // the RSP push that pcLoginPushHandler listens for.
        MHCore.getInstance().getPushService().sendMessage(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_REQ, contact.getId(), (JsonObject) null);

        // 后台等待PC登录状态应答，最多15秒
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                // The flag is reset before waiting, and the loop checks it every 100 ms. It ends
                // as soon as the handler sets the flag or after 15000 ms. With no reply in that
                // time, false is stored and the PC bar is hidden.
                pcLoggedIn = false;
                long now = System.currentTimeMillis();
                while (!pcLoggedIn && System.currentTimeMillis() - now < 15 * 1000) {
                    ThreadUtil.sleepMillis(100);
                }
                // After this removal, replies are no longer handled until the next request adds
                // the handler again.
                MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pcLoginPushHandler);
                // Stores whatever the loop ended with, true when a reply arrived.
                SharePreferenceUtil.setPcLoggedIn(pcLoggedIn);

                // Posted to the main thread because refreshNetworkBar changes views.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        refreshNetworkBar();
                    }
                });
            }
        });
    }

    /**
     * Any RSP message counts as logged in; its data and id are not inspected. It sets the shared
     * flag, which also ends the polling loop early, and redraws at once.
     */
    private MHIPushMessageHandler pcLoginPushHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessageReceived(String type, JsonObject data, String id) {
            if (type.equals(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name)) {
                pcLoggedIn = true;
                SharePreferenceUtil.setPcLoggedIn(pcLoggedIn);
                refreshNetworkBar();

            }
        }
    };


    /**
     * Shared between the polling thread and the push handler; the handler only sets it true, and
     * the poll resets it at the start of each request.
     */
    private boolean pcLoggedIn = false;

    /**
     * The application context is used together with NEW_TASK, as in the reservation entry.
     */
    View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(PhoneCallApplication.getInstance(), GroupCreatingActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    };
    View.OnClickListener joinGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Input is capped at 10 characters and then checked against exactly 10 digits.
            // Example: "12345" and "12345abcde" both give an invalid-number toast, while
            // "0123456789" is accepted.
            final EditText editText = new EditText(getActivity());
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            AlertDialog alertDialog = new MyAlertDialogBuilder(getActivity())
                    .setTitle(getActivity().getString(R.string.please_input_group))
                    .setView(editText)
                    .setOnCancelListener(null)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WidgetUtil.hideSoftInput(getActivity(), editText);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String sn = editText.getText().toString().trim();
                            WidgetUtil.hideSoftInput(getActivity(), editText);

                            if (TextUtils.isEmpty(sn)) {
                                WidgetUtil.showToast("无效的会议号");
                            } else {
                                if (!sn.matches("^\\d{10}$")) {
                                    WidgetUtil.showToast("无效的会议号");
                                } else {
                                    // The handler is rebuilt if it is null, for example when
                                    // initView has not run yet.
                                    if (progressHandler == null) //handler未初始化
                                    {
                                        progressHandler = new ProgressHandler(getActivity(), null);
                                    }
                                    // The progress message stays on screen until joinGroup's
                                    // callback clears it.
                                    progressHandler.showProgressMessage("正在申请加入" + StringResourceUtil.getInstance().getString2(com.telvilix.mhalarm.R.string.mx_group_name));
                                    joinGroup(getActivity(), progressHandler, sn);
                                }

                            }
                        }
                    })
                    .show();

        }
    };

    /**
     * Static, so the callbacks use only the activity and handler passed in. On success: a null
     * group gives a service-error toast. A group that lists the user as a member opens its session
     * and shows a toast. Otherwise the progress is cleared with no message.
     */
    public static void joinGroup(final Activity activity, final ProgressHandler progressHandler, String sn) {
        MHCore.getInstance().getGroupService().joinGroup(sn, new MHOperationCallback<MHIGroup, MHIGroup>() {
            @Override
            public void onSuccess(MHIGroup group) {
                if (group != null) {
                    // The session id is looked up before the membership check, even on the path
                    // that does not use it.
                    int sessionId = SessionUtil.getSession(group).getId();
                    if (group.containsMemberId(ContactUtil.getMyId())) {
                        Intent sessionIntent = new Intent(activity, SessionActivity.class);
                        sessionIntent.putExtra("id", sessionId);
                        activity.startActivity(sessionIntent);

                        if (TextUtils.isEmpty(group.getName())) {
                            WidgetUtil.showToast("加入会议成功");
                        } else
                            WidgetUtil.showToast("加入会议" + group.getName() + "成功");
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
            public void onFailure(int i, MHIGroup group) {
                // 409: 已在会议中
                if (i == 409) {
                    // With a group, its session reopens and notifyRejoined is sent; without one, a
                    // service-error toast is shown. Any other failure code is reported as an
                    // invalid number.
                    if (group != null) {
                        int sessionId = SessionUtil.getSession(group).getId();
                        Intent sessionIntent = new Intent(activity, SessionActivity.class);
                        sessionIntent.putExtra("id", sessionId);
                        activity.startActivity(sessionIntent);
                        WidgetUtil.showToast("返回会议成功");

                        MHCore.getInstance().getGroupService().notifyRejoined(group, "返回会议成功");
                    } else {
                        WidgetUtil.showToast("服务异常请稍后再试");
                    }
                } else {
                    WidgetUtil.showToast("无效的会议号");
                }
                // Clears the progress on every failure path.
                progressHandler.clearProgress();
            }
        });
    }
}
