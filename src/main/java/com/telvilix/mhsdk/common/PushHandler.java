package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.telvilix.dm.DeviceManager;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handlers of the pushes that are not about one SDK service: device-management commands and the
 * invitation of a live viewer into the interactive conference.
 */
public class PushHandler {

    /**
     * mx.dm.command: the device-management settings changed on the server, so they are fetched
     * again and applied.
     */
    public static class DmCommandHandler implements MHIPushMessageHandler {
        /**
         * The json is logged but not read; any dm command triggers a full fetch.
         */
        @Override
        public void onMessageReceived(String messageName, JsonObject json, String from) {
            MxLog.info(messageName, json);
            try {
                DeviceManager.getInstance().fetchDmConfig();
            } catch (RuntimeException e) {
                // device management not set up yet: it fetches the settings itself once it is
                MxLog.warn(messageName, e.getMessage());
            }
        }
    }

    /**
     * mx.conf3.changelive: the chairman invited live viewers into the interactive conference. The
     * invitation is posted on the default event bus, where the live screens pick it up.
     */
    public static class LiveInvitedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessageReceived(String messageName, JsonObject json, String from) {
            MxLog.info(messageName, json);
            // Without a body there is no conference to join, so nothing is posted.
            if (json == null) {
                return;
            }
            String confId = GsonUtil.getString(json, "id");
            String groupId = GsonUtil.getString(json, "gid");
            // This is not a sticky post, so a screen that registers with the bus after this moment
            // never receives the invitation.
            EventBus.getDefault().post(new LiveInvitedEvent(confId, groupId));
        }
    }

    /**
     * An invitation from live watching into the interactive conference: the conference invited
     * to and its group.
     */
    public static class LiveInvitedEvent {
        /**
         * Holds the push's "id" value, the conference the viewer is invited to.
         */
        public final String invitedId;
        public final String groupId;

        LiveInvitedEvent(String invitedId, String groupId) {
            this.invitedId = invitedId;
            this.groupId = groupId;
        }
    }
}
