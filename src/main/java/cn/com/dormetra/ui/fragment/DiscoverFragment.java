/*
 * Runs the Discover tab: a list of push-to-talk groups plus entry tiles for the group list, QR
 * scanning, joining a group by number, remote boxes, recording and a web course page. Group
 * changes reported by the SDK's group factory reach a watcher registered in onResume, which posts
 * a delayed adapter refresh to the main thread. QR results come back through onActivityResult and
 * go to handleScanResult, which sorts the scanned text into an id to decode on the server, a link
 * to open, or a JSON payload. Decoded payloads branch into box binding, PC login, contact display
 * or group joining. The scan and join helpers are public static and take an Activity and a
 * ProgressHandler, so other screens can call them.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EduLessonCourseActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.RecordAndCaptureActivity;
import cn.com.dormetra.ui.activity.RemoteListActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.GroupAdapterForPtt;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.ScrollViewListView;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.RemoteManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;
import cn.dtr.zxing.activity.CaptureActivity;

import com.google.gson.JsonObject;
import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupFactory;
import com.telvilix.mhsdk.group.MHWatch4GroupFactory;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.WatchEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现主界面
 */

public class DiscoverFragment extends MainActivity.MainFragment implements GroupAdapterForPtt.IEventPttListener{

    /**
     * Assigned in initView and read by initAdapter and openGroupSession, so both of those need
     * initView to have run first.
     */
    ScrollViewListView groupListView;
    GroupAdapterForPtt adapter;
    /**
     * Created lazily, either on the first confirmed join dialog or on the first OK scan result,
     * and then reused by later requests from this fragment.
     */
    private ProgressHandler progressHandler;


    /**
     * ButterKnife binds this handler in onCreateView. onActivityViewCreated may also give the same
     * view liveCourseClickListener, and a view keeps only one click listener, so the one set last
     * handles taps. The business name is set to EDU after the course activity is started.
     */
    @OnClick(cn.com.dormetra.phonecall.R.id.layout_live_course)
    void onClickLessonCourse(){
        WidgetUtil.showToast("click lesson course");
        startActivity(new Intent(getActivity(), EduLessonCourseActivity.class));
        MHAppRuntimeInfo.setBusinessName(MHAppRuntimeInfo.BusinessType.BusinessType_EDU.getValue());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Binding has to follow inflation, because ButterKnife looks up the @OnClick target in the
        // returned view.
        View ret= super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, ret);

        return ret;
    }

    @Override
    public void initView(View view) {
        // Without this, onCreateOptionsMenu is never called and the discover menu does not appear.
        this.setHasOptionsMenu(true);
        // The record/capture tile is visible only when isDsjDevice is true; otherwise it is gone.
        WidgetUtil.setVisibleOrGone(view.findViewById(cn.com.dormetra.phonecall.R.id.layout_record_or_capture), MHAppRuntimeInfo.isDsjDevice());
        // Any one of these four flavors hides the group tile. For every other flavor the group
        // tile keeps the visibility set in the layout.
        boolean gone=MHAppRuntimeInfo.isGroupHiddenFlavor()||MHAppRuntimeInfo.isCarrierFlavor()||MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isCarrierEducationFlavor();
        if (gone) {
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_group).setVisibility(View.GONE);
        }
        // The live course tile is only ever made visible here; if this flavor check is false, the
        // layout's own visibility stays in effect.
        if (MHAppRuntimeInfo.isLiveCourseFlavor()) {
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_live_course).setVisibility(View.VISIBLE);
        }
        groupListView = (ScrollViewListView) view.findViewById(cn.com.dormetra.phonecall.R.id.lv_ptt_group);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once registered, every group change schedules a list refresh. The watcher is removed
        // only in onDestroy, not in a matching pause callback.
        MHCore.getInstance().getGroupService().addWatcher(groupFactoryWatcher);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        MHCore.getInstance().getGroupService().removeWatcher(groupFactoryWatcher);
    }

    /**
     * Must run after initView so groupListView is set; refreshRunnable dereferences the adapter
     * built here.
     */
    void initAdapter() {

        // Passing the fragment as the IEventPttListener lets the adapter deliver setting taps to
        // onGroupSettingClick.
        adapter = new GroupAdapterForPtt(getActivity(), this);

        groupListView.setAdapter(adapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openGroupSession(view,position);
            }

        });

    }
    public void openGroupSession(View view,int position){

        // Rows whose item is not an MHIGroup are ignored, so tapping them does nothing.
        if(!(groupListView.getItemAtPosition(position) instanceof MHIGroup)){
            return;
        }

        MHIGroup group = null;

        group = (MHIGroup)groupListView.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), SessionActivity.class);

        // SessionActivity receives the group's session id, looked up through SessionUtil, under
        // the "id" extra.
        intent.putExtra("id", SessionUtil.getSession(group).getId());
        startActivity(intent);

    }

    /**
     * Every change event posts its own refresh. Several events within 500 ms therefore lead to
     * several refreshes, each run about 500 ms after its event.
     */
    MHWatch4GroupFactory.GroupFactoryWatcher groupFactoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public boolean onChanged(MHIGroupFactory factory, WatchEvent event) {
            MxLog.verbose("onChanged");
            // Posting to the main thread means the adapter is updated on the UI thread, whatever
            // thread delivered the change.
            ThreadUtil.postDelayed(500, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
            return true;
        }
    };
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.refresh();
        }
    };

    View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The group list, the scanner and the remote list all use request code 0. Any of them
            // that returns RESULT_OK has its data handled as a scan result in onActivityResult.
            startActivityForResult(new Intent(getActivity(), GroupListActivity.class), 0);
        }
    };

    View.OnClickListener qrScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
        }
    };

    View.OnClickListener liveCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent is built from the application context, not the fragment's activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is added. With no arguments, String.format returns the
            // string unchanged.
            Intent intent = new Intent(PhoneCallApplication.getInstance(), H5Activity.class);
            String url = String.format("http://edu.portal.example/bussniessh5/");
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    View.OnClickListener joinGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final EditText editText = new EditText(getActivity());
            // The LengthFilter stops input at 10 characters, and the OK handler then requires
            // exactly ten digits, so shorter input is the only length case left to reject.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            new MyAlertDialogBuilder(getActivity()).setTitle(getActivity().getString(cn.com.dormetra.phonecall.R.string.please_input_group)).setView(editText)
                    .setOnCancelListener(null).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WidgetUtil.hideSoftInput(getActivity(), editText);
                }
            })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, " 0123456789 " trims to "0123456789" and passes.
                            // "12345" or "12ab" shows the invalid-number toast and returns before
                            // any progress is shown.
                            String userName = editText.getText().toString().trim();
                            WidgetUtil.hideSoftInput(getActivity(), editText);
                            if(TextUtils.isEmpty(userName)){
                                WidgetUtil.showToast("无效的"+StringResourceUtil.getInstance().getString2(R.string.mx_group_name)+"号");
                                return;
                            }
                            if(!userName.matches("^\\d{10}$")){
                                WidgetUtil.showToast("无效的"+StringResourceUtil.getInstance().getString2(R.string.mx_group_name)+"号");
                                return;
                            }

                            // The same handler object is reused across dialogs and scan results.
                            // joinGroup clears its progress on every failure and on both success
                            // branches.
                            if(progressHandler==null){
                                progressHandler = new ProgressHandler(getActivity(), null);
                            }
                            progressHandler.showProgressMessage("正在申请加入"+StringResourceUtil.getInstance().getString2(R.string.mx_group_name));

                            joinGroup(getActivity(), progressHandler, userName);
                        }
                    }).show();
        }
    };
    View.OnClickListener remoteBoxClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), RemoteListActivity.class), 0);
        }
    };

    View.OnClickListener lessonCourseClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener recordClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FLAG_ACTIVITY_NEW_TASK starts the recorder in a separate task instead of stacking it
            // on the current one.
            Intent intent=new Intent(getActivity(), RecordAndCaptureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    @Override
    public void onActivityViewCreated(Activity activity, View view) {
        // The adapter is built here, so refreshRunnable and onGroupSettingClick have no adapter to
        // use until this callback has run. The tile listeners are attached only when the
        // discoverListTap preference is true. Otherwise those tiles get no listener from this
        // method.
        initAdapter();
        if(MHAppPreference.getInstance().discoverListTap.get()) {
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_group).setOnClickListener(groupClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_qr_scan).setOnClickListener(qrScanClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_join_group).setOnClickListener(joinGroupClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_live_course).setOnClickListener(liveCourseClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_remote_box).setOnClickListener(remoteBoxClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_record_or_capture).setOnClickListener(recordClickListener);
            view.findViewById(cn.com.dormetra.phonecall.R.id.layout_edu_lesson_course).setOnClickListener(lessonCourseClickListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only inflated here; this fragment handles none of its items itself.
        inflater.inflate(cn.com.dormetra.phonecall.R.menu.discover_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every selection is passed straight to the superclass, so this override adds no item
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so scan handling can join a group from any activity; the handler's progress is
     * cleared on every result.
     */
    public static void joinGroup(final Activity activity, final ProgressHandler handler, final String groupId) {
        // The success callback receives the joined group. The failure callback receives an error
        // code and, when the service provides it, the group involved.
        MHCore.getInstance().getGroupService().joinGroup(groupId, new MHOperationCallback<MHIGroup, MHIGroup>() {
            @Override
            public void onSuccess(MHIGroup group) {
                if(group!=null&&group!=null){
                    // The session id is looked up before the membership check, so the session is
                    // fetched even when no screen is opened.
                    int groupSesionId = SessionUtil.getSession(group).getId();
                    // The session screen opens only if the current user's contact is listed as a
                    // member. If not, the progress is cleared and nothing else happens.
                    if (group.hasMember(ContactUtil.getMyContact())) {
                        Intent intent = new Intent(activity, SessionActivity.class);
                        intent.putExtra("id", groupSesionId);
                        activity.startActivity(intent);
                        // The toast includes the group name only when the name is not empty;
                        // otherwise only the group type label is shown.
                        if(TextUtils.isEmpty(group.getName())){
                            WidgetUtil.showToast("加入" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,group) + "成功");
                        }else {
                            WidgetUtil.showToast("加入" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,group) + group.getName() + "成功");
                        }
                    }
                    handler.clearProgress();

                }else{
                    WidgetUtil.showToast("服务异常请稍后再试");
                    handler.clearProgress();
                }
            }

            @Override
            public void onFailure(int errorCode, MHIGroup mhiGroup) {
                // Error code 409 is handled as returning to an existing group. When a group is
                // supplied, its session opens and the group service is told of the rejoin, using
                // the same text as the toast.
                if (errorCode == 409) {
                    if(mhiGroup!=null){
                        int groupSesionId = SessionUtil.getSession(mhiGroup).getId();
                        Intent intent = new Intent(activity, SessionActivity.class);
                        intent.putExtra("id", groupSesionId);
                        activity.startActivity(intent);
                        WidgetUtil.showToast("返回"+StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,mhiGroup)+"成功");
                        MHCore.getInstance().getGroupService().notifyRejoined(mhiGroup,"返回" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,mhiGroup)+ "成功");
                    }else{
                        WidgetUtil.showToast("服务异常请稍后再试");
                    }
                } else {
                    // Every other error code shows the invalid-number toast, with the label built
                    // from the group that was returned, which may be null.
                    WidgetUtil.showToast("无效的"+StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,mhiGroup)+"号");
                }

                handler.clearProgress();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with request code 0 are treated as scans. The superclass still
        // receives every result afterwards.
        if (resultCode == Activity.RESULT_OK){
            if(requestCode==0){
                if(progressHandler==null){
                    progressHandler = new ProgressHandler(getActivity(), null);
                }
                handleScanResult(getActivity(), progressHandler, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reads the scanner's "text" extra. The branches below are tested in order, and the first one
     * that matches decides how the text is handled.
     */
    public static void handleScanResult(Activity activity, ProgressHandler handler, Intent data) {
        String text = data.getStringExtra("text");
        MxLog.warn2("QR Code = %s", text);
        // Both patterns put Constants.serverUrl in front of an id query. Group 1 captures letters,
        // digits and underscores, and may capture an empty string.
        String pattern = Constants.serverUrl + "\\?id=([0-9a-zA-Z_]*)";
        String appPattern = Constants.serverUrl + "/app\\?id=([0-9a-zA-Z_]*)";


        // The id is whatever comes after the first "mxqr" marker, so "abcmxqrXYZ" gives "XYZ". For
        // "abcmxqr", split drops the trailing empty string, so index 1 throws; the catch then
        // shows the failure toast.
        if (!TextUtils.isEmpty(text) && text.contains("mxqr")) {
            try{
                String dim = text.split("mxqr")[1];
                handleScanId(activity, handler, dim);
            }catch (Exception e) {
                e.printStackTrace();
                WidgetUtil.showToast("处理二维码失败");
            }

        } else if (text.matches("http://app\\.qrvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)")) {
            handleScanId(activity, handler, text.replaceFirst("http://app\\.qrvendor\\.(cn|com)\\.example\\?id=([0-9a-zA-Z_]*)", "$2"));
        } else if(text.matches("http://www\\.qrvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)")) {
            handleScanId(activity, handler, text.replaceFirst("http://www\\.qrvendor\\.(cn|com)\\.example/app\\?id=([0-9a-zA-Z_]*)", "$2"));
        } else if (text.matches(pattern)) {
            handleScanId(activity, handler, text.replaceFirst(pattern, "$1"));
        } else if (text.matches(appPattern)) {
            handleScanId(activity, handler, text.replaceFirst(appPattern, "$1"));
        } else if (text.matches("https?://.*") || text.matches("[a-zA-Z-]+\\.[a-zA-Z-\\./]+.*")) {
            try {
                Uri uri = Uri.parse(text);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                MxLog.warn(null, e, "handle scaned text failed");
                try {
                    handleScanJson(handler, new JSONObject(text));
                } catch (JSONException jsonException) {
                    MxLog.error(null, jsonException, "qrscan error.");
                }
            }
        } else {
            // Any remaining text is parsed as JSON. Text that is not JSON is only logged, and the
            // user gets no toast.
            try {
                handleScanJson(handler, new JSONObject(text));
            } catch (JSONException e) {
                MxLog.error(null, e, "qrscan error.");
            }
        }

    }

    /**
     * Acts only on a PC login payload: plat must be exactly "PC", qrkey must be present, and
     * action must equal "login" ignoring case. client_id and path are stored once the login
     * request has been sent, before its result is known.
     */
    private static void handleScanJson(ProgressHandler handler, JSONObject json) {
        String plat = JsonUtil.getString(json, "plat");
        String qrkey = JsonUtil.getString(json, "qrkey");
        String action = JsonUtil.getString(json, "action");
        String type = JsonUtil.getString(json, "type");
        String client_id = JsonUtil.getString(json, "client_id");
        String path = JsonUtil.getString(json, "path");
        if (plat != null && plat.equals("PC") && qrkey != null && action != null && action.equalsIgnoreCase("login")) {
            handlePcLogin(handler, qrkey);
            SharePreferenceUtil.putString("client_id", client_id);
            SharePreferenceUtil.putString("path", path);
        }

    }

    private static void handleScanId(Activity activity, ProgressHandler handler, String id) {
        // Only the put call can throw JSONException here. The decode outcome is reported through
        // the callback instead.
        try {
            JSONObject request = new JSONObject();
            request.put("id", id);
            MHBossService.getInstance().decodeDimension(id, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    // Both outcomes go to handleScanJsonObject. On failure a null object is
                    // passed, which makes it send the retry message.
                    handleScanJsonObject(activity, handler, jsonObject);
                }

                @Override
                public void onFailure(int i, @Nullable JsonObject jsonObject) {
                    handleScanJsonObject(activity, handler,(JsonObject) null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null object sends message code 10004 with a retry text. A payload without "plat" is
     * dropped silently and the progress is left as it is.
     */
    private static void handleScanJsonObject(Activity activity, ProgressHandler handler, JsonObject obj) {
        if(obj==null){
            handler.sendObject(10004,"处理二维码失败，请重试");
            return;
        }
        if (!obj.has("plat")) {
            return;
        }
        String plat = GsonUtil.getString(obj, "plat");

        // Dispatches on plat: "boxcall", "PC" and "mobile" each have a branch, and any other value
        // is ignored.
        if (plat.equals("boxcall")) {
            handleBoxBind(activity, handler, obj);
        } else if (plat.equals("PC")) {
            String qrkey = GsonUtil.getString(obj, "qrkey");
            String action = GsonUtil.getString(obj, "action");
            if (qrkey != null && plat != null && action != null && action.equalsIgnoreCase("login")) {
                handlePcLogin(handler, qrkey);
            }
        } else if (plat.equals("mobile")) {
            String type = GsonUtil.getString(obj, "type");
            String id;
            String id1;
            long contactId;
            // "contact" opens the contact detail screen only when "id" is 0 or more (it defaults
            // to -1 when missing). "join" passes the "shareid" value as the group id to joinGroup.
            switch (type) {
                case "contact":
                    boolean expired = GsonUtil.getBoolean(obj, "", false);
                    if (expired) {
                        WidgetUtil.showToast("二维码已过期");
                        return;
                    }

                    contactId = GsonUtil.getLong(obj, "id", -1);
                    if (contactId >= 0) {
                        Intent contactIntent = new Intent(activity, ContactDetailActivity.class);
                        contactIntent.putExtra("contact_id", contactId);
                        activity.startActivity(contactIntent);
                    }

                    break;
                case "join":
                    id1 = GsonUtil.getString(obj, "shareid");
                    id = GsonUtil.getString(obj, "id");
                    // The progress shown here is cleared by joinGroup on each failure and on both
                    // success branches.
                    handler.showProgressMessage("正在申请入" + StringResourceUtil.getInstance().getString2(R.string.mx_group_name));
                    joinGroup(activity, handler, id1);
                    break;

            }
        }
    }

    private static void handlePcLogin(ProgressHandler handler, final String qrkey) {
        // The progress message stays up while the login is confirmed. On success,
        // PCLoginActivity.waitPCLoginReq takes over the same handler and the qrkey is stored. On
        // failure, the progress is cleared with the failure resource.
        handler.showProgressResource(cn.com.dormetra.phonecall.R.string.discover_qr_scan_handling_pc_login);
        MHCore.getInstance().getLoginService().confirmQrLogin(qrkey, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                PCLoginActivity.waitPCLoginReq(handler);
                SharePreferenceUtil.setPcLoginKey(qrkey);
            }

            @Override
            public void onFailure(int errorCode) {
                handler.clearProgressResource(cn.com.dormetra.phonecall.R.string.discover_qr_scan_handle_failed);
            }
        });
    }

    /**
     * A "bind_modify_name" payload carries the box id and name directly. Any other type looks the
     * box up by its "sn" value through contact search.
     */
    private static void handleBoxBind(final Activity activity, final ProgressHandler handler, JsonObject obj) {
        String type = GsonUtil.getString(obj, "type");
        if ("bind_modify_name".equals(type)) {
            String boxId = GsonUtil.getString(obj, "boxid");
            String boxname = GsonUtil.getString(obj, "boxname");
            String uuid = GsonUtil.getString(obj, "uuid");
            // When the scan came from RemoteListActivity, the box is added to RemoteManager and
            // its remote screen opens, with boxid parsed as a long. From any other activity, the
            // rename screen opens with boxid, boxname and uuid.
            if(activity instanceof RemoteListActivity){
                RemoteBeen remoteBeen=new RemoteBeen(boxId);
                remoteBeen.setName(boxname);
                RemoteManager.getInstance().addRemote(remoteBeen);
                Intent intent=new Intent(PhoneCallApplication.getInstance(), MxRemoteActivity.class);
                intent.putExtra("contact_id",Long.valueOf(boxId));
                intent.putExtra("scaned_box",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(intent);
            }
            else {
                Intent intent = new Intent(activity, BoxReNameActivity.class);
                intent.putExtra("boxid", boxId);
                intent.putExtra("boxname", boxname);
                intent.putExtra("uuid", uuid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(intent);
            }


        } else {
            String sn = GsonUtil.getString(obj, "sn");
            String version = GsonUtil.getString(obj, "ver");
            handler.showProgress();
            // The search must return exactly one contact. A null array, zero matches or several
            // matches all go to onFailure with 404, which clears the progress and shows the
            // add-box-failed message.
            MHCore.getInstance().getContactService().searchContacts(sn, null, false, new MHOperationCallback<MHIContact[], Types.Ignored>() {
                @Override
                public void onSuccess(@Nullable MHIContact[] mhiContacts) {
                    try {
                        if (mhiContacts == null || mhiContacts.length != 1) {
                            onFailure(404, null);
                            return;
                        }

                        // The progress is cleared before the screen is launched. An exception
                        // after this point sends message code 10004 with the add-box-failed string
                        // resource id.
                        handler.clearProgress();
                        MHIContact contact = mhiContacts[0];
                        long contactId = contact.getId();
                        if (activity instanceof RemoteListActivity) {
                            RemoteBeen remoteBeen = new RemoteBeen(String.valueOf(contactId));
                            remoteBeen.setName(contact.getName());
                            RemoteManager.getInstance().addRemote(remoteBeen);
                            Intent intent = new Intent(PhoneCallApplication.getInstance(), MxRemoteActivity.class);
                            intent.putExtra("contact_id", contactId);
                            intent.putExtra("scaned_box", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PhoneCallApplication.getInstance().startActivity(intent);
                        } else {
                            Intent intent = new Intent(PhoneCallApplication.getInstance(), ContactDetailActivity.class);
                            intent.putExtra("contact_id", contactId);
                            intent.putExtra("scaned_box", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PhoneCallApplication.getInstance().startActivity(intent);
                        }
                    } catch (Exception e) {
                        MxLog.error(null, e, "");
                        handler.sendObject(10004, Integer.valueOf(cn.com.dormetra.phonecall.R.string.discover_add_box_failed));
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                    handler.clearProgressResource(cn.com.dormetra.phonecall.R.string.discover_add_box_failed);
                }
            });
        }
    }

    @Override
    public void onGroupSettingClick(final MHIGroup group) {
        // Returns early before the adapter is built or after the fragment is detached. Posting to
        // the main thread lets the dialog be shown even if the adapter calls this from another
        // thread.
        if (adapter == null || getActivity() == null) {
            return;
        }
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                new MyAlertDialogBuilder(getActivity()).setMessage("确认设置该会议为默认对讲会议")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (group != null){
                                    // Stores the chosen group's id as the default PTT group. The
                                    // refresh that follows lets the adapter show the new default;
                                    // a null group only triggers the refresh.
                                    AppPreference.getInstance().defaultPptGroup.set(group.getId());
                                }
                                adapter.refresh();
                            }
                        }).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return cn.com.dormetra.phonecall.R.layout.fragment_discover;
    }

}
