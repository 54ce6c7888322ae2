/*
 * Binds the name and value text views of one network-info list row to its holder's fields by
 * looking each id up in the row view, and clears them again on unbind; the constructor must run
 * before unbind, and unbind may run only once.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

@SuppressWarnings("UnusedDeclaration")
public class NetworkInfoDialog$ViewHolder_ViewBinding<T extends NetworkInfoDialog.ViewHolder>
        implements Unbinder {

    protected T target;

    @UiThread
    public NetworkInfoDialog$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time if the id is missing or the view is not a
        // TextView, so a layout change shows up here first.
        target.txtName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'txtName'", TextView.class);
        target.txtLossRate = Utils.findRequiredViewAsType(source, R.id.item_value, "field 'txtLossRate'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.txtName = null;
        target.txtLossRate = null;

        this.target = null;
    }
}
