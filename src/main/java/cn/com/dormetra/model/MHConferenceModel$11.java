/*
 * Operation callback that toasts success, or toasts the error code on failure only while its
 * model's conference still exists and has not ended.
 */
package cn.com.dormetra.model;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MHOperationCallback;

class MHConferenceModel$11 extends MHOperationCallback.SimpleCallback {
   MHConferenceModel model;

   @Override
   public void onCompleted() {
      WidgetUtil.showToast("操作成功");
   }

   @Override
   public void onFailed(int errCode) {
      // A failure that arrives after the conference ended, or once no conference is held, is
      // dropped without any toast.
      if (this.model.conference != null && !this.model.conference.isEnded()) {
         WidgetUtil.showToast("操作失败.." + errCode);
      }

   }
}
