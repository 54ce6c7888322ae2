/*
 * Fills ConfListActivity's tab strip and pager fields after the base binding, and clears them
 * again on unbind; a missing or wrongly typed view makes the constructor throw, naming the field.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.widget.NoScrollViewPager;
import cn.com.dormetra.ui.widget.PagerSlidingTabStrip;

public class ConfListActivity_ViewBinding<T extends ConfListActivity> extends AppBaseActivity_ViewBinding<T> {
    @UiThread
    public ConfListActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.tabs = Utils.findRequiredViewAsType(source, R.id.conf_list_tabs, "field 'tabs'", PagerSlidingTabStrip.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.conf_list_pager, "field 'pager'", NoScrollViewPager.class);
    }

    @Override
    public void unbind() {
        // Read before super.unbind() so the fields can still be cleared whatever the superclass
        // does to this.target.
        T target = this.target;

        super.unbind();

        target.tabs = null;
        target.pager = null;
    }
}
