package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the two start-mode panels and the three choices of ConfSecretaryActivity, and routes each
 * choice's click to onclick.
 */
public class ConfSecretaryActivity_ViewBinding<T extends ConfSecretaryActivity> implements Unbinder {
  protected T target;

  private View viewJoinConf;

  private View viewOwnJoinConf;

  private View viewCallAllMemberConf;

  @UiThread
  public ConfSecretaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each clickable choice; each view is also kept in its own field so
    // unbind can remove its listener.
    View view;
    target.mModelOneLayoutView = Utils.findRequiredViewAsType(source, R.id.show_ui_model_one, "field 'mModelOneLayoutView'", RelativeLayout.class);
    target.mModelTwoLayoutView = Utils.findRequiredViewAsType(source, R.id.show_ui_model_two, "field 'mModelTwoLayoutView'", RelativeLayout.class);
    // findRequiredView throws if the id is absent from source, and the message names both the
    // field and the onclick method it serves.
    view = Utils.findRequiredView(source, R.id.secret_model_join_conf_layout, "field 'mJoinConfLayout' and method 'onclick'");
    target.mJoinConfLayout = Utils.castView(view, R.id.secret_model_join_conf_layout, "field 'mJoinConfLayout'", LinearLayout.class);
    viewJoinConf = view;
    // The debouncing listener collapses rapid repeated taps into a single onclick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three choices share onclick, which must tell them apart by the clicked view's id.
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.secret_model_own_join_conf_layout, "field 'mOwnJoinConfLayout' and method 'onclick'");
    target.mOwnJoinConfLayout = Utils.castView(view, R.id.secret_model_own_join_conf_layout, "field 'mOwnJoinConfLayout'", LinearLayout.class);
    viewOwnJoinConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.secret_model_call_all_member_conf_layout, "field 'mStartConfLayout' and method 'onclick'");
    target.mStartConfLayout = Utils.castView(view, R.id.secret_model_call_all_member_conf_layout, "field 'mStartConfLayout'", LinearLayout.class);
    viewCallAllMemberConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The activity's fields are nulled so it no longer holds these views after unbind.
    target.mModelOneLayoutView = null;
    target.mModelTwoLayoutView = null;
    target.mJoinConfLayout = null;
    target.mOwnJoinConfLayout = null;
    target.mStartConfLayout = null;

    // The listeners reference target, so clearing them keeps the views from holding on to the
    // activity.
    viewJoinConf.setOnClickListener(null);
    viewJoinConf = null;
    viewOwnJoinConf.setOnClickListener(null);
    viewOwnJoinConf = null;
    viewCallAllMemberConf.setOnClickListener(null);
    viewCallAllMemberConf = null;

    this.target = null;
  }
}
