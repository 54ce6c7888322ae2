/*
 * Connects a ConfMemberControlMoreDialog to its layout. The constructor finds the four action text
 * views and the container, stores them in the dialog's fields, and sends debounced clicks on each
 * action view to the single onClick(View), which tells them apart by id. unbind clears the fields,
 * removes the listeners and rejects a second call.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfMemberControlMoreDialog_ViewBinding<T extends ConfMemberControlMoreDialog> implements Unbinder {
  protected T target;

  /**
   * Each action view is also held here, so unbind can remove its listener after the matching
   * dialog field has been cleared.
   */
  private View changeLayoutView;

  private View filterMemberView;

  private View callAllView;

  private View packUpView;

  @UiThread
  public ConfMemberControlMoreDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView fail with the quoted description if the id is absent or the
    // view has another type. The layout must therefore contain all four action views and the
    // container.
    view = Utils.findRequiredView(source, R.id.txt_change_layout, "field 'txtChangeLayout' and method 'onClick'");
    target.txtChangeLayout = Utils.castView(view, R.id.txt_change_layout, "field 'txtChangeLayout'", TextView.class);
    changeLayoutView = view;
    // Clicks are debounced: after one is delivered, further clicks are dropped until the main
    // thread runs its next posted task, so a quick double tap fires only one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_filter_member, "field 'txtFilterMember' and method 'onClick'");
    target.txtFilterMember = Utils.castView(view, R.id.txt_filter_member, "field 'txtFilterMember'", TextView.class);
    filterMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_call_all, "field 'txtCallAll' and method 'onClick'");
    target.txtCallAll = Utils.castView(view, R.id.txt_call_all, "field 'txtCallAll'", TextView.class);
    callAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_pack_up, "field 'txtPackUp' and method 'onClick'");
    target.txtPackUp = Utils.castView(view, R.id.txt_pack_up, "field 'txtPackUp'", TextView.class);
    packUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared last, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtChangeLayout = null;
    target.txtFilterMember = null;
    target.txtCallAll = null;
    target.txtPackUp = null;
    target.layoutContainer = null;

    changeLayoutView.setOnClickListener(null);
    changeLayoutView = null;
    filterMemberView.setOnClickListener(null);
    filterMemberView = null;
    callAllView.setOnClickListener(null);
    callAllView = null;
    packUpView.setOnClickListener(null);
    packUpView = null;

    this.target = null;
  }
}
