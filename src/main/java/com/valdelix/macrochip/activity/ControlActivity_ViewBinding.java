/*
 * Binds the views of the control screen's layout to fields on a ControlActivity and routes their
 * clicks to that activity's handler methods, using Butter Knife's Unbinder contract. The
 * constructor looks up every view by resource id, stores it on the activity and, for clickable
 * ones, keeps a private reference so the listener can be removed later. Clicks go through
 * debouncing listeners to one of six activity methods, chosen per button. Calling unbind once
 * clears every activity field and detaches every listener, so the binding must be created after
 * the layout exists and unbound at most once.
 */
package com.valdelix.macrochip.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.widget.PhotoAnimView;

/**
 * Holds two kinds of state: the activity whose fields it fills, and one View reference per
 * clickable button, kept only so unbind can remove the listener it installed.
 */
public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; unbind treats null here as proof it
   * has already run.
   */
  private ControlActivity target;

  /**
   * Each of these 31 fields mirrors one button that got a click listener below; the 18
   * display-only views get no such field because there is nothing to detach from them.
   */
  private View buttonStopView;
  private View buttonBackView;
  private View buttonPhotoView;
  private View buttonRecoView;
  private View buttonAlbumView;
  private View buttonSpeedView;
  private View buttonAtmosphericView;
  private View buttonGView;
  private View buttonHideView;
  private View buttonHidemoreView;
  private View rollBtnView;
  private View buttonGuijiView;
  private View button3dView;
  private View buttonNoheadView;
  private View buttonGRightView;
  private View buttonTolandView;
  private View buttonToflyView;
  private View trackBtnView;
  private View trackGoBtnView;
  private View detectorHandBtnView;
  private View musicBtnView;
  private View cameraSwitchBtnView;
  private View audioBtnView;
  private View trimBtnView;
  private View zoomBtnView;
  private View zoomInBtnView;
  private View zoomOutBtnView;
  private View btnCameraClosefilterView;
  private View addFilterBtnView;
  private View doubleCameraView;
  private View obstacleBtnView;

  /**
   * Binds against the window's decor view, so it must be called after the activity's content view
   * is set; otherwise the first required lookup finds nothing and fails.
   */
  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up every view under source in one pass, assigns it to the activity and attaches
   * listeners; any missing id or wrong view type makes Butter Knife throw, naming the field from
   * the description string, so binding is all or nothing.
   */
  @UiThread
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    // Reused for each clickable view so the same object can be cast into the activity field, saved
    // for unbind and given a listener.
    View view;
    // Display-only views are found and cast in one call because no listener or saved reference is
    // needed for them.
    target.imageBg = Utils.findRequiredViewAsType(source, R.id.imageBg, "field 'imageBg'", ImageView.class);
    target.trackFlyTv = Utils.findRequiredViewAsType(source, R.id.track_fly_tv, "field 'trackFlyTv'", TrackView.class);
    target.trimLeft = Utils.findRequiredViewAsType(source, R.id.trim_left, "field 'trimLeft'", TrimView.class);
    // Clickable views are looked up untyped first, so the same reference can be stored as a plain
    // View for unbind after the typed cast below. The description text says onClick even where a
    // different handler is wired; Butter Knife uses it only in failure messages.
    view = Utils.findRequiredView(source, R.id.button_stop, "field 'buttonStop' and method 'onClick'");
    // Fails if the view with this id is not a CustomButton, so a layout change to another widget
    // type shows up at bind time rather than as a later ClassCastException.
    target.buttonStop = Utils.castView(view, R.id.button_stop, "field 'buttonStop'", CustomButton.class);
    // Saved so unbind can call setOnClickListener(null) on exactly this view even after the
    // activity field has been nulled.
    buttonStopView = view;
    // The debouncing listener drops a second click that arrives before the first has been handed
    // off, so a rapid double tap runs the handler once. The anonymous class captures the final
    // target, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.trimRight = Utils.findRequiredViewAsType(source, R.id.trim_right, "field 'trimRight'", TrimView.class);
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onClick'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", CustomButton.class);
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Photo and record buttons call dedicated no-argument handlers instead of the shared onClick,
    // so those actions do not depend on the activity switching on the view id.
    view = Utils.findRequiredView(source, R.id.button_photo, "field 'buttonPhoto' and method 'onClick'");
    target.buttonPhoto = Utils.castView(view, R.id.button_photo, "field 'buttonPhoto'", CustomButton.class);
    buttonPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPhotographClick();
      }
    });
    // Same pattern as the photo button: the clicked view is not passed, only onRecordClick is
    // called.
    view = Utils.findRequiredView(source, R.id.button_reco, "field 'buttonReco' and method 'onClick'");
    target.buttonReco = Utils.castView(view, R.id.button_reco, "field 'buttonReco'", CustomButton.class);
    buttonRecoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRecordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_album, "field 'buttonAlbum' and method 'onClick'");
    target.buttonAlbum = Utils.castView(view, R.id.button_album, "field 'buttonAlbum'", CustomButton.class);
    buttonAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_speed, "field 'buttonSpeed' and method 'onClick'");
    target.buttonSpeed = Utils.castView(view, R.id.button_speed, "field 'buttonSpeed'", CustomButton.class);
    buttonSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_atmospheric, "field 'buttonAtmospheric' and method 'onClick'");
    target.buttonAtmospheric = Utils.castView(view, R.id.button_atmospheric, "field 'buttonAtmospheric'", CustomButton.class);
    buttonAtmosphericView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_g, "field 'buttonG' and method 'onClick'");
    target.buttonG = Utils.castView(view, R.id.button_g, "field 'buttonG'", CustomButton.class);
    buttonGView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_hide, "field 'buttonHide' and method 'onClick'");
    target.buttonHide = Utils.castView(view, R.id.button_hide, "field 'buttonHide'", CustomButton.class);
    buttonHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The hide-more button also bypasses the shared onClick and calls onHideMoreClicked with no
    // argument.
    view = Utils.findRequiredView(source, R.id.button_hidemore, "field 'buttonHidemore' and method 'onClick'");
    target.buttonHidemore = Utils.castView(view, R.id.button_hidemore, "field 'buttonHidemore'", CustomButton.class);
    buttonHidemoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHideMoreClicked();
      }
    });
    // The two RockerView controls are bound as display fields only; any touch handling they need
    // has to be attached by the activity itself.
    target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", RockerView.class);
    target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", RockerView.class);
    view = Utils.findRequiredView(source, R.id.button_switch_video, "field 'rollBtn' and method 'onClick'");
    target.rollBtn = Utils.castView(view, R.id.button_switch_video, "field 'rollBtn'", CustomButton.class);
    rollBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Calls onGuijiClicked directly; it is one of four buttons routed to a no-argument handler
    // rather than onClick or onHandClick.
    view = Utils.findRequiredView(source, R.id.button_guiji, "field 'buttonGuiji' and method 'onClick'");
    target.buttonGuiji = Utils.castView(view, R.id.button_guiji, "field 'buttonGuiji'", CustomButton.class);
    buttonGuijiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGuijiClicked();
      }
    });
    // Bound as VerticalTrimView rather than TrimView, unlike trimLeft and trimRight above, so the
    // layout must use that exact class for this id.
    target.trimSide = Utils.findRequiredViewAsType(source, R.id.trim_side, "field 'trimSide'", VerticalTrimView.class);
    view = Utils.findRequiredView(source, R.id.button_3d, "field 'button3d' and method 'onClick'");
    target.button3d = Utils.castView(view, R.id.button_3d, "field 'button3d'", CustomButton.class);
    button3dView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_nohead, "field 'buttonNohead' and method 'onClick'");
    target.buttonNohead = Utils.castView(view, R.id.button_nohead, "field 'buttonNohead'", CustomButton.class);
    buttonNoheadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_g_right, "field 'buttonGRight' and method 'onClick'");
    target.buttonGRight = Utils.castView(view, R.id.button_g_right, "field 'buttonGRight'", CustomButton.class);
    buttonGRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_toland, "field 'buttonToland' and method 'onClick'");
    target.buttonToland = Utils.castView(view, R.id.button_toland, "field 'buttonToland'", CustomButton.class);
    buttonTolandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_tofly, "field 'buttonTofly' and method 'onClick'");
    target.buttonTofly = Utils.castView(view, R.id.button_tofly, "field 'buttonTofly'", CustomButton.class);
    buttonToflyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Progress bar, countdown text and chronometer are plain display views; the activity updates
    // them directly and no listener is involved.
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn' and method 'onClick'");
    target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
    trackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_go_btn, "field 'trackGoBtn' and method 'onClick'");
    target.trackGoBtn = Utils.castView(view, R.id.track_go_btn, "field 'trackGoBtn'", CustomButton.class);
    trackGoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.logcatTv = Utils.findRequiredViewAsType(source, R.id.logcat_tv, "field 'logcatTv'", TextView.class);
    // From here the clicked view is passed to onHandClick instead of onClick; six buttons use it:
    // detector hand, music, camera switch, zoom in, zoom out and double camera.
    view = Utils.findRequiredView(source, R.id.detector_hand_btn, "field 'detectorHandBtn' and method 'onClick'");
    target.detectorHandBtn = Utils.castView(view, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
    detectorHandBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    // Routed to onHandClick, not onClick, so changes to its behaviour belong there.
    view = Utils.findRequiredView(source, R.id.music_btn, "field 'musicBtn' and method 'onClick'");
    target.musicBtn = Utils.castView(view, R.id.music_btn, "field 'musicBtn'", CustomButton.class);
    musicBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    // Also routed to onHandClick; the handler must tell these buttons apart by the clicked view it
    // receives.
    view = Utils.findRequiredView(source, R.id.camera_switch_btn, "field 'cameraSwitchBtn' and method 'onClick'");
    target.cameraSwitchBtn = Utils.castView(view, R.id.camera_switch_btn, "field 'cameraSwitchBtn'", CustomButton.class);
    cameraSwitchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_audio, "field 'audioBtn' and method 'onClick'");
    target.audioBtn = Utils.castView(view, R.id.button_audio, "field 'audioBtn'", CustomButton.class);
    audioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_trim, "field 'trimBtn' and method 'onClick'");
    target.trimBtn = Utils.castView(view, R.id.button_trim, "field 'trimBtn'", CustomButton.class);
    trimBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The zoom toggle goes to onClick, while zoom in and zoom out below go to onHandClick, so zoom
    // logic is split across two handlers.
    view = Utils.findRequiredView(source, R.id.button_zoom, "field 'zoomBtn' and method 'onClick'");
    target.zoomBtn = Utils.castView(view, R.id.button_zoom, "field 'zoomBtn'", CustomButton.class);
    zoomBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Zoom in and zoom out share onHandClick with the hand, music and camera buttons.
    view = Utils.findRequiredView(source, R.id.button_zoom_in, "field 'zoomInBtn' and method 'onClick'");
    target.zoomInBtn = Utils.castView(view, R.id.button_zoom_in, "field 'zoomInBtn'", CustomButton.class);
    zoomInBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_zoom_out, "field 'zoomOutBtn' and method 'onClick'");
    target.zoomOutBtn = Utils.castView(view, R.id.button_zoom_out, "field 'zoomOutBtn'", CustomButton.class);
    zoomOutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    target.obstacleTv = Utils.findRequiredViewAsType(source, R.id.obstacle_tv, "field 'obstacleTv'", TextView.class);
    // The filter list is bound as a RecyclerView; its adapter and layout manager must be set by
    // the activity before it shows anything.
    target.filterListView = Utils.findRequiredViewAsType(source, R.id.filter_listView, "field 'filterListView'", RecyclerView.class);
    // Unlike the other clickable views, this one is cast to ImageView, so it keeps a listener but
    // is not a CustomButton.
    view = Utils.findRequiredView(source, R.id.btn_camera_closefilter, "field 'btnCameraClosefilter' and method 'onClick'");
    target.btnCameraClosefilter = Utils.castView(view, R.id.btn_camera_closefilter, "field 'btnCameraClosefilter'", ImageView.class);
    btnCameraClosefilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_filter, "field 'addFilterBtn' and method 'onClick'");
    target.addFilterBtn = Utils.castView(view, R.id.button_filter, "field 'addFilterBtn'", CustomButton.class);
    addFilterBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Typed only as ViewGroup, so any container class in the layout satisfies the cast; it holds
    // the filter controls bound around it.
    target.mFilterLayout = Utils.findRequiredViewAsType(source, R.id.layout_filter, "field 'mFilterLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_double_camera, "field 'doubleCamera' and method 'onClick'");
    target.doubleCamera = Utils.castView(view, R.id.button_double_camera, "field 'doubleCamera'", CustomButton.class);
    doubleCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHandClick(clickedView);
      }
    });
    // Display-only text; no listener is attached, so it needs no entry in the private View fields.
    target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_obstacle, "field 'obstacleBtn' and method 'onClick'");
    target.obstacleBtn = Utils.castView(view, R.id.button_obstacle, "field 'obstacleBtn'", CustomButton.class);
    obstacleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The last two bindings are display-only, so they appear in unbind's field-clearing block but
    // not in its listener-removal block.
    target.photoAnimView = Utils.findRequiredViewAsType(source, R.id.photo_anim_view, "field 'photoAnimView'", PhotoAnimView.class);
    target.photoReceiveTv = Utils.findRequiredViewAsType(source, R.id.photo_receive_tv, "field 'photoReceiveTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local because the field is nulled before the activity's fields are cleared, and
    // the clearing below still needs the activity.
    ControlActivity target = this.target;
    // A second unbind call fails here, before any view reference is touched, instead of calling
    // setOnClickListener on fields already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so even if a later step throws, a retry fails at the guard
    // rather than repeating part of the cleanup.
    this.target = null;

    // Nulls all 49 view fields set in the constructor, both display-only and clickable, so the
    // activity no longer holds views from the layout after this call.
    target.imageBg = null;
    target.trackFlyTv = null;
    target.trimLeft = null;
    target.buttonStop = null;
    target.trimRight = null;
    target.buttonBack = null;
    target.buttonPhoto = null;
    target.buttonReco = null;
    target.buttonAlbum = null;
    target.buttonSpeed = null;
    target.buttonAtmospheric = null;
    target.buttonG = null;
    target.buttonHide = null;
    target.buttonHidemore = null;
    target.rockerLeft = null;
    target.rockerRight = null;
    target.rollBtn = null;
    target.buttonGuiji = null;
    target.trimSide = null;
    target.button3d = null;
    target.buttonNohead = null;
    target.buttonGRight = null;
    target.buttonToland = null;
    target.buttonTofly = null;
    target.progressBar1 = null;
    target.handCountDownTv = null;
    target.videoTimeChronometer = null;
    target.trackBtn = null;
    target.trackGoBtn = null;
    target.logcatTv = null;
    target.detectorHandBtn = null;
    target.musicBtn = null;
    target.cameraSwitchBtn = null;
    target.hintText = null;
    target.audioBtn = null;
    target.trimBtn = null;
    target.zoomBtn = null;
    target.zoomInBtn = null;
    target.zoomOutBtn = null;
    target.obstacleTv = null;
    target.filterListView = null;
    target.btnCameraClosefilter = null;
    target.addFilterBtn = null;
    target.mFilterLayout = null;
    target.doubleCamera = null;
    target.streamInfoTv = null;
    target.obstacleBtn = null;
    target.photoAnimView = null;
    target.photoReceiveTv = null;

    // Detaching each listener breaks the path from the view to the anonymous listener and from
    // there to the captured activity; nulling the saved field then drops this object's own
    // reference. Every one of the 31 saved views is handled this way.
    buttonStopView.setOnClickListener(null);
    buttonStopView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    buttonPhotoView.setOnClickListener(null);
    buttonPhotoView = null;
    buttonRecoView.setOnClickListener(null);
    buttonRecoView = null;
    buttonAlbumView.setOnClickListener(null);
    buttonAlbumView = null;
    buttonSpeedView.setOnClickListener(null);
    buttonSpeedView = null;
    buttonAtmosphericView.setOnClickListener(null);
    buttonAtmosphericView = null;
    buttonGView.setOnClickListener(null);
    buttonGView = null;
    buttonHideView.setOnClickListener(null);
    buttonHideView = null;
    buttonHidemoreView.setOnClickListener(null);
    buttonHidemoreView = null;
    rollBtnView.setOnClickListener(null);
    rollBtnView = null;
    buttonGuijiView.setOnClickListener(null);
    buttonGuijiView = null;
    button3dView.setOnClickListener(null);
    button3dView = null;
    buttonNoheadView.setOnClickListener(null);
    buttonNoheadView = null;
    buttonGRightView.setOnClickListener(null);
    buttonGRightView = null;
    buttonTolandView.setOnClickListener(null);
    buttonTolandView = null;
    buttonToflyView.setOnClickListener(null);
    buttonToflyView = null;
    trackBtnView.setOnClickListener(null);
    trackBtnView = null;
    trackGoBtnView.setOnClickListener(null);
    trackGoBtnView = null;
    detectorHandBtnView.setOnClickListener(null);
    detectorHandBtnView = null;
    musicBtnView.setOnClickListener(null);
    musicBtnView = null;
    cameraSwitchBtnView.setOnClickListener(null);
    cameraSwitchBtnView = null;
    audioBtnView.setOnClickListener(null);
    audioBtnView = null;
    trimBtnView.setOnClickListener(null);
    trimBtnView = null;
    zoomBtnView.setOnClickListener(null);
    zoomBtnView = null;
    zoomInBtnView.setOnClickListener(null);
    zoomInBtnView = null;
    zoomOutBtnView.setOnClickListener(null);
    zoomOutBtnView = null;
    btnCameraClosefilterView.setOnClickListener(null);
    btnCameraClosefilterView = null;
    addFilterBtnView.setOnClickListener(null);
    addFilterBtnView = null;
    doubleCameraView.setOnClickListener(null);
    doubleCameraView = null;
    // The last pair; all 31 saved fields are now null, and any further use of this binding fails
    // at the guard above.
    obstacleBtnView.setOnClickListener(null);
    obstacleBtnView = null;
  }
}
