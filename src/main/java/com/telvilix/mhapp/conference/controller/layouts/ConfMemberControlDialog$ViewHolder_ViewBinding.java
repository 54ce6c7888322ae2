/*
 * Fills a ConfMemberControlDialog.ViewHolder's root view and label from its item view, and clears
 * them once on unbind.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfMemberControlDialog$ViewHolder_ViewBinding<T extends ConfMemberControlDialog.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ConfMemberControlDialog$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_operator, "field 'txtName'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutRoot = null;
    target.txtName = null;

    this.target = null;
  }
}
