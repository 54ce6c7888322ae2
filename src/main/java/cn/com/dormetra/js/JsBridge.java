/*
 * Connects a BridgeWebView page to native features. The constructor registers one named bridge
 * handler per action. Each handler parses the JSON the page sends and then replies with app data,
 * opens an H5Activity, JoinConfActivity or SessionActivity, closes the top H5Activity, or
 * refreshes the login token. Call and conference actions first look up a contact or group through
 * the SDK and open the session screen only after that lookup succeeds. A shared static timer posts
 * refresh events on EventBus until the page first asks for its app data, which sets the static
 * suppressRefresh flag.
 */
package cn.com.dormetra.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.JoinConfActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;
import cn.github.lzyzsd.jsbridge.BridgeHandler;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.CallBackFunction;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the ProgressHandler's extra handler, so message codes the progress handler processes are
 * passed back here through postHandle after the default handling.
 */
public class JsBridge implements ProgressHandler.IExtraHandler {

    /**
     * Static and shared by every instance; getAppData sends it as webViewUrl unless the runtime
     * config asks for the fixed URL. If it is never assigned, Gson writes the property as JSON
     * null.
     */
    public static String baseUrl;
    private BridgeWebView webView;
    private Context context;
    /**
     * closeH5Activity treats the top of this stack as the screen to close, so whoever pushes
     * activities must keep the most recent one on top.
     */
    public Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * Holds the contact of the latest startBusiness or callLawyer request. The refresh callbacks
     * read this field, not a local copy, when they open the session.
     */
    private MHIContact lawyerContact;
    // Set once the page has requested its app data; stops the periodic refresh events.
    private static boolean suppressRefresh;
    /**
     * Empty marker event; subscribers react to its type alone.
     */
    public static class EventRefreshCurrentView{}
    /**
     * One static worker shared by all instances. On each tick it posts a refresh event while
     * suppressRefresh is false, and it stays silent once the page has loaded its app data.
     */
    public static TimeClock.TimerWorker refreshTimer = new TimeClock.TimerWorker("checkDataWorker",TimeClock.ThreadMode.TICK_THREAD,3) {
        @Override
        public void onTick() {
            if (!suppressRefresh) {
                EventBus.getDefault().post(new EventRefreshCurrentView());
            }
        }
    };
    private ProgressHandler progressHandler;
    /**
     * Handlers are only registered when context is non-null. In that case context must be an
     * Activity, because it is cast for the ProgressHandler, and webView must be non-null. This
     * constructor leaves the shared timer as it is.
     */
    public JsBridge(Context context, BridgeWebView webView){
        this.context = context;
        this.webView = webView;
        if(context != null) {
            progressHandler = new ProgressHandler((Activity)context,null);
            registerHandlers();
        }
    }


    /**
     * Unregisters the shared timer first so that it is never registered twice. When refreshMySelf
     * is true, it clears suppressRefresh and registers the timer again, so refresh events resume
     * until the new page calls getAppData. When refreshMySelf is false, the timer is left stopped.
     */
    public JsBridge(Context context, BridgeWebView webView , boolean refreshMySelf){
        TimeClock.getInstance().unregister(refreshTimer);
        this.context = context;
        this.webView = webView;
        if(context != null) {
            progressHandler = new ProgressHandler((Activity)context,null);
            registerHandlers();
        }
        if (refreshMySelf){
            suppressRefresh = false;
            TimeClock.getInstance().register(refreshTimer);
        }

    }
    /**
     * The order of registration doesn't matter. Each call binds one handler name on the same
     * webView, so the names the page calls must match these strings exactly.
     */
    private void registerHandlers()
    {
        registerGetAppDataHandler();
        registerOpenWebViewHandler();
        registerCloseWebViewHandler();
        registerCallLawyerHandler();
        registerRefreshTokenHandler();
        registerStartBusinessHandler();
        registerStartPufaConfHandler();
        //startConfByGroupId
        registerStartConfHandler();
        registerJoinConfHandler();
    }

    @Override
    public void preHandle(Message msg) {

    }

    /**
     * Turns a progress message code into the text shown when the progress is cleared. For the
     * first code, a null msg.obj falls back to a default failure text, the exact string "UC" is
     * swapped for a different message, and any other string is shown unchanged. Codes not listed
     * here leave the progress alone.
     */
    @Override
    public void postHandle(Message msg) {
        MxLog.verbose(msg.what);
        switch (msg.what){
            case 20190105:{
                String message = (String)msg.obj;
                if (message==null){
                    message = "加入会议失败";
                }else if ("UC".equals(message)){
                    message = "无权限发起呼叫";
                }
                progressHandler.clearProgressWithMessage(message);
                break;
            }
            case 20190107:{
                progressHandler.clearProgressWithMessage("会议已经结束");
                break;
            }
        }
    }
    /**
     * Only unregisters the shared static timer, which also stops refresh events posted on behalf
     * of every other instance.
     */
    public void stopTimer(){
        TimeClock.getInstance().unregister(refreshTimer);
    }
    /**
     * Answers the page with a JSON string holding token, optional location, uid, webViewUrl and
     * appkey. It sets suppressRefresh first, so the timer stops posting refresh events once the
     * page has asked for its data.
     */
    private void registerGetAppDataHandler(){
        webView.registerHandler("getAppData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:getAppData");
                suppressRefresh = true;
                String[] authInfo = MHNetworkUtil.getAuthHeaders();
                String token = "";
                // The token is read from the second element of the auth header array. If the array
                // is null or empty, the page gets an empty token.
                if (authInfo!=null&&authInfo.length>0){
                    token = authInfo[1];
                }
                String uid = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token",token);
                // Location is only gathered when the runtime requires it. getLocationInfo may
                // start a location request and show a toast, and it does this before the reply is
                // sent.
                if(MHAppRuntimeInfo.isLocationRequired()) {
                    jsonObject.add("location", getLocationInfo());
                }
                jsonObject.addProperty("uid",uid);
                if(MHAppRuntimeInfo.useFixedWebViewUrl()) {
                    jsonObject.addProperty("webViewUrl", "http://edu-live.example/live/");
                } else {
                    jsonObject.addProperty("webViewUrl", baseUrl);
                }
                jsonObject.addProperty("appkey", MHConstants.getAppId());
                MxLog.error("JsBridge","AppData is ready for uid " + uid);
                function.onCallBack(jsonObject.toString());
            }
        });
    }

    private void registerOpenWebViewHandler(){
        // Expects JSON with "url" and an optional "withTitle" that defaults to false. Both values
        // are passed as extras to a new H5Activity. No reply is sent to the page, and unparsable
        // data is ignored.
        webView.registerHandler("openWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge",data);
                JsonObject jsonObject = GsonUtil.parseJsonObject(data);
                if (jsonObject!=null){
                    String url = GsonUtil.getString(jsonObject,"url");
                    boolean fullScreen = GsonUtil.getBoolean(jsonObject,"withTitle",false);
                    MxLog.error("JsBridge","openWebView" + url);
                    Context application = PhoneCallApplication.getInstance();
                    Intent intent = new Intent(application, H5Activity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("withTitle",fullScreen);
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }


            }
        });
    }

    private void registerCloseWebViewHandler(){
        webView.registerHandler("closeWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:closeWebView");
                closeH5Activity();
            }
        });
    }

    /**
     * The work is posted to the main thread because it finishes an Activity. It pops and finishes
     * the top entry only when that entry's class is exactly H5Activity, so subclasses, other
     * screens and an empty stack are left untouched.
     */
    public void closeH5Activity(){
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityStack.isEmpty() ? null : activityStack.peek();
                if (activity!=null&&activity.getClass().equals(H5Activity.class)) {
                    activityStack.pop();
                    activity.finish();
                }
            }
        });
    }

    /**
     * Empty data returns without a reply. Otherwise "type" and "title" are passed as extras to
     * JoinConfActivity, which is launched in a new task from the application context.
     */
    private void registerJoinConfHandler(){
        webView.registerHandler("joinConf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.info("registerJoinTeachConf",data);
                if (StringUtil.isEmpty(data)){
                    return;
                }
                JsonObject jsonObject = GsonUtil.parseJsonObject(data);
                if (jsonObject!=null) {
                    String type = GsonUtil.getString(jsonObject, "type");
                    String re = GsonUtil.getString(jsonObject, "title");
                    Context application = PhoneCallApplication.getInstance();
                    Intent intent = new Intent(application, JoinConfActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", re);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
            }
        });
    }

    private void registerCallLawyerHandler(){
        webView.registerHandler("callLawyer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:callLawyer",data);
                callLawyer(data);
            }
        });
    }


    private void registerRefreshTokenHandler(){
        webView.registerHandler("getRefreshToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:getRefreshToken");
                refreshToken();
            }
        });
    }

    /**
     * Skips the call while a refresh is already running, so repeated page requests do not stack.
     * On success the page is reloaded so that it can fetch the new token through getAppData. On
     * failure the result is only logged.
     */
    public void refreshToken(){
        if(!MHCore.getInstance().getLoginService().isRefreshingToken()) {
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback(){

                @Override
                public void onSuccess(@Nullable JsonObject resp) {
                    super.onSuccess(resp);
                    MxLog.debug("refresh success");
                    if(webView != null){
                        webView.reload();
                    }
                }

                @Override
                public void onFailure(int statusCode, @Nullable JsonObject resp) {
                    super.onFailure(statusCode, resp);
                    MxLog.debug("refresh fail",statusCode,resp);
                }
            });
        }
    }

    private void registerStartBusinessHandler(){
        webView.registerHandler("startBusiness", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:startBusiness");
                startBusiness(data);
            }
        });
    }

    /**
     * Expects JSON with "contactId" and "businessType". The contact is refreshed from the server
     * first, and only on success is its session opened in SessionActivity with businessType as an
     * extra. Empty, unparsable or contact-less input is only logged.
     */
    public void startBusiness(String json){
        MxLog.debug("startBusiness",json);
        if(TextUtils.isEmpty(json)){
            MxLog.debug("web json is null");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseJsonObject(json);
        if(jsonObject == null){
            MxLog.debug("jsonObject is null");
            return;
        }
        String lawyerId = GsonUtil.getString(jsonObject,"contactId");
        final String businessType = GsonUtil.getString(jsonObject,"businessType");
        if(TextUtils.isEmpty(lawyerId) == false){
            lawyerContact = ContactUtil.getContactByIdString(lawyerId);
            MHCore.getInstance().getContactService().refreshContact(lawyerContact,new MHOperationCallback.SimpleCallback(){
                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    // The contact is marked as loaded before its session is fetched, so the
                    // session screen sees the refreshed details.
                    lawyerContact.setInfoLoaded(true);
                    MHISession session = MHCore.getInstance().getSessionService().getSession(lawyerContact);
                    Intent intent = new Intent(JsBridge.this.context,SessionActivity.class);
                    intent.putExtra("id",session.getId());
                    intent.putExtra("businessType",businessType);
                    JsBridge.this.context.startActivity(intent);
                }

                @Override
                protected void onFailure(int errorCode) {
                    super.onFailure(errorCode);
                    // The failure toast is posted to the main thread so that it is shown from the
                    // UI thread.
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtil.showToast("获取律师详失败");
                        }
                    });
                }
            });
        }else{
            MxLog.debug("lawyerId is null");
        }
    }

    private void registerStartPufaConfHandler(){
        webView.registerHandler("startPufaConf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:startPufaConf");
                startPufaConf(data);
            }
        });
    }

    /**
     * The argument is not a bare id but JSON carrying a "groupid" field. Empty input shows a
     * toast. If the group lookup returns null, the method does nothing, with no toast and no
     * reply. When the group is found, the session screen is opened with startImmediately and
     * callType "pufa".
     */
    public void startPufaConf(String groupId){
        MxLog.info("start pufa conf. group id is " + groupId);
        if(TextUtils.isEmpty(groupId)){
            WidgetUtil.showToast("获取会议号异常");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseJsonObject(groupId);
        if(jsonObject != null){
            String gid = GsonUtil.getString(jsonObject,"groupid");
            if (GroupUtil.getGroupOrWait(gid)!=null){
                MHISession session = SessionUtil.getSession(GroupUtil.getGroupOrWait(gid));
                Intent intent = new Intent(context,SessionActivity.class);
                intent.putExtra("id",session.getId());
                intent.putExtra("startImmediately",true);
                intent.putExtra("callType","pufa");
                context.startActivity(intent);
                return;
            }
        }
    }

    private void registerStartConfHandler(){
        webView.registerHandler("startConfByGroupId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MxLog.error("JsBridge","model:startConf");
                startConfByGroupId(data);
            }
        });
    }

    /**
     * Follows the same path as startPufaConf, taking "groupid" from JSON and opening the group
     * session with startImmediately, but it sends no callType extra.
     */
    public void startConfByGroupId(String groupId){
        MxLog.info("start pufa conf. group id is " + groupId);
        if(TextUtils.isEmpty(groupId)){
            WidgetUtil.showToast("获取会议号异常");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseJsonObject(groupId);
        if(jsonObject != null){
            String gid = GsonUtil.getString(jsonObject,"groupid");
            if (GroupUtil.getGroupOrWait(gid)!=null){
                MHISession session = SessionUtil.getSession(GroupUtil.getGroupOrWait(gid));
                Intent intent = new Intent(context,SessionActivity.class);
                intent.putExtra("id",session.getId());
                intent.putExtra("startImmediately",true);
                context.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Reads the lawyer id and call details from the page JSON and refreshes that contact. Only
     * after a successful refresh does it open the lawyer's session with the details as extras and
     * isShowCallingText set to true. A missing lawyerId, empty input or unparsable input is only
     * logged.
     */
    public void callLawyer(String json){

        MxLog.debug("callLawyer",json);
        if(TextUtils.isEmpty(json)){
            MxLog.debug("web json is null");
            return;
        }
        JsonObject jsonObject = GsonUtil.parseJsonObject(json);
        if(jsonObject == null){
            MxLog.debug("jsonObject is null");
            return;
        }
        String lawyerId = GsonUtil.getString(jsonObject,"lawyerId");
        String officeUuid = GsonUtil.getString(jsonObject,"officeUuid");
        GsonUtil.getString(jsonObject,"officeDes");
        String dnUuid = GsonUtil.getString(jsonObject,"dnUuid");
        String orgdes = GsonUtil.getString(jsonObject,"orgdes");
        String locationdn = GsonUtil.getString(jsonObject,"locationdn");
        String locationdes = GsonUtil.getString(jsonObject,"locationdes");
        String callType = GsonUtil.getString(jsonObject,"callType");
        String opNumber = GsonUtil.getString(jsonObject,"opNumber");
        if(TextUtils.isEmpty(lawyerId) == false){
            lawyerContact = ContactUtil.getContactByIdString(lawyerId);
            MHCore.getInstance().getContactService().refreshContact(lawyerContact,new MHOperationCallback.SimpleCallback(){
                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    lawyerContact.setInfoLoaded(true);
                    MHISession session = MHCore.getInstance().getSessionService().getSession(lawyerContact);
                    Intent intent = new Intent(JsBridge.this.context,SessionActivity.class);
                    intent.putExtra("id",session.getId());
                    intent.putExtra("isShowCallingText",true);
                    intent.putExtra("officeUuid",officeUuid);
                    intent.putExtra("dnUuid",dnUuid);
                    intent.putExtra("orgdes",orgdes);
                    intent.putExtra("locationdn",locationdn);
                    intent.putExtra("locationdes",locationdes);
                    intent.putExtra("callType",callType);
                    intent.putExtra("opNumber",opNumber);
                    JsBridge.this.context.startActivity(intent);
                }

                @Override
                protected void onFailure(int errorCode) {
                    super.onFailure(errorCode);
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtil.showToast("获取律师详情失败");
                        }
                    });
                }
            });
        }else{
            MxLog.debug("lawyerId is null");
        }
    }

    /**
     * Builds {"adCode","dn"} from the last selected area, falling back to a device location lookup
     * when the area label is empty. The object is returned even when a value is missing, in which
     * case Gson stores JSON null. A toast is posted to the main thread when either value is empty.
     */
    public JsonObject getLocationInfo(){
        String adCode = SelectAreaServerManager.getInstance().getLastAreaOuLabel();

        MxLog.info("adCode",adCode);
        String aouuid = SelectAreaServerManager.getInstance().getLastAreaOuCode();
        // Keeps the text before the last comma, so for example "a,b,c" becomes "a,b".
        if(TextUtils.isEmpty(aouuid) == false){
            aouuid = aouuid.substring(0,aouuid.lastIndexOf(","));
        }
        // Falls back to the district code of the detail location only when no area label was
        // stored. If that location is null too, adCode stays empty.
        if (TextUtils.isEmpty(adCode)){
            LocationUtil.startLocation(100, 200L);
            LocationUtil.DetailLocation location = LocationUtil.getDetailLocation();
            if (location!=null)
                adCode = location.districtCode;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("adCode",adCode);
        jsonObject.addProperty("dn",aouuid);
        if ( TextUtils.isEmpty(adCode) ||
                TextUtils.isEmpty(aouuid)){
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    WidgetUtil.showToast("获取定位信息失败，请稍后重试");
                }
            });
        }
        MxLog.info("JsModel Location:"+jsonObject.toString());
        return jsonObject;
    }

}
