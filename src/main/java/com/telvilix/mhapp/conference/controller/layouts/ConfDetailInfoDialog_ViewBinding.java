/*
 * Binds ConfDetailInfoDialog's fields to views found under the source view, and routes clicks on
 * the network-status frame and the paste icon to onClickNetWork and onClick. The two clickable
 * views are kept so unbind can remove their listeners. unbind nulls every field it set and can run
 * only once.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfDetailInfoDialog_ViewBinding<T extends ConfDetailInfoDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View viewNetStatus;

  private View viewPaste;

  @UiThread
  public ConfDetailInfoDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the quoted field if the id is missing or
    // the view has the wrong type.
    target.txtConfTitle = Utils.findRequiredViewAsType(source, R.id.txt_conf_title, "field 'txtConfTitle'", TextView.class);
    target.txtConfId = Utils.findRequiredViewAsType(source, R.id.txt_conf_id, "field 'txtConfId'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layotu_net_status, "field 'layotuNetStatus' and method 'onClickNetWork'");
    target.layotuNetStatus = Utils.castView(view, R.id.layotu_net_status, "field 'layotuNetStatus'", FrameLayout.class);
    viewNetStatus = view;
    // The debouncing listener drops a repeat click that arrives before the previous click's reset,
    // so a double tap opens one network dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNetWork();
      }
    });
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_paste, "field 'ivPaste' and method 'onClick'");
    target.ivPaste = Utils.castView(view, R.id.iv_paste, "field 'ivPaste'", ImageView.class);
    viewPaste = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Since target is nulled at the end, a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtConfTitle = null;
    target.txtConfId = null;
    target.layotuNetStatus = null;
    target.layoutContainer = null;
    target.ivPaste = null;

    viewNetStatus.setOnClickListener(null);
    viewNetStatus = null;
    viewPaste.setOnClickListener(null);
    viewPaste = null;

    this.target = null;
  }
}
