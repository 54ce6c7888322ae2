/*
 * Wires a ConfMemberControlDialog to its inflated layout: the constructor looks up the operator
 * list and the cancel text view and stores them in the dialog's fields, and it routes debounced
 * clicks on the cancel view to the dialog's no-argument onClick. unbind reverses all of this and
 * may run only once.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfMemberControlDialog_ViewBinding<T extends ConfMemberControlDialog> implements Unbinder {
  protected T target;

  /**
   * The cancel view is kept here as well as in the dialog, so unbind can still detach its listener
   * after the dialog's field has been nulled.
   */
  private View cancelOperatorView;

  @UiThread
  public ConfMemberControlDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerOperators = Utils.findRequiredViewAsType(source, R.id.recycler_operators, "field 'recyclerOperators'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_cancel_operator, "field 'txtCancelOperator' and method 'onClick'");
    target.txtCancelOperator = Utils.castView(view, R.id.txt_cancel_operator, "field 'txtCancelOperator'", TextView.class);
    cancelOperatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind clears target as its last step, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerOperators = null;
    target.txtCancelOperator = null;

    cancelOperatorView.setOnClickListener(null);
    cancelOperatorView = null;

    this.target = null;
  }
}
