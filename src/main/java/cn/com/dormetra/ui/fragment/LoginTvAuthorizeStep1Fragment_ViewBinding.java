/*
 * Binds LoginTvAuthorizeStep1Fragment's annotated fields to views found in source, and sends login
 * button clicks to onClickLogin through a debouncing listener. unbind clears the fields and the
 * listener and can run only once.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class LoginTvAuthorizeStep1Fragment_ViewBinding<T extends LoginTvAuthorizeStep1Fragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View btnLoginView;

  @UiThread
  public LoginTvAuthorizeStep1Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editAuthorize = Utils.findRequiredViewAsType(source, R.id.ed_authorize, "field 'editAuthorize'", EditText.class);
    // One lookup serves both the field and the click handler; findRequiredView throws if the id is
    // missing from source.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClickLogin'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.editAuthorize = null;
    target.btnLogin = null;

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;

    this.target = null;
  }
}
