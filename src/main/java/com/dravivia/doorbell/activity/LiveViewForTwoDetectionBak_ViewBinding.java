/*
 * Attaches a LiveViewForTwoDetectionBak screen to its layout. The constructor resolves 25 required
 * views under source into fields of the target and registers seven debounced click listeners that
 * call target handlers such as backScreen, goEditDetection and deleteMoreDetection. The seven
 * clicked views are kept here too, so unbind can reach them after it has nulled the target's
 * fields; back and delete_detection are held only by this binder. unbind is single-use: it clears
 * the fields, removes the listeners and throws if called again.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.CutTopView;
import com.dravivia.doorbell.widget.DragPolygonView;

public class LiveViewForTwoDetectionBak_ViewBinding implements Unbinder {
  /**
   * The bound screen. unbind sets it to null first, and that null is its guard against a second
   * call.
   */
  private LiveViewForTwoDetectionBak target;

  private View fullBackView;

  private View detectionSaveView;

  private View detectionEditImgView;

  private View detectionSelectAllView;

  private View detectionAddView;

  private View backView;

  /**
   * The only reference to delete_detection anywhere in the binding, kept so unbind can detach
   * deleteMoreDetection.
   */
  private View deleteMoreView;

  /**
   * Views are resolved in declaration order. A missing id or a wrong class throws
   * IllegalStateException with the quoted description and stops construction, leaving earlier
   * fields and listeners in place.
   */
  public LiveViewForTwoDetectionBak_ViewBinding(LiveViewForTwoDetectionBak target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts; it is used for views that only need a field.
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
    // For a view that is both stored and clicked, findRequiredView fetches it once, castView types
    // it for the field, and the same object is remembered in fullBackView.
    view = Utils.findRequiredView(source, R.id.full_back, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back, "field 'fullBack'", ImageView.class);
    fullBackView = view;
    // The listener keeps the constructor's target parameter alive until unbind detaches it.
    // DebouncingOnClickListener disables all its instances after a click until a main-thread post
    // re-enables them, so a rapid second tap on any debounced view is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backScreen();
      }
    });
    // fullSave and fullDelete are stored but get no click handler from this binder.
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
    // goEditDetection runs on a debounced tap of detection_edit_img, and the view is also stored
    // as detectionEditImg.
    view = Utils.findRequiredView(source, R.id.detection_edit_img, "field 'detectionEditImg' and method 'goEditDetection'");
    target.detectionEditImg = Utils.castView(view, R.id.detection_edit_img, "field 'detectionEditImg'", ImageView.class);
    detectionEditImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goEditDetection();
      }
    });
    // The id and field are used with their existing spellings; a tap calls goSelectView.
    view = Utils.findRequiredView(source, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    detectionSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSelectView();
      }
    });
    // The listener sits on the RelativeLayout itself rather than on a child.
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
    target.settingTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'settingTips'", TextView.class);
    // Click-only binding: no target field is assigned, so backView is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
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
    // Nulling the field before clearing makes any later unbind hit the check and throw.
    LiveViewForTwoDetectionBak target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the same 25 fields the constructor set on the target.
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
    target.settingTips = null;

    // Detaching each listener lets go of the anonymous instance holding the target. These calls
    // are unchecked, so they assume construction finished.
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
