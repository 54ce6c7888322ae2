/*
 * Connects the activity's six view fields to the inflated layout and releases them again. The
 * constructor looks up each view by ID and casts it to the field's type, and the field name goes
 * into the error message if a view is missing or has the wrong type. unbind clears every field and
 * the target reference, and a second call throws IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConferenceIdActivity_ViewBinding<T extends ConferenceIdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ConferenceIdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivGroupGrcord = Utils.findRequiredViewAsType(source, R.id.iv_group_qrcode, "field 'ivGroupGrcord'", ImageView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.remindTextView, "field 'tvRemind'", TextView.class);
    target.tvGroupShareId = Utils.findRequiredViewAsType(source, R.id.tv_group_shareid, "field 'tvGroupShareId'", TextView.class);
    target.checkGroupShareId = Utils.findRequiredViewAsType(source, R.id.ck_open_group_shareid, "field 'checkGroupShareId'", CheckBox.class);
    target.rlGroupShareId = Utils.findRequiredViewAsType(source, R.id.rl_group_shareid, "field 'rlGroupShareId'", RelativeLayout.class);
    target.rlOpenGroupShareid = Utils.findRequiredViewAsType(source, R.id.rl_open_group_shareid, "field 'rlOpenGroupShareid'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivGroupGrcord = null;
    target.tvRemind = null;
    target.tvGroupShareId = null;
    target.checkGroupShareId = null;
    target.rlGroupShareId = null;
    target.rlOpenGroupShareid = null;

    this.target = null;
  }
}
