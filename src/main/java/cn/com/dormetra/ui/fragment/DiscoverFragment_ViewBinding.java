package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Sends clicks on the live course entry to onClickLessonCourse.
 */
public class DiscoverFragment_ViewBinding<T extends DiscoverFragment> implements Unbinder {
  protected T target;

  private View viewLiveCourse;

  @UiThread
  public DiscoverFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout lacks this view; the text names the bound method in
    // that error.
    view = Utils.findRequiredView(source, R.id.layout_live_course, "method 'onClickLessonCourse'");
    viewLiveCourse = view;
    // The debouncing listener drops clicks that come too close together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLessonCourse();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The listener is removed so the view stops holding the target.
    viewLiveCourse.setOnClickListener(null);
    viewLiveCourse = null;

    this.target = null;
  }
}
