package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Wires the lawyer, asker and recall views of AdvisoryDetatilActivity; every view is required.
 */
public class AdvisoryDetatilActivity_ViewBinding<T extends AdvisoryDetatilActivity> implements Unbinder {
  /**
   * Null once unbind has run; the check in unbind relies on that.
   */
  protected T target;

  @UiThread
  public AdvisoryDetatilActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view is of another type; the quoted field
    // name goes into that error.
    target.personPhone = Utils.findRequiredViewAsType(source, R.id.text_name_phone, "field 'personPhone'", TextView.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'personName'", TextView.class);
    target.personAddress = Utils.findRequiredViewAsType(source, R.id.tv_person_address, "field 'personAddress'", TextView.class);
    target.advisoryConpletedNum = Utils.findRequiredViewAsType(source, R.id.text_iv_advisory_conpleted, "field 'advisoryConpletedNum'", TextView.class);
    target.personTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'personTime'", TextView.class);
    target.personPosition = Utils.findRequiredViewAsType(source, R.id.tv_person_position, "field 'personPosition'", TextView.class);
    target.askPersonName = Utils.findRequiredViewAsType(source, R.id.tv_ask_person_name, "field 'askPersonName'", TextView.class);
    target.askPersonSex = Utils.findRequiredViewAsType(source, R.id.tv_person_sex, "field 'askPersonSex'", TextView.class);
    target.askPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_ask_person_address, "field 'askPersonAddress'", TextView.class);
    target.askEndingContent = Utils.findRequiredViewAsType(source, R.id.tv_ask_ending_content, "field 'askEndingContent'", TextView.class);
    target.rlAdvisoryRecall = Utils.findRequiredViewAsType(source, R.id.rl_advisory_recall, "field 'rlAdvisoryRecall'", RelativeLayout.class);
    target.recordIcon = Utils.findRequiredViewAsType(source, R.id.mx_history_record_icon, "field 'recordIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping every reference leaves the activity holding none of the views after unbind.
    target.personPhone = null;
    target.personName = null;
    target.personAddress = null;
    target.advisoryConpletedNum = null;
    target.personTime = null;
    target.personPosition = null;
    target.askPersonName = null;
    target.askPersonSex = null;
    target.askPersonAddress = null;
    target.askEndingContent = null;
    target.rlAdvisoryRecall = null;
    target.recordIcon = null;

    // Cleared last, so a repeated call reaches the check above.
    this.target = null;
  }
}
