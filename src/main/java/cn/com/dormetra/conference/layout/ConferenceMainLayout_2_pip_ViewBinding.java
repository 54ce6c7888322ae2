/*
 * Connects ConferenceMainLayout_2_pip to its checkbox. The constructor finds the required view,
 * stores it in the target's field and forwards each check change to the target's onCheckChange;
 * unbind undoes all three.
 */
package cn.com.dormetra.conference.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_2_pip_ViewBinding<T extends ConferenceMainLayout_2_pip> implements Unbinder {
  protected T target;

  private View sourceView;

  @UiThread
  public ConferenceMainLayout_2_pip_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the source view, the lookup fails with a message that names the
    // field and the method.
    sourceView = view = Utils.findRequiredView(source, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator' and method 'onCheckChange'");
    target.btnShowSmallIndicator = Utils.castView(view, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator'", CheckBox.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChange(buttonView, isChecked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnShowSmallIndicator = null;

    ((CompoundButton) sourceView).setOnCheckedChangeListener(null);
    sourceView = null;

    this.target = null;
  }
}
