/*
 * JSON operation callback that only writes debug log lines: on success it logs the result object,
 * and on failure it logs the numeric code while ignoring the data.
 */
package cn.com.dormetra.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

class MHConferenceModel$16 extends MHOperationCallback.JsonCallback {
   @Override
   public void onSuccess(@Nullable JsonObject result) {
      MxLog.debug(new Object[]{"add extra member success" + result});
   }

   @Override
   public void onFailure(int code, @Nullable JsonObject data) {
      MxLog.debug(new Object[]{"add extra member failed" + code});
   }
}
