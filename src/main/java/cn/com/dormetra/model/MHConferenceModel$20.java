/*
 * Adapts a live-message HTTP request to a single-argument result callback: on success it passes on
 * the response's confLiveMessage, and on failure it passes null.
 */
package cn.com.dormetra.model;

import com.telvilix.mhsdk.conf.RequestConfLiveMessage;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.GenericCallback;

class MHConferenceModel$20 extends CallbackX<RequestConfLiveMessage.SuccessRsp, Object> {
   GenericCallback.Callback1 callback;

   @Override
   protected void onSuccess(RequestConfLiveMessage.SuccessRsp successRsp) {
      super.onSuccess(successRsp);
      // A null success response is reported the same way as a failure, so the callback sees null
      // in both cases.
      if (successRsp != null) {
         this.callback.onResult(successRsp.confLiveMessage);
      } else {
         this.callback.onResult(null);
      }

   }

   @Override
   protected void onFailure(int code, Object failureRsp) {
      super.onFailure(code, failureRsp);
      this.callback.onResult(null);
   }
}
