/*
 * Connects the authorization-code fragment to its layout. The constructor looks up the three
 * required views and assigns them to the fragment's fields. It also attaches debouncing click
 * listeners that call onClickLogin, onClickAccountLogin and onClickBack. unbind undoes this by
 * clearing the fields, detaching the listeners and dropping the target. A second call to unbind
 * throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class Login4AuthorizeStep1Fragment_ViewBinding<T extends Login4AuthorizeStep1Fragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null as the sign that the bindings
     * were already cleared.
     */
    protected T target;

    /**
     * Keeps the three clickable views so that unbind can still remove their listeners after the
     * fragment's fields have been nulled; only the login button is also a fragment field.
     */
    private View view2131296385;
    private View view2131296465;
    private View view2131298094;

    @UiThread
    public Login4AuthorizeStep1Fragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // description string goes into that error message.
        target.editAuthorize = Utils.findRequiredViewAsType(source, R.id.ed_authorize, "field 'editAuthorize'", EditText.class);
        target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
        // The login button is looked up once and serves both as the btnLogin field and as the
        // source of login clicks.
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClickLogin'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        view2131296465 = view;
        // The debouncing listener from ButterKnife drops clicks that come in while an earlier one
        // is still being handled, so a quick double tap does not start two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_account_login, "method 'onClickAccountLogin'");
        view2131298094 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAccountLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClickBack'");
        view2131296385 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editAuthorize = null;
        target.action_bar_title = null;
        target.btnLogin = null;

        // Removing the listeners stops the views from keeping references to the fragment after
        // unbinding.
        view2131296465.setOnClickListener(null);
        view2131296465 = null;
        view2131298094.setOnClickListener(null);
        view2131298094 = null;
        view2131296385.setOnClickListener(null);
        view2131296385 = null;

        this.target = null;
    }
}
