/*
 * Wires SettingActivity's two check boxes and its back-button click to views found by id, and
 * undoes all of it in unbind.
 */
package com.valdelix.macrochip.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Kept only so unbind can detach the click listener from the back button.
   */
  private View settingBackView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.handCheck = Utils.findRequiredViewAsType(source, R.id.hand_check, "field 'handCheck'", CheckBox.class);
    target.reverseCheck = Utils.findRequiredViewAsType(source, R.id.reverse_check, "field 'reverseCheck'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.setting_back, "method 'onClick'");
    settingBackView = view;
    // The click goes through a DebouncingOnClickListener before reaching SettingActivity.onClick,
    // so a second click arriving while the first is still being handled is ignored.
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
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.handCheck = null;
    target.reverseCheck = null;

    // target is set to null first, so a repeated unbind throws. The listener is removed from the
    // back view as well as the fields being cleared.
    settingBackView.setOnClickListener(null);
    settingBackView = null;
  }
}
