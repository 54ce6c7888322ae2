package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the session screen's conference bar, call button and calling text (each optional in the
 * layout) and routes the conference bar's click to SessionActivity; unbind undoes it.
 */
public class SessionActivity_ViewBinding<T extends SessionActivity> implements Unbinder {
  protected T target;

  private View viewInConfBar;

  @UiThread
  public SessionActivity_ViewBinding(T target) {
    // Binds against the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SessionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Optional: a layout without this view leaves the field null instead of throwing.
    target.btnHangupConf = Utils.findOptionalViewAsType(source, R.id.btn_hangup_conf, "field 'btnHangupConf'", CheckBox.class);
    target.rlCallingText = Utils.findOptionalViewAsType(source, R.id.layout_calling_text, "field 'rlCallingText'", RelativeLayout.class);
    // Looked up directly, so a layout without the bar leaves inConfBar null and sets no listener.
    view = source.findViewById(R.id.in_conf_bar);
    target.inConfBar = (Button) view;
    viewInConfBar = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnHangupConf = null;
    target.inConfBar = null;
    target.rlCallingText = null;

    // Only a listener that was set is cleared, because the bar is optional.
    if (viewInConfBar != null) {
      viewInConfBar.setOnClickListener(null);
      viewInConfBar = null;
    }
  }
}
