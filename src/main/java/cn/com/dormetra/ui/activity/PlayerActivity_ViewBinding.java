/*
 * Fills PlayerActivity's four annotated view fields with views found by id in the source view, and
 * sets them back to null on unbind.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class PlayerActivity_ViewBinding<T extends PlayerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PlayerActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has another type, so a
    // layout without any of these views fails at bind time.
    target.player_surfaceView = Utils.findRequiredViewAsType(source, R.id.player_surfaceView, "field 'player_surfaceView'", SurfaceView.class);
    target.live_control_rl = Utils.findRequiredViewAsType(source, R.id.live_control_rl, "field 'live_control_rl'", LinearLayout.class);
    target.back_btn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'back_btn'", Button.class);
    target.joinSipConfBtn = Utils.findRequiredViewAsType(source, R.id.joinSipConfBtn, "field 'joinSipConfBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.player_surfaceView = null;
    target.live_control_rl = null;
    target.back_btn = null;
    target.joinSipConfBtn = null;

    this.target = null;
  }
}
