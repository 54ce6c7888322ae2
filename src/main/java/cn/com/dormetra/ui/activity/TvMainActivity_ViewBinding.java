/*
 * Binds TvMainActivity to its layout. The constructor finds the clock text view and stores it in
 * the activity's field, then sends clicks on the three conference buttons to target.onClick
 * through debouncing listeners. It keeps each button so unbind can later clear the listeners, the
 * field and its own references; a second call to unbind fails.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class TvMainActivity_ViewBinding<T extends TvMainActivity> implements Unbinder {
  protected T target;

  private View viewCreateConf;

  private View viewJoinConf;

  private View viewSettingConf;

  @UiThread
  public TvMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the source view; the quoted text names
    // the field or method in that error.
    target.currentTimeTv = Utils.findRequiredViewAsType(source, R.id.currentTime_tv, "field 'currentTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_create_conf, "method 'onClick'");
    viewCreateConf = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_conf, "method 'onClick'");
    viewJoinConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_conf, "method 'onClick'");
    viewSettingConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of the first unbind, so a second call throws here instead of
    // touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentTimeTv = null;

    // Each listener is cleared before its reference is dropped, so the button no longer calls into
    // the activity.
    viewCreateConf.setOnClickListener(null);
    viewCreateConf = null;
    viewJoinConf.setOnClickListener(null);
    viewJoinConf = null;
    viewSettingConf.setOnClickListener(null);
    viewSettingConf = null;

    this.target = null;
  }
}
