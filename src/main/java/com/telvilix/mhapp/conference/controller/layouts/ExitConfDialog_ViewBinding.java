/*
 * Binds an ExitConfDialog to its layout: it stores the container in the dialog and sends debounced
 * clicks from the leave, end and cancel views to the dialog's single onClick(View), which switches
 * on the view id. The dialog keeps no fields for those three views.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ExitConfDialog_ViewBinding<T extends ExitConfDialog> implements Unbinder {
  protected T target;

  /**
   * Click-only views are held here rather than in the dialog, so unbind can detach their
   * listeners.
   */
  private View leaveConfView;

  private View endConfView;

  private View cancelView;

  @UiThread
  public ExitConfDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", ConstraintLayout.class);
    // findRequiredView throws if the id is missing, so the layout must contain all three action
    // views, even when the end option is hidden later.
    view = Utils.findRequiredView(source, R.id.txt_leave_conf, "method 'onClick'");
    leaveConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_end_conf, "method 'onClick'");
    endConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutContainer = null;

    leaveConfView.setOnClickListener(null);
    leaveConfView = null;
    endConfView.setOnClickListener(null);
    endConfView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
