package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.widget.MyListView;

/**
 * Binds the lesson detail screen's list, its scroll-down arrow and its background panel.
 */
public class LessonDetailActivity_ViewBinding<T extends LessonDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LessonDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of another type, fails here when the screen binds.
    target.lessonConfListView = Utils.findRequiredViewAsType(source, R.id.lessonConfListView, "field 'lessonConfListView'", MyListView.class);
    target.iv_lesson_detail_down = Utils.findRequiredViewAsType(source, R.id.iv_lesson_detail_down, "field 'iv_lesson_detail_down'", ImageView.class);
    target.rl_lesson_layout = Utils.findRequiredViewAsType(source, R.id.rl_lesson_layout, "field 'rl_lesson_layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // These three must match the fields set in the constructor.
    target.lessonConfListView = null;
    target.iv_lesson_detail_down = null;
    target.rl_lesson_layout = null;

    this.target = null;
  }
}
