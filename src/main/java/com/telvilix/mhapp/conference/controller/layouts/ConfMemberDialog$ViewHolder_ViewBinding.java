/*
 * Binds the seven views of one conference-member list row into the fields of a
 * ConfMemberDialog.ViewHolder, and clears them again on unbind. The constructor must run before
 * the holder's fields are read, and unbind may run only once per binding.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfMemberDialog$ViewHolder_ViewBinding<T extends ConfMemberDialog.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup searches the row's source view by id, and findRequiredView throws if an id is
   * missing from the row layout. The quoted field name appears in that error.
   */
  @UiThread
  public ConfMemberDialog$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtOffline = Utils.findRequiredViewAsType(source, R.id.txt_offline, "field 'txtOffline'", TextView.class);
    target.checkBoxMute = Utils.findRequiredViewAsType(source, R.id.iv_status_speak, "field 'checkBoxMute'", CheckBox.class);
    target.imageStatusHand = Utils.findRequiredViewAsType(source, R.id.iv_status_hand, "field 'imageStatusHand'", ImageView.class);
    target.imageLock = Utils.findRequiredViewAsType(source, R.id.iv_status_lock, "field 'imageLock'", ImageView.class);
    target.imageTop = Utils.findRequiredViewAsType(source, R.id.iv_status_top, "field 'imageTop'", ImageView.class);
  }

  /**
   * Nulls every bound field and then the target itself, so a second call finds a null target and
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutRoot = null;
    target.txtName = null;
    target.txtOffline = null;
    target.checkBoxMute = null;
    target.imageStatusHand = null;
    target.imageLock = null;
    target.imageTop = null;

    this.target = null;
  }
}
