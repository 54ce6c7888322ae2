/*
 * Shows a toast when a call-all operation completes successfully, and shows a failure toast with
 * the error code appended when it fails.
 */
package cn.com.dormetra.model;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MHOperationCallback;

class MHConferenceModel$10 extends MHOperationCallback.SimpleCallback {
   @Override
   public void onCompleted() {
      WidgetUtil.showToast("呼叫全员成功");
   }

   @Override
   public void onFailed(int errCode) {
      WidgetUtil.showToast("呼叫全员失败.." + errCode);
   }
}
