package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Wires the record indicator stub and the cancel button to PttIMActivity; both are required.
 */
public class PttIMActivity_ViewBinding<T extends PttIMActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PttIMActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both views are required: a layout without either id throws at bind time.
    target.vsRecordIndicator = Utils.findRequiredViewAsType(source, R.id.vs_record_indicator, "field 'vsRecordIndicator'", ViewStub.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vsRecordIndicator = null;
    target.cancelButton = null;

    // target is cleared last, which marks the binding as unbound. Subclasses must call this
    // through super.
    this.target = null;
  }
}
