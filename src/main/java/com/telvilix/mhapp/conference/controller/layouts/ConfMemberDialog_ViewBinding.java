/*
 * Attaches a ConfMemberDialog to its layout. The constructor fills the dialog's fields for the
 * member count, the search box, the current-speaker text, the three range radio buttons and their
 * group, the member list, the search bar, the divider lines and the list container. It then hooks
 * the callbacks: text edits go to onTextChanged, check changes to onCheckedChanged, and clicks on
 * the add-member and cancel-search views to onClick. unbind undoes each step and throws if it is
 * called again.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfMemberDialog_ViewBinding<T extends ConfMemberDialog> implements Unbinder {
  protected T target;

  private View editScanMemberView;

  /**
   * The watcher instance is kept so unbind can remove this exact object, since
   * removeTextChangedListener matches listeners by instance.
   */
  private TextWatcher scanTextWatcher;

  private View allMemberView;

  private View currentMemberView;

  private View searchView;

  private View addMemberView;

  private View cancelSearchView;

  @UiThread
  public ConfMemberDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException with the quoted field name if the id is
    // missing or the view has another type, so every view listed here must exist in the dialog's
    // layout.
    target.txtConfMemberNum = Utils.findRequiredViewAsType(source, R.id.txt_conf_member_num, "field 'txtConfMemberNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_scan_member, "field 'editScanMember' and method 'onTextChanged'");
    target.editScanMember = Utils.castView(view, R.id.edit_scan_member, "field 'editScanMember'", EditText.class);
    editScanMemberView = view;
    // Only afterTextChanged forwards anything; it hands the dialog the full edited text once per
    // change, and the other two callbacks do nothing.
    scanTextWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
        target.onTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(scanTextWatcher);
    target.txtCurrentSpeakMember = Utils.findRequiredViewAsType(source, R.id.txt_current_speak_member, "field 'txtCurrentSpeakMember'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rb_all_member, "field 'rbAllMember' and method 'onCheckedChanged'");
    target.rbAllMember = Utils.castView(view, R.id.rb_all_member, "field 'rbAllMember'", RadioButton.class);
    allMemberView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // All three radio buttons share one handler that receives the button and its new state. It
      // fires on unchecking as well as checking, so the dialog sees both transitions and must read
      // the boolean.
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_current_member, "field 'rbCurrentMember' and method 'onCheckedChanged'");
    target.rbCurrentMember = Utils.castView(view, R.id.rb_current_member, "field 'rbCurrentMember'", RadioButton.class);
    currentMemberView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_search, "field 'rbSearch' and method 'onCheckedChanged'");
    target.rbSearch = Utils.castView(view, R.id.rb_search, "field 'rbSearch'", RadioButton.class);
    searchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0,p1);
      }
    });
    target.rgroupShowMemberRange = Utils.findRequiredViewAsType(source, R.id.rgroup_show_member_range, "field 'rgroupShowMemberRange'", RadioGroup.class);
    target.recyclerMembers = Utils.findRequiredViewAsType(source, R.id.recycler_members, "field 'recyclerMembers'", RecyclerView.class);
    target.laySearch = Utils.findRequiredViewAsType(source, R.id.lay_search, "field 'laySearch'", LinearLayout.class);
    // The two divider lines are plain views, so they are looked up without a type cast.
    target.vLineBottomAllMember = Utils.findRequiredView(source, R.id.v_line_bottom_all_member, "field 'vLineBottomAllMember'");
    target.vLineBottomCurrentMember = Utils.findRequiredView(source, R.id.v_line_bottom_current_member, "field 'vLineBottomCurrentMember'");
    target.layoutRecyclerMembers = Utils.findRequiredViewAsType(source, R.id.layout_recycler_members, "field 'layoutRecyclerMembers'", FrameLayout.class);
    // These two views are bound only for clicks; the dialog keeps no field for them, so this class
    // holds the only references.
    view = Utils.findRequiredView(source, R.id.image_add_member, "method 'onClick'");
    addMemberView = view;
    // Debounced: after one click is delivered, further clicks are dropped until the main thread
    // runs its next posted task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel_search, "method 'onClick'");
    cancelSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The dialog fields are nulled first. The listeners are then detached through the views kept
    // in this class, using the same casts that were used when the listeners were attached.
    target.txtConfMemberNum = null;
    target.editScanMember = null;
    target.txtCurrentSpeakMember = null;
    target.rbAllMember = null;
    target.rbCurrentMember = null;
    target.rbSearch = null;
    target.rgroupShowMemberRange = null;
    target.recyclerMembers = null;
    target.laySearch = null;
    target.vLineBottomAllMember = null;
    target.vLineBottomCurrentMember = null;
    target.layoutRecyclerMembers = null;

    ((TextView) editScanMemberView).removeTextChangedListener(scanTextWatcher);
    scanTextWatcher = null;
    editScanMemberView = null;
    ((CompoundButton) allMemberView).setOnCheckedChangeListener(null);
    allMemberView = null;
    ((CompoundButton) currentMemberView).setOnCheckedChangeListener(null);
    currentMemberView = null;
    ((CompoundButton) searchView).setOnCheckedChangeListener(null);
    searchView = null;
    addMemberView.setOnClickListener(null);
    addMemberView = null;
    cancelSearchView.setOnClickListener(null);
    cancelSearchView = null;

    this.target = null;
  }
}
