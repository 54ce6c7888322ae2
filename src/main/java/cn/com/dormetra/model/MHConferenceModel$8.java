/*
 * JSON callback for adding an extra member: success is ignored, and failure is logged with its
 * code. When the failure data carries a msg field equal to "UC", a new MessageEventInviteEnable is
 * handed to EventBus.a().c.
 */
package cn.com.dormetra.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;

class MHConferenceModel$8 extends MHOperationCallback.JsonCallback {
   @Override
   public void onSuccess(@Nullable JsonObject result) {
   }

   @Override
   public void onFailure(int code, @Nullable JsonObject data) {
      MxLog.debug(new Object[]{"add extra member failed" + code});
      if (data != null && data.has("msg")) {
         String msg = data.get("msg").getAsString();
         // A failure without data, without msg, or with any other msg ends after the debug log.
         if ("UC".equals(msg)) {
            EventBus.a().c(new MHConferenceModel.MessageEventInviteEnable());
         }
      }

   }
}
