/*
 * Looks up five views in a WelcomeActivity's layout and stores them in the activity's fields.
 * Clicks on four of those views go to the activity's single onClick method through Butter Knife
 * debouncing listeners. The one-argument constructor binds against the window's decor view, so the
 * activity's content view must already be set. The four clicked views are also kept here so that
 * unbind can detach their listeners; unbind clears both the activity fields and these references,
 * and it can succeed only once.
 */
package com.valdelix.macrochip.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is what marks the bindings as already cleared.
   */
  private WelcomeActivity target;

  /**
   * Kept only so that unbind can remove the listener each of these views received; startBtn gets
   * no listener, so it has no entry here.
   */
  private View versionTvView;
  private View helpBtnView;
  private View setBtnView;
  private View caliBtnView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.version_tv, "field 'versionTv' and method 'onClick'");
    target.versionTv = Utils.castView(view, R.id.version_tv, "field 'versionTv'", TextView.class);
    versionTvView = view;
    // The debouncing listener drops clicks that arrive while an earlier debounced click is still
    // being handled, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // startBtn is bound as a field only; it gets no click listener here.
    target.startBtn = Utils.findRequiredViewAsType(source, R.id.button_start, "field 'startBtn'", CustomButton.class);
    view = Utils.findRequiredView(source, R.id.button_help, "field 'helpBtn' and method 'onClick'");
    target.helpBtn = Utils.castView(view, R.id.button_help, "field 'helpBtn'", CustomButton.class);
    helpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_set, "field 'setBtn' and method 'onClick'");
    target.setBtn = Utils.castView(view, R.id.button_set, "field 'setBtn'", CustomButton.class);
    setBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cali, "field 'caliBtn' and method 'onClick'");
    target.caliBtn = Utils.castView(view, R.id.button_cali, "field 'caliBtn'", CustomButton.class);
    caliBtnView = view;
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
    WelcomeActivity target = this.target;
    // A second unbind fails here instead of dereferencing the view references nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionTv = null;
    target.startBtn = null;
    target.helpBtn = null;
    target.setBtn = null;
    target.caliBtn = null;

    versionTvView.setOnClickListener(null);
    versionTvView = null;
    helpBtnView.setOnClickListener(null);
    helpBtnView = null;
    setBtnView.setOnClickListener(null);
    setBtnView = null;
    caliBtnView.setOnClickListener(null);
    caliBtnView = null;
  }
}
