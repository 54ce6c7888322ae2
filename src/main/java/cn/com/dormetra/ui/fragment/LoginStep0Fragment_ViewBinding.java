package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the authorisation-code link of the login start page, which is both a field and the click
 * target of onClickAuthorizeCodeLogin.
 */
public class LoginStep0Fragment_ViewBinding<T extends LoginStep0Fragment> implements Unbinder {
  protected T target;

  private View viewAuthorizeCodeLogin;

  @UiThread
  public LoginStep0Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One view serves as both the field and the click target, so it is looked up once.
    view = Utils.findRequiredView(source, R.id.txt_authorize_code_login, "field 'txtCodeLogin' and method 'onClickAuthorizeCodeLogin'");
    // castView fails if the view is not a TextView.
    target.txtCodeLogin = Utils.castView(view, R.id.txt_authorize_code_login, "field 'txtCodeLogin'", TextView.class);
    viewAuthorizeCodeLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAuthorizeCodeLogin();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The field is cleared so the fragment no longer holds the view.
    target.txtCodeLogin = null;

    viewAuthorizeCodeLogin.setOnClickListener(null);
    viewAuthorizeCodeLogin = null;

    this.target = null;
  }
}
