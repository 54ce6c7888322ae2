/*
 * Connects ConferenceMainLayout_pip's two view fields to views found in a source view, and sends
 * indicator clicks to onClickShowSmallIndicator. unbind reverses this and can run only once.
 */
package cn.com.dormetra.conference.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_pip_ViewBinding<T extends ConferenceMainLayout_pip> implements Unbinder {
    protected T target;

    private View clickTarget;

    @UiThread
    public ConferenceMainLayout_pip_ViewBinding(final T target, View source) {
        this.target = target;

        // ButterKnife's required lookup fails if the view is missing or is not a ViewGroup.
        target.layoutSmallConfMemberContainer = Utils.findRequiredViewAsType(source,
                R.id.layoutSmallConfMemberContainer, "field 'layoutSmallConfMemberContainer'",
                ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivShowSmallIndicator, "field " +
                "'ivShowSmallIndicator' and method 'onClickShowSmallIndicator'");
        target.ivShowSmallIndicator = Utils.castView(view, R.id.ivShowSmallIndicator, "field " +
                "'ivShowSmallIndicator'", ImageView.class);
        // The clicked view is kept so that unbind can remove its listener.
        this.clickTarget = view;
        // A debouncing listener ignores clicks that come in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShowSmallIndicator();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        // target is cleared at the end of unbind, so a second call throws.
        if (t == null)
            throw new IllegalStateException("Bindings already cleared.");

        t.layoutSmallConfMemberContainer = null;
        t.ivShowSmallIndicator = null;

        this.clickTarget.setOnClickListener(null);
        this.clickTarget = null;

        this.target = null;
    }
}
