/*
 * Exposes native actions to a WebView's JavaScript through the @JavascriptInterface methods. Page
 * script passes ids or JSON strings, which are resolved through the SDK's contact, group and
 * session services to a session id, and then SessionActivity is started with that id and any extra
 * fields. Opening and closing pages is handed to the host's JsCallBack, while the auth token, own
 * user id and area data are returned to script as strings. The class also serves as the extra
 * handler of a ProgressHandler, turning two message codes into text shown when progress is
 * cleared. The contact field is shared: callLawyer, startBusiness and
 * startSessionActivityByContactId write it, and the refresh callbacks read it later.
 */
package cn.com.dormetra.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.Serializable;
import java.util.Stack;

public class JsModel implements
        ProgressHandler.IExtraHandler,
        Serializable {

    /**
     * Shared instance built by getInstance; it is replaced whenever a caller passes a different
     * context or callback.
     */
    private static JsModel instance;

    public static final String VIDEO_CALL = "video_call";
    public static final String AUDIO_CALL = "audio_call";
    public static final String IM_MESSAGE = "im_message";
    public static final String TYPE_LEGAL_ADVICE = "type_legal_advice";
    public static final String TYPE_LEGAL_HELP = "type_legal_help";
    public static final String TYPE_MEDIATE_ADVICE = "type_mediate_advice";
    public static final String TYPE_MAIL_ADVICE = "type_mail_advice";
    public static final String TYPE_NOTARIZATION_ADVICE = "type_notarization_advice";
    public static final String TYPE_IDENTIFY_ADVICE = "type_identify_advice";

    /**
     * Must be an Activity when non-null, because the constructor casts it; every entry point that
     * opens a session uses it for startActivity.
     */
    private Context context;
    private ProgressHandler mHandler;
    private MHIContact contact;
    /**
     * Host callback that receives openPage and closePage; the openWebView overloads and
     * closeWebView call it directly, so it has to be non-null for them.
     */
    private JsCallBack jsCallBack;
    /**
     * Passed to LocationUtil.startLocation together with mDurationTime when getLocation falls back
     * to device location.
     */
    private final int mIntervalTime = 100;
    private final int mDurationTime = 200;

    /**
     * Compares references, not contents: a new Activity object with the same callback still
     * creates a fresh JsModel, and the previous one is dropped. The class lock keeps concurrent
     * callers from building two instances at once.
     */
    public static JsModel getInstance(Context context, JsCallBack jsCallBack) {
        synchronized (JsModel.class) {
            if (null == instance || instance.context != context || instance.jsCallBack != jsCallBack) {
                instance = new JsModel(context, jsCallBack);
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also skip the cached instance. A non-Activity
     * context fails at the cast, and a null context leaves mHandler null.
     */
    public JsModel(Context c, JsCallBack jsCallBack) {
        context = c;
        this.jsCallBack = jsCallBack;
        // The handler is an empty anonymous subclass of ProgressHandler, bound to the Activity,
        // with no extra handler passed.
        if (context != null)
            mHandler = new ProgressHandler((Activity) context, null) {
            };
    }

    public Stack<Activity> activityStack = new Stack<>();

    @Override
    public void postHandle(Message msg) {
        MxLog.verbose(msg.what);
        String content;
        switch (msg.what) {
            case 20190105:
                content = (String) msg.obj;
                // A null payload becomes a generic failure to join the meeting, the literal "UC"
                // becomes a no-permission message, and any other string is shown unchanged.
                if (content == null) {
                    content = "加入会议失败";
                } else {
                    if ("UC".equals(content)) content = "无权限发起呼叫";
                }
                mHandler.clearProgressWithMessage(content);
                break;
            case 20190107:
                mHandler.clearProgressWithMessage("会议已经结束");
                break;
        }
    }

    @Override
    public void preHandle(Message msg) {
    }

    @JavascriptInterface
    public void startSessionActivity(int id) {
        WidgetUtil.showToast(String.valueOf(id));
        MHISession session = SessionUtil.getSession(id);
        if (session != null) {
            Intent intent = new Intent(context, SessionActivity.class);
            intent.putExtra("id", session.getId());
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void startSessionActivityByGroupName(String groupName) {
        WidgetUtil.showToast(groupName);
        if (!TextUtils.isEmpty(groupName)) {
            openSessionByGroupName(groupName);
        }
    }

    @JavascriptInterface
    public void startSessionActivityByGroupId(String groupId) {
        WidgetUtil.showToast(groupId);
        MHIGroup group = GroupUtil.getGroupOrWait(groupId);
        if (null != group) {
            MHISession session = SessionUtil.getSession(group);
            if (session != null) {
                Intent intent = new Intent(context, SessionActivity.class);
                intent.putExtra("id", session.getId());
                context.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void startSessionActivityByContactId(long contactId) {
        WidgetUtil.showToast("联系人" + contactId);
        contact = ContactUtil.getContactById(contactId);
        if (null != contact) {
            MHISession session = SessionUtil.getSession(contact);
            if (session != null) {
                Intent intent = new Intent(context, SessionActivity.class);
                intent.putExtra("id", session.getId());
                context.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void openWebView(String json) {
        MxLog.info("openWebView json:" + json);
        JsonObject jsonObject = GsonUtil.parseJsonObject(json);
        if (jsonObject != null) {
            String url = GsonUtil.getString(jsonObject, "url");
            boolean withTitle = GsonUtil.getBoolean(jsonObject, "withTitle", false);
            jsCallBack.openPage(url, withTitle);
        } else {
            MxLog.info("openWebView json is null");
        }
    }

    @JavascriptInterface
    public void openWebView(String url, boolean hasTitle) {
        MxLog.error("openWebView" + url);
        jsCallBack.openPage(url, hasTitle);
    }

    @JavascriptInterface
    public void closeWebView() {
        MxLog.error("model:closeWebView");
        // JavascriptInterface methods run off the main thread, so closePage is posted to the main
        // thread before it touches the UI.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                jsCallBack.closePage();
            }
        });
    }

    @JavascriptInterface
    public String getToken() {
        String[] info = MHNetworkUtil.getAuthHeaders();
        if (info != null && info.length > 1) {
            MxLog.info("token is present");
            return info[1];
        }
        return "";
    }

    @JavascriptInterface
    public void getRefreshToken() {
        if (!MHCore.getInstance().getLoginService().isRefreshingToken()) {
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject result) {
                    super.onSuccess(result);
                    MxLog.debug("refresh success");

                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject errorExtra) {
                    super.onFailure(errorCode, errorExtra);
                    MxLog.debug("refresh fail", errorCode, errorExtra);
                }
            });
        }
    }

    @JavascriptInterface
    public String getUid() {
        // The caller's own contact id, turned into a decimal string.
        return String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
    }

    /**
     * Matches only groups that are both system and hidden and whose name equals the argument
     * exactly. The loop stops at the first match even when that group has no session.
     */
    private void openSessionByGroupName(String groupName) {
        for (MHIGroup group : MHCore.getInstance().getGroupService().getGroups()) {
            if (group.isSystemGroup()) {
                if (group.isHidden()) {
                    if (group.getName().equals(groupName)) {
                        MHISession session = SessionUtil.getSession(group);
                        if (session != null) {
                            Intent intent = new Intent(context, SessionActivity.class);
                            intent.putExtra("id", session.getId());
                            context.startActivity(intent);
                        }
                        break;
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public void callLawyer(String info) {
        MxLog.debug("callLawyer", info);
        if (!TextUtils.isEmpty(info)) {
            JsonObject jsonObject = GsonUtil.parseJsonObject(info);
            if (jsonObject != null) {

                String mLawyerId = GsonUtil.getString(jsonObject, "lawyerId");
                final String officeUuid = GsonUtil.getString(jsonObject, "officeUuid");
                String officeDes = GsonUtil.getString(jsonObject, "officeDes");
                final String dnUuid = GsonUtil.getString(jsonObject, "dnUuid");
                final String orgdes = GsonUtil.getString(jsonObject, "orgdes");
                final String locationdn = GsonUtil.getString(jsonObject, "locationdn");
                final String locationdes = GsonUtil.getString(jsonObject, "locationdes");
                final String callType = GsonUtil.getString(jsonObject, "callType");
                final String opNumber = GsonUtil.getString(jsonObject, "opNumber");

                if (!TextUtils.isEmpty(mLawyerId)) {

                    // Saved to the shared field; the success callback reads the field when it
                    // runs, not a local copy.
                    contact = ContactUtil.getContactByIdString(mLawyerId);

                    MHCore.getInstance().getContactService().refreshContact(contact,
                            new MHOperationCallback.SimpleCallback() {
                                @Override
                                protected void onSuccess() {
                                    super.onSuccess();
                                    // Marks the refreshed contact as loaded before its session is
                                    // looked up.
                                    contact.setInfoLoaded(true);
                                    MHISession session = SessionUtil.getSession(contact);
                                    // Without a session for the contact, no activity is started
                                    // and no message is shown.
                                    if (session == null) return;
                                    Intent intent = new Intent(context, SessionActivity.class);
                                    intent.putExtra("id", session.getId());
                                    // This flag, set together with the location and call fields,
                                    // is what separates this launch from a plain session open.
                                    intent.putExtra("isShowCallingText", true);
                                    intent.putExtra("officeUuid", officeUuid);
                                    intent.putExtra("dnUuid", dnUuid);
                                    intent.putExtra("orgdes", orgdes);
                                    intent.putExtra("locationdn", locationdn);
                                    intent.putExtra("locationdes", locationdes);
                                    intent.putExtra("callType", callType);
                                    intent.putExtra("opNumber", opNumber);
                                    context.startActivity(intent);
                                }

                                @Override
                                protected void onFailure(int errorCode) {
                                    super.onFailure(errorCode);
                                    // The failure callback may run off the main thread, so the
                                    // toast is posted to it.
                                    ThreadUtil.postMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            WidgetUtil.showToast("获取律师详情失败");
                                        }
                                    });
                                }
                            });
                } else {
                    MxLog.debug("lawyerId is null");
                }
            } else {
                MxLog.debug("jsonObject is null");
            }
        } else {
            MxLog.debug("web json is null");
        }
    }

    @JavascriptInterface
    public void startBusiness(String info) {
        MxLog.debug("startBusiness", info);
        if (!TextUtils.isEmpty(info)) {
            JsonObject jsonObject = GsonUtil.parseJsonObject(info);
            if (jsonObject != null) {

                String mLawyerId = GsonUtil.getString(jsonObject, "contactId");
                final String businessType = GsonUtil.getString(jsonObject, "businessType");

                if (!TextUtils.isEmpty(mLawyerId)) {
                    // Shares the contact field with callLawyer; whichever call writes it last is
                    // the contact both pending callbacks read.
                    contact = ContactUtil.getContactByIdString(mLawyerId);
                    MHCore.getInstance().getContactService().refreshContact(contact,
                            new MHOperationCallback.SimpleCallback() {
                                @Override
                                protected void onSuccess() {
                                    super.onSuccess();
                                    contact.setInfoLoaded(true);
                                    MHISession session = SessionUtil.getSession(contact);
                                    Intent intent = new Intent(context, SessionActivity.class);
                                    intent.putExtra("id", session.getId());
                                    intent.putExtra("businessType", businessType);
                                    context.startActivity(intent);
                                }

                                @Override
                                protected void onFailure(int errorCode) {
                                    super.onFailure(errorCode);
                                    ThreadUtil.postMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            WidgetUtil.showToast("获取律师详失败");
                                        }
                                    });
                                }
                            });
                } else {
                    MxLog.debug("lawyerId is null");
                }
            } else {
                MxLog.debug("jsonObject is null");
            }
        } else {
            MxLog.debug("web json is null");
        }
    }

    @JavascriptInterface
    public String getLocation() {
        String label = SelectAreaServerManager.getInstance().getLastAreaOuLabel();
        MxLog.info("adCode", label);
        String dn = SelectAreaServerManager.getInstance().getLastAreaOuCode();
        // Drops everything from the last comma onward, so "a,b,c" becomes "a,b"; a value without a
        // comma is kept whole.
        if (!TextUtils.isEmpty(dn) && dn.contains(",")) {
            dn = dn.substring(0, dn.lastIndexOf(","));
        }
        // Device location is used only for this flavor and only when no area label was saved, in
        // which case the district code becomes the label.
        if (MHAppRuntimeInfo.isSifaFlavor() && TextUtils.isEmpty(label)) {
            LocationUtil.startLocation(mIntervalTime, mDurationTime);
            LocationUtil.DetailLocation detailLocation = LocationUtil.getDetailLocation();
            if (detailLocation != null) {
                label = detailLocation.districtCode;
            }

        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("adCode", label);
        jsonObject.addProperty("dn", dn);

        // A missing label or dn shows a retry toast on the main thread, but the partial JSON is
        // still returned.
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(dn)) {

            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    WidgetUtil.showToast("获取定位信息失败，请稍后重试");
                }
            });
        }

        MxLog.info("JsModel Location:" + jsonObject.toString());
        return jsonObject.toString();
    }


    @JavascriptInterface
    public void startPufaConf(String groupId) {
        MxLog.info("start pufa conf. group id is " + groupId);
        MHIGroup group = GroupUtil.getGroupOrWait(groupId);
        if (null != group) {
            MHISession session = SessionUtil.getSession(group);
            if (session == null) return;
            Intent intent = new Intent(context, SessionActivity.class);
            intent.putExtra("id", session.getId());
            intent.putExtra("startImmediately", true);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the host screen that owns the WebView; JsModel calls it for all page
     * navigation.
     */
    public interface JsCallBack {
        void openPage(String url, boolean hasTitle);

        void closePage();
    }
}
