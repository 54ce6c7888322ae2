/*
 * Binds and unbinds the view fields of MHPhoneMemberView. The constructor looks up each required
 * child of source by id and assigns it to the target's field, and the lookup fails if a view is
 * missing or has the wrong type. unbind() sets every bound field back to null and drops the
 * target, so a second call throws.
 */
package cn.com.dormetra.widget.confMemberView.phone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class MHPhoneMemberView_ViewBinding<T extends MHPhoneMemberView> implements Unbinder {
  protected T target;

  @UiThread
  public MHPhoneMemberView_ViewBinding(T target, View source) {
    this.target = target;

    // surfaceView is not bound here; it comes from getDecoderView() after the stub inflates.
    target.stub_surfaceView = Utils.findRequiredViewAsType(source, R.id.stub_phone_surfaceView, "field 'stub_surfaceView'", ViewStub.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.txtMemberName = Utils.findRequiredViewAsType(source, R.id.txt_member_name, "field 'txtMemberName'", TextView.class);
    target.ivPriorityIndicator = Utils.findRequiredViewAsType(source, R.id.iv_priorityIndicator, "field 'ivPriorityIndicator'", ImageView.class);
    target.checkboxSpeaking = Utils.findRequiredViewAsType(source, R.id.checkbox_speaking, "field 'checkboxSpeaking'", CheckBox.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.ivApply = Utils.findRequiredViewAsType(source, R.id.iv_apply, "field 'ivApply'", ImageView.class);
    target.ivVideoOffIndicator = Utils.findRequiredViewAsType(source, R.id.ivVideoOffIndicator, "field 'ivVideoOffIndicator'", ImageView.class);
    target.invitingDots = Utils.findRequiredViewAsType(source, R.id.invitingDots, "field 'invitingDots'", ImageView.class);
    target.invitingContainer = Utils.findRequiredViewAsType(source, R.id.invitingContainer, "field 'invitingContainer'", FrameLayout.class);
    target.layoutTopContainer = Utils.findRequiredViewAsType(source, R.id.layoutTopContainer, "field 'layoutTopContainer'", ConstraintLayout.class);
    target.tv_VideoState = Utils.findRequiredViewAsType(source, R.id.tvVideoState, "field 'tv_VideoState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is null after a first unbind, so this call must happen exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stub_surfaceView = null;
    target.ivAvatar = null;
    target.txtMemberName = null;
    target.ivPriorityIndicator = null;
    target.checkboxSpeaking = null;
    target.ivLock = null;
    target.ivApply = null;
    target.ivVideoOffIndicator = null;
    target.invitingDots = null;
    target.invitingContainer = null;
    target.layoutTopContainer = null;
    target.tv_VideoState = null;

    // Once cleared, the stub field stays null, so a later getDecoderView() returns the existing
    // surface and never inflates again.
    this.target = null;
  }
}
