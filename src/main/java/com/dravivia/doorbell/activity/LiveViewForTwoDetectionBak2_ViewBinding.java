/*
 * Binds the views of a LiveViewForTwoDetectionBak2 screen and undoes that binding. Construction
 * resolves 27 required views under source into target fields, including a CutGrideView and a
 * portrait LinearLayout, and hooks seven views to target methods through debounced click
 * listeners. Those seven are also held here: two of them (back and delete_detection) have no
 * target field, and unbind nulls the target's fields for the rest before it reaches their
 * listeners. A single unbind call clears all 27 fields and the seven listeners; a second call
 * throws.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.CutGrideView;
import com.dravivia.doorbell.widget.CutTopView;
import com.dravivia.doorbell.widget.DragPolygonView;

public class LiveViewForTwoDetectionBak2_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; its null value is the guard against unbinding twice.
   */
  private LiveViewForTwoDetectionBak2 target;

  /**
   * Binder-side reference to full_back, used only to detach its listener, because unbind nulls
   * target.fullBack first. The other six View fields follow the same pattern.
   */
  private View fullBackView;

  private View detectionSaveView;

  private View detectionEditImgView;

  private View detectionSelectAllView;

  private View detectionAddView;

  private View backView;

  private View deleteMoreView;

  /**
   * Each Utils lookup throws IllegalStateException when its id is absent under source or the view
   * is not of the requested class. The quoted description identifies the field or method in that
   * message, and earlier assignments are not rolled back.
   */
  public LiveViewForTwoDetectionBak2_ViewBinding(LiveViewForTwoDetectionBak2 target, View source) {
    this.target = target;

    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_background, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'mSurfaceView'", SurfaceView.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_views, "field 'mTitleViews'", RelativeLayout.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
    target.detectionCutView1 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view1, "field 'detectionCutView1'", CutTopView.class);
    target.detectionCutView2 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view2, "field 'detectionCutView2'", CutTopView.class);
    target.detectionCutView3 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view3, "field 'detectionCutView3'", CutTopView.class);
    target.dragPolygonView1 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view1, "field 'dragPolygonView1'", DragPolygonView.class);
    target.dragPolygonView2 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view2, "field 'dragPolygonView2'", DragPolygonView.class);
    target.dragPolygonView3 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view3, "field 'dragPolygonView3'", DragPolygonView.class);
    // The target field detectionGrideView1 takes the view with id detection_gride_view, typed as
    // CutGrideView. It is looked up only and gets no listener.
    target.detectionGrideView1 = Utils.findRequiredViewAsType(source, R.id.detection_gride_view, "field 'detectionGrideView1'", CutGrideView.class);
    // Fields that also take a click go through findRequiredView and then castView, so the same
    // View is stored typed on the target and untyped here for the listener.
    view = Utils.findRequiredView(source, R.id.full_back, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back, "field 'fullBack'", ImageView.class);
    fullBackView = view;
    // The listener holds the constructor's target parameter directly, so the screen stays
    // referenced until unbind replaces the listener with null. Debouncing is shared across all
    // DebouncingOnClickListener instances: after any debounced click, further ones are ignored
    // until a re-enable posted to the main thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backScreen();
      }
    });
    // Stored without listeners, unlike full_back.
    target.fullSave = Utils.findRequiredViewAsType(source, R.id.full_save, "field 'fullSave'", ImageView.class);
    target.fullDelete = Utils.findRequiredViewAsType(source, R.id.full_delete, "field 'fullDelete'", ImageView.class);
    target.detectionEditLayout = Utils.findRequiredViewAsType(source, R.id.detection_edit_layout, "field 'detectionEditLayout'", RelativeLayout.class);
    target.detectionEdit = Utils.findRequiredViewAsType(source, R.id.detection_edit, "field 'detectionEdit'", EditText.class);
    target.detectionListView = Utils.findRequiredViewAsType(source, R.id.detection_list_view, "field 'detectionListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.detection_save, "field 'detectionSave' and method 'goSaveDetection'");
    target.detectionSave = Utils.castView(view, R.id.detection_save, "field 'detectionSave'", ImageView.class);
    detectionSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSaveDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_edit_img, "field 'detectionEditImg' and method 'goEditDetection'");
    target.detectionEditImg = Utils.castView(view, R.id.detection_edit_img, "field 'detectionEditImg'", ImageView.class);
    detectionEditImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goEditDetection();
      }
    });
    // The id detection_seleceted_all_img and the field detectionSeletecedAllImg are used exactly
    // as spelled; a tap calls goSelectView.
    view = Utils.findRequiredView(source, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    detectionSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSelectView();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_add_layout, "field 'detectionAddLayout' and method 'addDetection'");
    target.detectionAddLayout = Utils.castView(view, R.id.detection_add_layout, "field 'detectionAddLayout'", RelativeLayout.class);
    detectionAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDetection();
      }
    });
    target.detectionDeleteLayout = Utils.findRequiredViewAsType(source, R.id.detection_delete_layout, "field 'detectionDeleteLayout'", RelativeLayout.class);
    // Portrait container typed as LinearLayout; a different class at this id makes the lookup
    // throw.
    target.detection_portrait_layout = Utils.findRequiredViewAsType(source, R.id.detection_portrait_layout, "field 'detection_portrait_layout'", LinearLayout.class);
    target.settingTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'settingTips'", TextView.class);
    // The description names only backOnClick, so nothing is assigned on the target; backView is
    // the one reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    // The same click-only binding for delete_detection, calling deleteMoreDetection.
    view = Utils.findRequiredView(source, R.id.delete_detection, "method 'deleteMoreDetection'");
    deleteMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteMoreDetection();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local, then nulls the field before touching anything else, so
    // calling unbind again throws IllegalStateException rather than clearing a second time.
    LiveViewForTwoDetectionBak2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every target field the constructor set, in the same order, including
    // detectionGrideView1 and detection_portrait_layout.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mTitleViews = null;
    target.surfaceMain = null;
    target.detectionCutView1 = null;
    target.detectionCutView2 = null;
    target.detectionCutView3 = null;
    target.dragPolygonView1 = null;
    target.dragPolygonView2 = null;
    target.dragPolygonView3 = null;
    target.detectionGrideView1 = null;
    target.fullBack = null;
    target.fullSave = null;
    target.fullDelete = null;
    target.detectionEditLayout = null;
    target.detectionEdit = null;
    target.detectionListView = null;
    target.detectionSave = null;
    target.detectionEditImg = null;
    target.detectionSeletecedAllImg = null;
    target.detectionAddLayout = null;
    target.detectionDeleteLayout = null;
    target.detection_portrait_layout = null;
    target.settingTips = null;

    // Each pair drops the listener, and with it the captured target, then drops the binder's own
    // view reference. The calls are unchecked, so they rely on a constructor that completed.
    fullBackView.setOnClickListener(null);
    fullBackView = null;
    detectionSaveView.setOnClickListener(null);
    detectionSaveView = null;
    detectionEditImgView.setOnClickListener(null);
    detectionEditImgView = null;
    detectionSelectAllView.setOnClickListener(null);
    detectionSelectAllView = null;
    detectionAddView.setOnClickListener(null);
    detectionAddView = null;
    backView.setOnClickListener(null);
    backView = null;
    deleteMoreView.setOnClickListener(null);
    deleteMoreView = null;
  }
}
