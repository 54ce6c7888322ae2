/*
 * Connects the four conference entry layouts of the manager screen to the fragment's fields and
 * sends clicks on each of them to its single onClick handler. The clicked view is passed along so
 * the handler can tell the entries apart by id. Each view is also kept in a private field so
 * unbind can later detach its listener. The constructor runs on the UI thread after inflation.
 * unbind clears the target's fields, removes the listeners and drops the target, and a second call
 * throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Conf业务--main界面--Conf界面
 */
public class ConfManagerFragment_ViewBinding<T extends ConfManagerFragment> implements Unbinder {
  /**
   * Held until unbind, where it also serves as the marker that the bindings are still live.
   */
  protected T target;

  private View viewCreateConf;

  private View viewJoinConf;

  private View viewReservationConf;

  private View viewMyAllConf;

  @UiThread
  public ConfManagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with the given description if the id is missing from the inflated layout, so a layout
    // lacking any of the four entries cannot be bound.
    view = Utils.findRequiredView(source, R.id.layout_create_conf, "field 'layout_create_conf' and method 'onClick'");
    target.layout_create_conf = Utils.castView(view, R.id.layout_create_conf, "field 'layout_create_conf'", LinearLayout.class);
    viewCreateConf = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment. It captures
    // the target, so removing it in unbind stops the view from holding on to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_join_conf, "field 'layout_join_conf' and method 'onClick'");
    target.layout_join_conf = Utils.castView(view, R.id.layout_join_conf, "field 'layout_join_conf'", LinearLayout.class);
    viewJoinConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reservation_conf, "field 'layout_reservation_conf' and method 'onClick'");
    target.layout_reservation_conf = Utils.castView(view, R.id.layout_reservation_conf, "field 'layout_reservation_conf'", LinearLayout.class);
    viewReservationConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_my_all_conf, "field 'layout_my_all_conf' and method 'onClick'");
    target.layout_my_all_conf = Utils.castView(view, R.id.layout_my_all_conf, "field 'layout_my_all_conf'", LinearLayout.class);
    viewMyAllConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_create_conf = null;
    target.layout_join_conf = null;
    target.layout_reservation_conf = null;
    target.layout_my_all_conf = null;

    viewCreateConf.setOnClickListener(null);
    viewCreateConf = null;
    viewJoinConf.setOnClickListener(null);
    viewJoinConf = null;
    viewReservationConf.setOnClickListener(null);
    viewReservationConf = null;
    viewMyAllConf.setOnClickListener(null);
    viewMyAllConf = null;

    this.target = null;
  }
}
