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
 * Wires the lawyer, applicant, agent and recall views of LawHelpDetailActivity; every view is required.
 */
public class LawHelpDetailActivity_ViewBinding<T extends LawHelpDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LawHelpDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each findRequiredViewAsType fails at bind time when the layout lacks the id or holds a view
    // of another type. A layout change therefore shows up as soon as the screen opens.
    target.tvPersonName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'tvPersonName'", TextView.class);
    target.tvPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_person_address, "field 'tvPersonAddress'", TextView.class);
    target.rlLawHelpRecall = Utils.findRequiredViewAsType(source, R.id.rl_law_help_recall, "field 'rlLawHelpRecall'", RelativeLayout.class);
    target.tvAgentSex = Utils.findRequiredViewAsType(source, R.id.tv_agent_sex, "field 'tvAgentSex'", TextView.class);
    target.tvAgentPersonName = Utils.findRequiredViewAsType(source, R.id.tv_agent_person_name, "field 'tvAgentPersonName'", TextView.class);
    target.tvAgentPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_agent_person_address, "field 'tvAgentPersonAddress'", TextView.class);
    target.tvApplicantSex = Utils.findRequiredViewAsType(source, R.id.tv_applicant_sex, "field 'tvApplicantSex'", TextView.class);
    target.tvApplicantPersonName = Utils.findRequiredViewAsType(source, R.id.tv_applicant_person_name, "field 'tvApplicantPersonName'", TextView.class);
    target.tvApplicantPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_applicant_person_address, "field 'tvApplicantPersonAddress'", TextView.class);
    target.historyRecordIcon = Utils.findRequiredViewAsType(source, R.id.mx_history_record_icon, "field 'historyRecordIcon'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'tvTime'", TextView.class);
    target.tvLawHelpEndingContent = Utils.findRequiredViewAsType(source, R.id.tv_law_help_ending_content, "field 'tvLawHelpEndingContent'", TextView.class);
    target.tvPersonPosition = Utils.findRequiredViewAsType(source, R.id.tv_person_position, "field 'tvPersonPosition'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.text_name_phone, "field 'tvPhone'", TextView.class);
    // The field and the id share the spelling "Conpleted"; renaming one means renaming the other.
    target.tvLawHelpConpletedNum = Utils.findRequiredViewAsType(source, R.id.tv_law_help_conpleted_num, "field 'tvLawHelpConpletedNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works once; a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor must be nulled here, so the activity keeps no views after
    // unbind.
    target.tvPersonName = null;
    target.tvPersonAddress = null;
    target.rlLawHelpRecall = null;
    target.tvAgentSex = null;
    target.tvAgentPersonName = null;
    target.tvAgentPersonAddress = null;
    target.tvApplicantSex = null;
    target.tvApplicantPersonName = null;
    target.tvApplicantPersonAddress = null;
    target.historyRecordIcon = null;
    target.tvTime = null;
    target.tvLawHelpEndingContent = null;
    target.tvPersonPosition = null;
    target.tvPhone = null;
    target.tvLawHelpConpletedNum = null;

    // Cleared last, so a repeat call hits the check above.
    this.target = null;
  }
}
