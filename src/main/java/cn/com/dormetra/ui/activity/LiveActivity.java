/*
 * Shows a conference's live stream in a full-screen, landscape web page and moves the viewer into
 * the interactive conference when that becomes possible. onCreate reads the URL, conference id and
 * session id from the intent, loads the page, and registers two conference watchers, an EventBus
 * subscriber and a keep-alive timer; onDestroy removes all of them. The join button and the invite
 * event share one ten-second throttle through lastJoinAttemptTime. When either watcher sees the
 * matching conference start, SessionActivity opens and this page finishes. File chooser requests
 * from the page are routed through one request code back to whichever web callback is pending.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.DefaultHandler;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.PushHandler;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.RequestGetMyInfo;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.TimeClock;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveActivity extends Activity {
    private String liveUrl = "";
    /**
     * Conference id from the intent; every watcher and event check compares against it, and the
     * keep-alive and live-status requests send it.
     */
    private String confId;
    /**
     * Defaults to -1 when the extra is missing, which joinConference treats as an ended
     * conference.
     */
    private int sessionId;
    /**
     * Pending single-URI callback from the older openFileChooser overloads; it is set to null once
     * answered so it is not reused.
     */
    private ValueCallback<Uri> uriCallback;

    @BindView(R.id.webView_live)
    BridgeWebView webView_live;
    @BindView(R.id.joinSipConfBtn)
    Button joinSipConfBtn;

    /**
     * Each tick sends a keep-alive for confId on the main thread; the timer lives between onCreate
     * and onDestroy.
     */
    TimeClock.TimerWorker keepAliveTimer = new TimeClock.TimerWorker("live_keep_alive", TimeClock.ThreadMode.MAIN_THREAD, 0, 60) {
        @Override
        public void onTick() {
            MHCore.getInstance().getConferenceService().requestLiveKeepAlive(confId, null);
        }
    };

    /**
     * Added in onCreate and removed in onDestroy; the session id is passed on as the "id" extra.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event){
            // Only the connection of the conference this page is showing opens the session
            // screen and finishes this page.
            if(StringUtil.isEqual(confId, conf.getId())){
                Intent intent = new Intent(LiveActivity.this, SessionActivity.class);
                intent.putExtra("id",sessionId);
                LiveActivity.this.startActivity(intent);
                LiveActivity.this.finish();
            }
        }
    };

    /**
     * Pending multi-URI callback from onShowFileChooser; onActivityResult answers it before
     * uriCallback.
     */
    private ValueCallback<Uri[]> uriArrayCallback;


    /**
     * A matching start opens SessionActivity in a new task with isInConf set, and a matching end
     * shows a toast and finishes.
     */
    IMHConferenceService.Watcher groupConferenceWatcher = new IMHConferenceService.SimpleWatcher(){
        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
            MxLog.info("onGroupConferenceStart", LiveActivity.this.confId, confId, groupId);
            // The parameter confId shadows the field, so the field is reached through
            // LiveActivity.this.
            if(StringUtil.isEqual(LiveActivity.this.confId, confId)){
                Intent intent = new Intent(LiveActivity.this, SessionActivity.class);
                intent.putExtra("id",sessionId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isInConf", true);
                LiveActivity.this.startActivity(intent);
                LiveActivity.this.finish();
            }
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String confId) {
            if(StringUtil.isEqual(LiveActivity.this.confId, confId)){
                WidgetUtil.showToast("当前直播会议已结束");
                LiveActivity.this.finish();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxLog.debug();
        // Title and fullscreen must be set before setContentView; any failure is only printed so
        // the page still opens.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.live_web_activity);
        ButterKnife.bind(this);
        // Registration happens before the empty-URL return below, so onDestroy's unregister calls
        // always have a matching registration.
        EventBus.getDefault().register(this);
        MHCore.getInstance().getConferenceService().registerWatcher(groupConferenceWatcher);
        MHCore.getInstance().getConferenceService().addConfWatcher(confWatcher);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        liveUrl = getIntent().getStringExtra("liveUrl");
        confId = getIntent().getStringExtra("confId");
        sessionId = getIntent().getIntExtra("sessionId",-1);

        // With no URL the page stays open but blank: no button listener, no timer and no live
        // status update.
        if (StringUtil.isEmpty(liveUrl)) {
            WidgetUtil.showToast("返回直播链接异常，请重新再试");
            return;
        }
        joinSipConfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinConference();
            }
        });

        initWebView();
        // Removing the worker first means register always starts from an unregistered worker.
        TimeClock.getInstance().unregister(keepAliveTimer);
        TimeClock.getInstance().register(keepAliveTimer);
        updateLiveStatus(true);

        // Cleared back to null in onDestroy.
        MHPushconnectionManager.getInstance().setConfId(confId);
    }

    private void updateLiveStatus(boolean live) {
        updateLiveStatusWithRetry(3, live);
    }

    /**
     * Fetches this user's member info, converts it to JSON to read "mid", then sets the live flag.
     * Only failures retry: starting from 3, requests go out with 3, 2, 1, 0 and -1, and the
     * failure at -1 stops, so up to five requests are made.
     */
    private void updateLiveStatusWithRetry(int retry, boolean live) {
        MHCore.getInstance().getConferenceService().requestMySelfInfo(confId, 2, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestGetMyInfo.SuccessRsp successRsp) {
                if(successRsp != null) {
                    JsonObject obj = MHConstants.gson.toJsonTree(successRsp).getAsJsonObject();
                    int mid = GsonUtil.getInt(obj, "mid", -1);
                    // A missing "mid" reads as -1; then no update is sent and no retry happens.
                    if(mid != -1) {
                        MHCore.getInstance().getConferenceService().updateMyselfLiveStatus(confId, mid, live, null);
                    }
                }
            }

            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if(retry < 0) {
                    return;
                }
                updateLiveStatusWithRetry(retry-1, live);
            }
        });
    }

    /**
     * Shared by the button and the invite event; 0 means no attempt yet, and elapsedRealtime gives
     * monotonic milliseconds.
     */
    private long lastJoinAttemptTime;
    private void joinConference() {
        // Zero or the default -1 means there is no session to join.
        if(sessionId > 0){
            // Example: a previous attempt at 120000 ms and a press at 125000 gives 5000 < 10000,
            // so it is refused; at 130000 the difference is 10000 and the join proceeds.
            if(lastJoinAttemptTime != 0 && (SystemClock.elapsedRealtime() - lastJoinAttemptTime) < 10000) {
                WidgetUtil.showToast("已尝试互动会议，请等待");
                return;
            }
            // The time is recorded before the session lookup, so a missing session or group still
            // starts the throttle.
            lastJoinAttemptTime = SystemClock.elapsedRealtime();
            WidgetUtil.showToast("正在尝试互动会议");
            final MHISession session = MHCore.getInstance().getSessionService().getSession(sessionId);
            if(session != null && session.getGroup() != null){
                MHAppRuntimeInfo.setFeatureEnabled(false);
                CallUtil.createGroupAsync(session.getGroup(),true,new ProgressHandler(LiveActivity.this, null), true, IMHConference.ConfMode.NORMAL,true);
            }
        }else{
            WidgetUtil.showToast("当前会议已结束");
        }
    }

    private void initWebView() {
        webView_live.setDefaultHandler(new DefaultHandler());
        // Lets the stream start playing without a tap.
        webView_live.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView_live.loadUrl(liveUrl);

        webView_live.setWebChromeClient(new WebChromeClient(){

            // All four chooser entry points store their callback and open the same image picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uriCallback = uploadMsg;
                System.err.println("in open file chooser2.1");
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uriCallback = uploadMsg;
                System.err.println("in open file chooser3.1");
                launchFileChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uriCallback = uploadMsg;
                System.err.println("in open file chooser4.1");
                launchFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uriArrayCallback = filePathCallback;
                System.err.println("in open file chooser5.1");
                launchFileChooser();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is asynchronous and reads confId, so it can finish after the activity is
        // gone.
        updateLiveStatus(false);
        EventBus.getDefault().unregister(this);
        TimeClock.getInstance().unregister(keepAliveTimer);
        MHCore.getInstance().getConferenceService().unregisterWatcher(groupConferenceWatcher);
        MHCore.getInstance().getConferenceService().removeWatcher(confWatcher);
        MHPushconnectionManager.getInstance().setConfId(null);
    }

    /**
     * Request code 10000 is what onActivityResult and handleFileChooserResult check for; only
     * images are offered.
     */
    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10000)
        {
            return;
        }
        // No pending web callback means the result has no one to go to.
        if (uriCallback == null && uriArrayCallback == null) {
            return;
        }
        // Null on cancel or empty data; the callback is still answered so the page's chooser
        // request completes.
        Uri result = (data == null || resultCode != RESULT_OK) ? null
                : data.getData();
        // If both callbacks are pending, only the array one is answered and uriCallback is kept.
        if (uriArrayCallback != null) {
            handleFileChooserResult(requestCode, resultCode, data);
        } else if (uriCallback != null) {
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data){
        if (requestCode != 10000 || uriArrayCallback==null) {
            return;
        }
        Uri[] results = null;
        // -1 is RESULT_OK; any other code leaves results null.
        if (resultCode == -1 && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results=new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if(dataString != null)results=new Uri[]{  (Uri.parse(dataString)) };
        }
        uriArrayCallback.onReceiveValue(results);
        uriArrayCallback=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web page's history.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView_live != null && webView_live.canGoBack())
            {
                webView_live.goBack();
                return true;
            }
        }

        // Reached only when there is no web history. The exit dialog is shown and the key is
        // consumed, so the page waits for the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LiveActivity.this);
            builder.setMessage("是否退出当前直播界面")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LiveActivity.this.finish();
                        }
                    }).show();
            return true;
        }
        // Keys other than back keep default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PushHandler.LiveInvitedEvent event) {
        if(StringUtil.isEmpty(event.groupId)) {
            MxLog.info("groupid is null");
            return;
        }

        if(!StringUtil.isEqual(confId, event.invitedId)) {
            MxLog.info("conf is no equals,", confId, event.invitedId);
            return;
        }

        final MHIGroup group = MHCore.getInstance().getGroupService().getGroup(event.groupId);
        if(group == null) {
            MxLog.info("group is null, groupId=", event.groupId);
            return;
        }

        // Uses the same ten-second window as the join button but returns without a toast.
        if(lastJoinAttemptTime != 0 && (SystemClock.elapsedRealtime() - lastJoinAttemptTime) < 10000) {
            return;
        }
        lastJoinAttemptTime = SystemClock.elapsedRealtime();
        WidgetUtil.showToast("收到主席邀请，尝试进入互动会议");
        MHAppRuntimeInfo.setFeatureEnabled(false);
        CallUtil.createGroupAsync(group,true,new ProgressHandler(this, null), true, IMHConference.ConfMode.NORMAL,true);
    }
}
