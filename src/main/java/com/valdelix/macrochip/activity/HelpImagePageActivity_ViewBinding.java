/*
 * Wires HelpImagePageActivity's three bound fields to views found by id and clears them again on
 * unbind. The one-argument constructor searches the activity window's decor view. Each lookup
 * fails with the quoted field description when the id is missing or the view has another type.
 */
package com.valdelix.macrochip.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.R;

public class HelpImagePageActivity_ViewBinding implements Unbinder {
  private HelpImagePageActivity target;

  @UiThread
  public HelpImagePageActivity_ViewBinding(HelpImagePageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpImagePageActivity_ViewBinding(HelpImagePageActivity target, View source) {
    this.target = target;

    target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpImagePageActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call throws instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentVp = null;
    target.backBtn = null;
    target.indicatorView = null;
  }
}
