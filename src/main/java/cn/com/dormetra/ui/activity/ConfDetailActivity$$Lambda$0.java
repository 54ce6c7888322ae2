/*
 * Forwards every checked-state change on a CompoundButton to
 * ConfDetailActivity.onAuthorityChanged, passing through both the button and the new checked
 * value.
 */
package cn.com.dormetra.ui.activity;

import android.widget.CompoundButton;

final class ConfDetailActivity$$Lambda$0 implements CompoundButton.OnCheckedChangeListener {
    private final ConfDetailActivity arg$1;

    ConfDetailActivity$$Lambda$0(ConfDetailActivity confDetailActivity) {
        this.arg$1 = confDetailActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.arg$1.onAuthorityChanged(compoundButton, z);
    }
}
