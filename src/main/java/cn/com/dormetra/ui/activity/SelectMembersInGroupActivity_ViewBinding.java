/*
 * Generated binder that extends the parent screen's binder. super binds the inherited views, then
 * back_btn and btn_ok are both wired to the single onClick(View) method, which tells them apart by
 * id. unbind lets the parent clear its bindings first, then removes these two listeners.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class SelectMembersInGroupActivity_ViewBinding<T extends SelectMembersInGroupActivity> extends NewGroupMembersActivity_ViewBinding<T> {
  private View backBtnView;

  private View okBtnView;

  @UiThread
  public SelectMembersInGroupActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so onClick can switch on its id; btn_ok below uses the
        // same route.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    // These views were kept at bind time only so their listeners can be removed here.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
