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
 * Wires the hang-up box, the in-conference bar and the calling text to SessionActivity. All three
 * are optional: a layout without them leaves the fields null, and the bar's click is bound only
 * when the bar is there.
 */
public class SessionActivity_ViewBinding<T extends SessionActivity> implements Unbinder {
  protected T target;

  private View inConfBarView;

  @UiThread
  public SessionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.btnHangupConf = Utils.findOptionalViewAsType(source, R.id.btn_hangup_conf, "field 'btnHangupConf'", CheckBox.class);
    view = source.findViewById(R.id.in_conf_bar);
    target.inConfBar = Utils.castView(view, R.id.in_conf_bar, "field 'inConfBar'", Button.class);
    if (view != null) {
      inConfBarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.rlCallingText = Utils.findOptionalViewAsType(source, R.id.layout_calling_text, "field 'rlCallingText'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnHangupConf = null;
    target.inConfBar = null;
    target.rlCallingText = null;

    if (inConfBarView != null) {
      inConfBarView.setOnClickListener(null);
      inConfBarView = null;
    }

    this.target = null;
  }
}
