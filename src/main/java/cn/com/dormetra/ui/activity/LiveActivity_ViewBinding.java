/*
 * Binds LiveActivity's web view and join button from a view tree, and clears both fields again on
 * unbind.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.github.lzyzsd.jsbridge.BridgeWebView;

public class LiveActivity_ViewBinding<T extends LiveActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the view is missing or has another type.
    target.webView_live = Utils.findRequiredViewAsType(source, R.id.webView_live, "field 'webView_live'", BridgeWebView.class);
    target.joinSipConfBtn = Utils.findRequiredViewAsType(source, R.id.joinSipConfBtn, "field 'joinSipConfBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView_live = null;
    target.joinSipConfBtn = null;

    this.target = null;
  }
}
