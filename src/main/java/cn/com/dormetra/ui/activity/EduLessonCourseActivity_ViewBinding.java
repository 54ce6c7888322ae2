package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.widget.LessonGridView;

/**
 * Binds the timetable screen's views and its logout button to the activity.
 */
public class EduLessonCourseActivity_ViewBinding<T extends EduLessonCourseActivity> implements Unbinder {
  protected T target;

  private View btLogoutView;

  @UiThread
  public EduLessonCourseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required view throws if it is absent or not of the given type, and the message names
    // the field.
    target.lessonGridView = Utils.findRequiredViewAsType(source, R.id.mx_lesson_gridview, "field 'lessonGridView'", LessonGridView.class);
    target.mx_all_lesson_layout = Utils.findRequiredViewAsType(source, R.id.mx_lesson_list_relativeLayout, "field 'mx_all_lesson_layout'", RelativeLayout.class);
    target.mx_no_lesson_layout = Utils.findRequiredViewAsType(source, R.id.mx_lesson_no_lesson, "field 'mx_no_lesson_layout'", RelativeLayout.class);
    target.mLessonLayout = Utils.findRequiredViewAsType(source, R.id.mx_session_ll_lession, "field 'mLessonLayout'", ViewGroup.class);
    target.session_list_name_tv = Utils.findRequiredViewAsType(source, R.id.session_list_name_tv, "field 'session_list_name_tv'", TextView.class);
    target.mx_session_ll_lession_tv = Utils.findRequiredViewAsType(source, R.id.mx_session_ll_lession_tv, "field 'mx_session_ll_lession_tv'", TextView.class);
    target.mx_lesson_week00 = Utils.findRequiredViewAsType(source, R.id.mx_lesson_week00, "field 'mx_lesson_week00'", TextView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    // Logout is bound only as a method, with no field. Its view is kept so unbind can clear the
    // listener.
    view = Utils.findRequiredView(source, R.id.bt_logout, "method 'onClickLogout'");
    btLogoutView = view;
    // The debouncing listener turns rapid repeated taps into one onClickLogout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The activity's fields are nulled so it no longer holds these views.
    target.lessonGridView = null;
    target.mx_all_lesson_layout = null;
    target.mx_no_lesson_layout = null;
    target.mLessonLayout = null;
    target.session_list_name_tv = null;
    target.mx_session_ll_lession_tv = null;
    target.mx_lesson_week00 = null;
    target.progress_bar = null;

    // The listener references target, so it is removed before the view is released.
    btLogoutView.setOnClickListener(null);
    btLogoutView = null;

    this.target = null;
  }
}
