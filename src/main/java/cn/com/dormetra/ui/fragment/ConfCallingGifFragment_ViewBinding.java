/*
 * Looks up the calling screen's title text, hang-up button and hang-up layout inside the
 * fragment's root view, stores them in the fragment's fields, and routes clicks on the hang-up
 * button and the animated calling view to the fragment's handlers. The constructor runs once after
 * the layout is inflated. unbind reverses it by clearing the fields, detaching both listeners and
 * dropping the target, after which a second unbind throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfCallingGifFragment_ViewBinding<T extends ConfCallingGifFragment> implements Unbinder {
  protected T target;

  private View viewHangupConf;

  private View viewGifCalling;

  @UiThread
  public ConfCallingGifFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.txtConfTitle = Utils.findRequiredViewAsType(source, R.id.txt_conf_title, "field 'txtConfTitle'", TextView.class);
    // The button's view is also kept in viewHangupConf so unbind can remove its listener. The
    // description string names both the field and the handler for the error raised if the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.btn_hangup_conf, "field 'btnHangupConf' and method 'onClickHangup'");
    target.btnHangupConf = Utils.castView(view, R.id.btn_hangup_conf, "field 'btnHangupConf'", Button.class);
    viewHangupConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHangup();
      }
    });
    target.layoutHangup = Utils.findRequiredViewAsType(source, R.id.layout_hangup, "field 'layoutHangup'", FrameLayout.class);
    // The animated view gets only a click handler and no field on the target, so this binding is
    // the only place that keeps it.
    view = Utils.findRequiredView(source, R.id.gifView_calling, "method 'onClick'");
    viewGifCalling = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtConfTitle = null;
    target.btnHangupConf = null;
    target.layoutHangup = null;

    viewHangupConf.setOnClickListener(null);
    viewHangupConf = null;
    viewGifCalling.setOnClickListener(null);
    viewGifCalling = null;

    this.target = null;
  }
}
