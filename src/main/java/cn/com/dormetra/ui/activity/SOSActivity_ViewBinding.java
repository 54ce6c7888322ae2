/*
 * Generated ButterKnife binder that links SOSActivity's number field and its three buttons to the
 * activity. The constructor looks up each required view, keeps the button views and sends their
 * clicks through debouncing listeners to onClickCall, onClickEdit and onClickCancel. unbind clears
 * the field, removes the listeners and drops the target, so calling unbind a second time throws.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class SOSActivity_ViewBinding<T extends SOSActivity> implements Unbinder {
  protected T target;

  private View btnCallView;

  private View btnEditView;

  private View btnCancelView;

  @UiThread
  public SOSActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an error that names the field if the layout has no sos_mobile
    // view or that view is not an EditText.
    target.sosMobileEditText = Utils.findRequiredViewAsType(source, R.id.sos_mobile, "field 'sosMobileEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClickCall'");
    btnCallView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap on call
    // does not start the prompt and dial twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "method 'onClickEdit'");
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEdit();
      }
    });
    // The cancel button id comes from the com.telvilix.mhalarm R class, not the app's own, so both
    // must resolve to the same layout id.
    view = Utils.findRequiredView(source, com.telvilix.mhalarm.R.id.btn_cancel, "method 'onClickCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here before
    // touching any views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sosMobileEditText = null;

    // Removing each listener stops the button views from holding references to this binder and the
    // activity after unbinding.
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

    this.target = null;
  }
}
