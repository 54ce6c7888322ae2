/*
 * Wires SelectAreaFragment to its layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields, and attaches listeners that forward list item clicks to
 * onItemClick and tab clicks to onClickTab. The views that received listeners are also kept here,
 * so unbind can detach the listeners and clear every reference. A second unbind throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class SelectAreaFragment_ViewBinding<T extends SelectAreaFragment> implements Unbinder {
  protected T target;

  private View viewAreaList;

  private View viewProvince;

  private View viewCity;

  private View viewDistrict;

  @UiThread
  public SelectAreaFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mIndicatorView = Utils.findRequiredView(source, R.id.iv_selected_area_indicator, "field 'mIndicatorView'");
    view = Utils.findRequiredView(source, R.id.vertital_listView, "field 'mAreaListView' and method 'onItemClick'");
    target.mAreaListView = Utils.castView(view, R.id.vertital_listView, "field 'mAreaListView'", ListView.class);
    this.viewAreaList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.province_selected, "method 'onClickTab'");
    this.viewProvince = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap switches the tab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.city_selected, "method 'onClickTab'");
    this.viewCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.district_selected, "method 'onClickTab'");
    this.viewDistrict = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTab(clicked);
      }
    });
    // The array order province, city, district is what makes an index into mTabViews equal to a
    // level in the fragment.
    target.mTabViews = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.province_selected, "field 'mTabViews'", TextView.class), Utils.findRequiredViewAsType(source, R.id.city_selected, "field 'mTabViews'", TextView.class), Utils.findRequiredViewAsType(source, R.id.district_selected, "field 'mTabViews'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so this check rejects a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mIndicatorView = null;
    target.mAreaListView = null;
    target.mTabViews = null;

    ((AdapterView<?>) this.viewAreaList).setOnItemClickListener(null);
    this.viewAreaList = null;
    this.viewProvince.setOnClickListener(null);
    this.viewProvince = null;
    this.viewCity.setOnClickListener(null);
    this.viewCity = null;
    this.viewDistrict.setOnClickListener(null);
    this.viewDistrict = null;

    this.target = null;
  }
}
