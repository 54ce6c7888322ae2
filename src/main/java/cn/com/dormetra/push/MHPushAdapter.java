/*
 * Routes push messages from the MH SDK dispatcher into app-side actions. registerHandlers
 * subscribes one shared HandlerAdapter to seven topic prefixes and two SDK-supplied handlers to
 * the live and DM command topics. HandlerAdapter converts each Gson payload to an org.json object
 * and passes it to dispatchMessage. dispatchMessage acts only on fx topics, the config parameter
 * topic and the feedback-finish topic. Topics from the other prefixes (contact, group, box,
 * bindbox, other param and feed names) reach it and fall through with no action.
 */
package cn.com.dormetra.push;

import cn.com.dormetra.ui.entity.FeedBackModel;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.UpLoadLogUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.common.PushHandler;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用MH SDK 的推送服务
 */
public class MHPushAdapter {

    public static void registerHandlers() {
        // All seven prefix registrations share the single messageHandler instance, so every one of
        // these topic families ends up in dispatchMessage.
        MHPushDispatcher.getInstance().addPrefixHandler("mx.contact.", messageHandler);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.group.", messageHandler);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.fx.", messageHandler);//fx客户端消息
        MHPushDispatcher.getInstance().addPrefixHandler("mx.param.", messageHandler);//参数的更新
        MHPushDispatcher.getInstance().addPrefixHandler("mx.box.", messageHandler);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.bindbox.", messageHandler);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.feed.", messageHandler);//上传日志问题

        // These two topics go to handlers supplied by the SDK's PushHandler, not to
        // dispatchMessage.
        MHPushDispatcher.getInstance().addPrefixHandler("mx.conf3.changelive", liveInvitedHandler);//直播
        //DM 指令
        MHPushDispatcher.getInstance().addPrefixHandler("mx.dm.command",dmCommandHandler);
    }

    /**
     * Throws JSONException when a config message lacks param_name or param_value, because org.json
     * getString throws on a missing key. HandlerAdapter catches it.
     */
    public static void dispatchMessage(String topic, JSONObject juMsgData, String fromEntityId) throws JSONException{
        if (topic.startsWith("mx.fx.")){
            EventHandlerFx.handleEvent(topic,juMsgData,fromEntityId);
        }else if (topic.equals("mx.param.config")){
            String paramName = juMsgData.getString("param_name");
            String paramValue = juMsgData.getString("param_value");
            // Only the tls_on parameter is acted on, and its value is stored as the raw string;
            // other parameter names are ignored.
            if (paramName.equals("tls_on")){
                SharePreferenceUtil.setTlsOn(paramValue);
            }
        }else if (topic.equals("mx.feed.finish_problem")){
            String feedid = JsonUtil.getString(juMsgData, "feedid");
            // false is passed as the fallback for the immediately flag.
            boolean isconfFeed = JsonUtil.getBoolean(juMsgData, "immediately", false);
            //feedid为空时直接返回
            if (!"".equals(feedid)&&feedid!=null){
                MxLog.info("LogUtil", "feedid:" + feedid + ",isconfFeed：" + isconfFeed);
                FeedBackModel feedBackModel = new FeedBackModel();
                feedBackModel.setFeedId(feedid);
                feedBackModel.setImmediately(isconfFeed);
                // contains compares by FeedBackModel's equals. An upload is started only when a
                // new entry is actually added.
                if (!UpLoadLogUtil.feedBackList.contains(feedBackModel)){
                    UpLoadLogUtil.feedBackList.add(feedBackModel);
                    UpLoadLogUtil.getInstance().startUpload();
                }
            }else {
                return;
            }
        }
    }


    public interface IPushMessageListener {

    }

    private static HashMap<IPushMessageListener, HashSet<String>> listenerTopics = new HashMap<>();
    private static HashSet<IPushMessageListener> listeners = new HashSet<>();

    /**
     * Single shared instance registered for every prefix in registerHandlers.
     */
    static HandlerAdapter messageHandler = new HandlerAdapter();
    static PushHandler.DmCommandHandler dmCommandHandler = new PushHandler.DmCommandHandler();
    static PushHandler.LiveInvitedHandler liveInvitedHandler = new PushHandler.LiveInvitedHandler();

    public static class HandlerAdapter implements MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String s, JsonObject jsonObject, String s1) {
            try {
                // Round-trips through the JSON string to convert the Gson object into the org.json
                // type that dispatchMessage takes.
                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                dispatchMessage(s, jsonObject1, s1);
            } catch (Exception e) {
                // Any failure, including a JSONException from dispatchMessage, is logged and the
                // message is dropped.
                MxLog.warn(null, e);
            }
        }
    }


}
