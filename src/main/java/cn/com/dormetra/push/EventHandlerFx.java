package cn.com.dormetra.push;

import com.telvilix.mhsdk.util.MxLog;

import org.json.JSONObject;

/**
 * fx客户端消息: receives the "mx.fx." topics that MHPushAdapter dispatches.
 */
public class EventHandlerFx {

    public static void handleEvent(String topic, JSONObject msgData, String fromEntityId) {
        // The message is only logged; nothing else reacts to these topics.
        MxLog.info("EventHandlerFx", "topic:" + topic + ",from:" + fromEntityId + ",data:" + msgData);
    }
}
