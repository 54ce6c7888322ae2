package cn.com.dormetra.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the member list, the manage entry, the button bar with its count, and the clicks on the
 * manage entry and OK, on top of the action bar bindings of the parent class.
 */
public class NewGroupMembersActivity_ViewBinding<T extends NewGroupMembersActivity> extends AppBaseActivity_ViewBinding<T> {
  private View memberManagerView;

  private View okView;

  @UiThread
  public NewGroupMembersActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Each required view throws at bind time if its id is missing from the layout.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_members, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.member_manager_rl, "field 'member_manager_rl' and method 'onClick'");
    target.member_manager_rl = view;
    memberManagerView = view;
    // Both clicks go to the same onClick, which tells them apart by view id. The debouncing
    // listener drops quick repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layout_buttons_container = Utils.findRequiredView(source, R.id.layout_buttons_container, "field 'layout_buttons_container'");
    target.select_number_tv = Utils.findRequiredViewAsType(source, R.id.select_number_tv, "field 'select_number_tv'", TextView.class);
    // The OK button has no field, only the click.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The base binding is released first; the target is read beforehand because the base unbind
    // drops its reference.
    super.unbind();

    target.listView = null;
    target.member_manager_rl = null;
    target.layout_buttons_container = null;
    target.select_number_tv = null;

    // The listeners are cleared and the views dropped, so the binding keeps no view alive after
    // unbind.
    memberManagerView.setOnClickListener(null);
    memberManagerView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
