package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Routes taps on the main conference picture (rltConfParent) to ConferencePhoneMainFragment;
 * unbind undoes it.
 */
public class ConferencePhoneMainFragment_ViewBinding<T extends ConferencePhoneMainFragment> implements Unbinder {
  protected T target;

  private View viewRltConfParent;

  @UiThread
  public ConferencePhoneMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Only bound, with no listener; unbind nulls it.
    target.tvConfOnlineNum = Utils.findRequiredViewAsType(source, R.id.tvConfOnlineNum, "field 'tvConfOnlineNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rltConfParent, "method 'onClick'");
    viewRltConfParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws instead of passing silently. The target is dropped first so this binding
   * keeps no fragment alive, and the listener is removed so the view keeps none either.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConfOnlineNum = null;

    viewRltConfParent.setOnClickListener(null);
    viewRltConfParent = null;
  }
}
