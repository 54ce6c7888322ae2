/*
 * Connects the dialog to its layout. It looks up the list view and the two local loss text views
 * by id, assigns them to the dialog's fields, and sends clicks on the close icon to the dialog's
 * onClick. unbind nulls those fields, removes the click listener and may run only once.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

@SuppressWarnings("UnusedDeclaration")
public class NetworkInfoDialog_ViewBinding<T extends NetworkInfoDialog>
        implements Unbinder {

    protected T target;

    private View viewClose;

    @UiThread
    public NetworkInfoDialog_ViewBinding(final T target, View source) {
        this.target = target;

        target.recyclerLossRate = Utils.findRequiredViewAsType(source, R.id.recycler_loss_rate, "field 'recyclerLossRate'", RecyclerView.class);
        target.txtLocalAudioLossRate = Utils.findRequiredViewAsType(source, R.id.txt_local_audio_loss_rate, "field 'txtLocalAudioLossRate'", TextView.class);
        target.txtLocalVideoLossRate = Utils.findRequiredViewAsType(source, R.id.txt_local_video_loss_rate, "field 'txtLocalVideoLossRate'", TextView.class);

        // The close view is kept so unbind can remove its listener later; the debouncing listener
        // drops clicks that arrive in quick succession.
        viewClose = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        ((View)viewClose).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared by the first unbind, so any later call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.recyclerLossRate = null;
        target.txtLocalAudioLossRate = null;
        target.txtLocalVideoLossRate = null;

        // Removing the listener stops a late click from reaching a dialog whose fields are already
        // null.
        viewClose.setOnClickListener(null);
        viewClose = null;

        this.target = null;
    }
}
