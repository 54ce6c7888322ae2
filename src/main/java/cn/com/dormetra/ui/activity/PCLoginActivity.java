/*
 * Handles the phone-side confirmation of a PC login and tracks whether the PC session is online. A
 * static push handler stores the login key and request URL from a login-request push, then opens
 * this activity. The accept, reject and kick buttons call the SDK login service with that key and
 * record the outcome in the shared logged-in flag in SharePreferenceUtil. CheckPcStatusTask sets
 * that flag after probing the PC over push, and broadcasts on the login-status action start or
 * stop a five-minute repeating probe. onScanedBox and onUnmatchedBox send box bind or unbind info
 * only while the flag is true. initListener must run before any of this works, because it
 * registers both push handlers and the broadcast receiver.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

public class PCLoginActivity extends BaseActivity {
    /**
     * Drives the periodic status probe and is null whenever no probe is scheduled; only
     * scheduleStatusCheck creates it and cancelStatusTimer clears it.
     */
    private static Timer statusTimer = null;
    /**
     * Registered on the application context by initListener, so it outlives any activity instance.
     * A login-status broadcast re-reads the stored flag and starts or stops the periodic probe to
     * match it. A matched-box broadcast whose mode is "unmatch" sends the unbind payload, and any
     * other mode is ignored.
     */
    private static BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "cn.com.homedoorbroadcast.pcLoginStatus":
                    boolean isLoggedIn = SharePreferenceUtil.isPcLoggedIn();
                    if(isLoggedIn){
                        scheduleStatusCheck();
                    }else{
                        cancelStatusTimer();
                    }
                    break;
                case "cn.com.homedoorbroadcast.matchedBox":
                    String mode=intent.getStringExtra("mode");
                    if(mode.equals("unmatch")) onUnmatchedBox();
                    break;
                default:
                    break;
            }
        }
    };
    
    Button acceptButton;
    Button rejectButton;
    Button kickButton;
    /**
     * True shows an existing session with only the kick button; false shows accept and reject for
     * a new request.
     */
    boolean kickMode = false;

    @Override
    public void initLayout() {
        MxLog.verbose("initLayout()");
        // Defaults to false, so a launch from loginPushHandler, which adds no extra, shows accept
        // and reject.
        kickMode = getIntent().getBooleanExtra("kick", false);

        acceptButton = (Button)this.findViewById(R.id.btn_accept);
        rejectButton = (Button)this.findViewById(R.id.btn_reject);
        kickButton = (Button)this.findViewById(R.id.btn_kick);
        //定制版应用，改一些文字
        if (MHAppRuntimeInfo.isOemFlavor()){
            String buttonText = getResources().getString(R.string.pc_logout_text);
            kickButton.setText(buttonText);

            String confirmText = getResources().getString(R.string.pc_login_confirm_text);
            TextView confirmTextTV = (TextView) findViewById(R.id.pc_login_confirm_text_tv);
            confirmTextTV.setText(confirmText);
        }

        // INVISIBLE rather than GONE keeps the hidden buttons' space, so the visible ones stay in
        // the same place in both modes.
        acceptButton.setVisibility(kickMode ? View.INVISIBLE : View.VISIBLE);
        rejectButton.setVisibility(kickMode ? View.INVISIBLE : View.VISIBLE);
        kickButton.setVisibility(kickMode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setListener(final Activity activity) {
        // The finish handler registered below is bound to this instance and is removed again in
        // onDestroy.
        acceptButton.setOnClickListener(acceptListener);
        rejectButton.setOnClickListener(rejectListener);
        kickButton.setOnClickListener(kickListener);

        //接收到PC端登录请求，使当前actvity完成
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ.name, loginReqFinishHandler);
    }

    @Override
    protected void onDestroy(){
        // Removing the handler stops the dispatcher from holding this destroyed activity and
        // calling finish on it when later login requests arrive.
        MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ.name, loginReqFinishHandler);
        super.onDestroy();
    }

    /**
     * Shared by two message types. A login request saves the loginkey and ext_paras.req_url and
     * opens a fresh confirmation screen. It also ends any pending waitPCLoginReq timeout and its
     * progress. A logout-status request only clears the logged-in flag.
     */
    private static MHIPushMessageHandler loginPushHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessageReceived(String type, JsonObject jsonObject, String topic) {
            if(type.equals(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ.name)){
                // The payload is expected to carry an ext_paras object; the login key itself is
                // read from the top level.
                JsonObject ext_paras=jsonObject.get("ext_paras").getAsJsonObject();
                String loginKey= GsonUtil.getString(jsonObject,"loginkey","");
                SharePreferenceUtil.setPcLoginKey(loginKey);
                GsonUtil.getString(jsonObject,"userid","");
                String reqUrl=GsonUtil.getString(ext_paras,"req_url","");
                SharePreferenceUtil.setPcLoginPath(reqUrl);
                MxLog.debug("拿到Push通知loginkey",";;;;授权PC登录url"+reqUrl+"SharePreferenceUtil.getPCLoginPath"+ SharePreferenceUtil.getPcLoginPath(""));

                Intent intent = new Intent(PhoneCallApplication.getInstance(), PCLoginActivity.class);
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(intent);

                // Clearing these here means a request that arrives inside the five-second window
                // of waitPCLoginReq stops the failure message from being shown.
                if (waitTimer != null) {
                    waitTimer.cancel();
                    waitTimer = null;
                }
                if (waitProgressHandler != null) {
                    waitProgressHandler.clearProgress();
                    waitProgressHandler = null;
                }

            }else if(type.equals(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGOUT_STATUS_REQ.name)){
                SharePreferenceUtil.setPcLoggedIn(false);
            }
        }
    };

    /**
     * Reads the stored login key; if there is none, it shows a failure and closes. Otherwise it
     * asks the login service to accept. On success it marks the PC logged in and closes. On
     * failure the flag is set false and the screen stays open, so the user can retry or reject.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String authPath=SharePreferenceUtil.getPcLoginKey(null);

            //发送PC登录request，使PC端完成登录步骤
            if(authPath==null){
                WidgetUtil.showToastRes(R.string.pclogin_login_failed);
                finish();
                return;
            }
            progressHandler.showProgressResource(R.string.pclogin_logging);
            // Drops the box payload from an earlier scan, so onUnmatchedBox sends nothing until
            // onScanedBox stores a new one.
            pcLoginParams = null;
            MHCore.getInstance().getLoginService().acceptPCLogin(authPath, new MHOperationCallback.SimpleCallback(){
                @Override
                public void onSuccess() {
                    progressHandler.clearProgressResource(R.string.pclogin_login_success);
                    SharePreferenceUtil.setPcLoggedIn(true);
                    finish();
                }
                @Override
                public void onFailure(int errorCode) {
                    progressHandler.clearProgressResource(R.string.pclogin_login_failed);
                    SharePreferenceUtil.setPcLoggedIn(false);
                }
            });
        }
    };

    /**
     * Every outcome (no key, success or failure) clears the logged-in flag and closes the screen;
     * a failed reject shows no message.
     */
    View.OnClickListener rejectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String authPath=SharePreferenceUtil.getPcLoginKey(null);
            if(authPath==null){
                WidgetUtil.showToastRes(R.string.pclogin_login_failed);
                SharePreferenceUtil.setPcLoggedIn(false);
                finish();
                return;
            }
            progressHandler.showProgressResource(R.string.pclogin_logging);
            MHCore.getInstance().getLoginService().rejectPCLogin(authPath, new MHOperationCallback.SimpleCallback()
            {
                @Override
                public void onSuccess() {
                    progressHandler.clearProgress();
                    SharePreferenceUtil.setPcLoggedIn(false);
                    finish();
                }
                @Override
                public void onFailure(int errorCode) {
                    progressHandler.clearProgress();
                    SharePreferenceUtil.setPcLoggedIn(false);
                    finish();
                }
            });
        }
    };

    /**
     * A new login-request push closes this screen, while loginPushHandler opens a new one for the
     * new key. The assertion relies on setListener registering this handler only for that message
     * type.
     */
    private MHIPushMessageHandler loginReqFinishHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessageReceived(String type, JsonObject jsonObject, String topic) {
            Assert.assertTrue(type.equals(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ.name));
            PCLoginActivity.this.finish();
        }
    };

    /**
     * If the flag says the PC is offline, it closes without calling the service. A successful kick
     * clears the flag and closes. A failed kick keeps the screen open with a failure message and
     * leaves the flag unchanged.
     */
    View.OnClickListener kickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isOnline = SharePreferenceUtil.isPcLoggedIn();
            if (!isOnline) {
                finish();
                return;
            }
            progressHandler.showProgressResource(R.string.pclogin_kicking);
            MHCore.getInstance().getLoginService().kickPCLogin(new MHOperationCallback.SimpleCallback(){
                @Override
                public void onSuccess() {
                    progressHandler.clearProgressResource(R.string.pclogin_kick_success);
                    SharePreferenceUtil.setPcLoggedIn(false);
                    finish();
                }

                @Override
                public void onFailure(int errorCode) {
                    progressHandler.clearProgressResource(R.string.pclogin_kick_failed);
                }
            });
        }
    };

    /**
     * Probes the PC by sending a status request to the user's own contact id and polling for a
     * reply. The result is written to the logged-in flag: true if a reply came, false on timeout
     * or cancel.
     */
    static class CheckPcStatusTask extends AsyncTask<Integer, Void, Boolean> {
        private boolean checking = false;
        private boolean pcOnline = false;

        @Override
        protected Boolean doInBackground(Integer... params) {
            final MHIContact me = ContactUtil.getMyContact();

            // Returns null without touching the flag when the own contact is unknown. The checking
            // guard applies to this instance only, and every call site creates a new task.
            if (checking || me == null) return null;
            checking = true;
            pcOnline = false;
            // The reply handler is registered before the request is sent, so a fast reply is not
            // missed.
            MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, statusHandler);
            MHCore.getInstance().getPushService().sendMessage(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_REQ, me.getId(), (JsonObject) null);

            // Polls every 100 ms. For example, a reply at 2.3 s ends the loop after about 2.3 to
            // 2.4 s with true, and no reply ends it at 15,000 ms with false.
            final long TIMEOUT = 15 * 1000;
            long t0 = System.currentTimeMillis();
            while (pcOnline == false &&
                    !this.isCancelled() &&
                    System.currentTimeMillis() - t0 < TIMEOUT) {
                ThreadUtil.sleepMillis(100L);
            }
            checking =false;
            // The handler is removed before the flag is written, so late replies no longer change
            // pcOnline for this task.
            MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, statusHandler);
            SharePreferenceUtil.setPcLoggedIn(pcOnline);
            return pcOnline;
        }

        private MHIPushMessageHandler statusHandler = new MHIPushMessageHandler() {
            @Override
            public void onMessageReceived(String type, JsonObject jsonObject, String topic) {
                if (type.equals(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name)) {
                    pcOnline = true;
                }
            }
        };
    }

    /**
     * Sets the flag to false before the first probe, so the PC counts as offline until a status
     * reply arrives. The probe runs on the thread pool rather than the serial executor.
     */
    public static void initListener(){
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ.name, loginPushHandler);
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGOUT_STATUS_REQ.name, loginPushHandler);

        //默认设置pc登录的状态为false
        SharePreferenceUtil.setPcLoggedIn(false);
        new CheckPcStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");
        filter.addAction("cn.com.homedoorbroadcast.matchedBox");
        PhoneCallApplication.getInstance().registerReceiver(statusReceiver, filter);
    }

    /**
     * Holds the bind payload of the last scanned box. It is null until a valid scan and is reset
     * to null when a login is accepted.
     */
    private static JSONObject pcLoginParams = null;
    /**
     * Needs sn, plat (default "boxcall"), ap.ssid and ap.key; if any is missing it returns and
     * keeps the old payload. For example, {"sn":"A1","ap":{"ssid":"x","key":"y"}} yields plat
     * "boxcall" and bind true. The payload is sent only while the PC is logged in, but it is
     * stored either way for a later unbind.
     */
    public static void onScanedBox(JSONObject json, String userId, String serverHost) {
        JSONObject apInfo = JsonUtil.getJSONObject(json, "ap");
        String boxSN = JsonUtil.getString(json, "sn");
        String boxPlat = JsonUtil.getString(json, "plat", "boxcall");
        if (boxSN == null || boxPlat == null) return;

        String apSSID = JsonUtil.getString(apInfo, "ssid");
        String apKey = JsonUtil.getString(apInfo , "key");
        if (apSSID == null || apKey == null) return;

        pcLoginParams = new JSONObject();
        try {
            pcLoginParams.put("apkey", apKey);
            pcLoginParams.put("apssid", apSSID);
            pcLoginParams.put("name", serverHost);
            pcLoginParams.put("plat", boxPlat);
            pcLoginParams.put("sn", boxSN);
            pcLoginParams.put("userid", userId);
            pcLoginParams.put("bind",true);
        } catch (JSONException e) { e.printStackTrace(); }

        boolean isLoggedIn = SharePreferenceUtil.isPcLoggedIn();
        if (isLoggedIn) {
            MHCore.getInstance().getLoginService().sendBoxBindInfo(pcLoginParams.toString(), null);
        }
    }

    //解绑
    public static void onUnmatchedBox(){
        // Reuses the stored payload with bind flipped to false. It sends only when a payload
        // exists and the PC is logged in, and the stored copy keeps bind false afterwards.
        if (pcLoginParams != null) {
            boolean isLoggedIn = SharePreferenceUtil.isPcLoggedIn();
            if (isLoggedIn) {
                try {
                    pcLoginParams.put("bind", false);
                    MHCore.getInstance().getLoginService().sendBoxBindInfo(pcLoginParams.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The null check makes repeated calls harmless when no timer is scheduled.
     */
    private static void cancelStatusTimer(){
        if(statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * Cancelling first keeps at most one periodic timer. The first probe runs after 300,000 ms and
     * then every 300,000 ms, each tick starting a new CheckPcStatusTask.
     */
    private static void scheduleStatusCheck() {
        cancelStatusTimer();
        statusTimer = new Timer("sTimer_scheduleCheckPC");
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new CheckPcStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    /**
     * Shared with loginPushHandler, which cancels and clears both when a login request arrives.
     */
    static Timer waitTimer = null;
    static ProgressHandler waitProgressHandler = null;
    /**
     * If no login-request push arrives within 5,000 ms, the caller's progress is cleared with the
     * scan-failed message. A new call cancels the previous timeout first.
     */
    public static void waitPCLoginReq(final ProgressHandler handler) {
        waitProgressHandler = handler;

        if (waitTimer != null) waitTimer.cancel();
        waitTimer = new Timer("sWaitPCLoginReqTimer");
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.clearProgressResource(R.string.discover_qr_scan_handle_failed);
                waitTimer.cancel(); waitTimer = null;
            }
        }, 1000 * 5);
    }

    @Override
    public int getResID() {
        return R.layout.activity_pc_login;
    }


}
