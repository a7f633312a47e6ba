/*
 * Binds a LiveViewForTwoDetection screen to its layout and releases it again. The constructor
 * resolves 31 required views under source into target fields, including a CutGrideView, three
 * CutTopView and three DragPolygonView instances. It also attaches eleven debounced click
 * listeners that call target handlers such as grideViewSave, goEraserView, goClearView and
 * goReverseView. Each clicked view is also held in a field of this binder, so unbind can detach
 * its listener after nulling the target's fields. unbind runs once: a second call throws.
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

public class LiveViewForTwoDetection_ViewBinding implements Unbinder {
  /**
   * Live from construction until unbind, which nulls it first; that null is the guard against
   * unbinding twice.
   */
  private LiveViewForTwoDetection target;

  private View fullBackView;

  /**
   * Needed here as well as in target.fullSave, because unbind nulls the target field before it
   * detaches grideViewSave.
   */
  private View fullSaveView;

  private View detectionSaveView;

  private View detectionEditImgView;

  private View detectionSelectAllView;

  private View detectionAddView;

  /**
   * Holds the view with id detection_rraser_img, whose target field is detectionRraserImg.
   */
  private View detectionEraserView;

  private View backView;

  /**
   * clearView and reverseView, like backView and deleteMoreView, are the only references to their
   * views, since those four ids get no target field.
   */
  private View clearView;

  private View reverseView;

  private View deleteMoreView;

  /**
   * Resolution follows declaration order. A missing id or a view of another class throws
   * IllegalStateException carrying the quoted description, and anything bound before that point
   * stays bound.
   */
  public LiveViewForTwoDetection_ViewBinding(LiveViewForTwoDetection target, View source) {
    this.target = target;

    // Reused for each view that needs both a typed target field and a click listener: it is
    // fetched untyped, cast for the field, then stored here.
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
    // The CutGrideView at detection_gride_view and the two LinearLayouts after it are looked up
    // without listeners.
    target.detectionGrideView = Utils.findRequiredViewAsType(source, R.id.detection_gride_view, "field 'detectionGrideView'", CutGrideView.class);
    target.detectionFunctionLayout = Utils.findRequiredViewAsType(source, R.id.detection_function_layout, "field 'detectionFunctionLayout'", LinearLayout.class);
    target.detection_portrait_layout = Utils.findRequiredViewAsType(source, R.id.detection_portrait_layout, "field 'detection_portrait_layout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.full_back, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back, "field 'fullBack'", ImageView.class);
    fullBackView = view;
    // The anonymous listener captures the constructor parameter target, so the screen stays
    // referenced until unbind swaps the listener for null. All DebouncingOnClickListener instances
    // share one enabled flag, which a click clears and a post to the main thread restores, so a
    // second tap on any debounced view before that post runs is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backScreen();
      }
    });
    // fullBackLayout and fullSaveLayout are stored only; the clicks go to full_back and full_save
    // themselves.
    target.fullBackLayout = Utils.findRequiredViewAsType(source, R.id.full_back_layout, "field 'fullBackLayout'", LinearLayout.class);
    // full_save is both a field and a click target here, so it follows the find, cast, store and
    // listen sequence, and a tap calls grideViewSave.
    view = Utils.findRequiredView(source, R.id.full_save, "field 'fullSave' and method 'grideViewSave'");
    target.fullSave = Utils.castView(view, R.id.full_save, "field 'fullSave'", ImageView.class);
    fullSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.grideViewSave();
      }
    });
    target.fullSaveLayout = Utils.findRequiredViewAsType(source, R.id.full_save_layout, "field 'fullSaveLayout'", LinearLayout.class);
    // fullDelete is stored without a listener.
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
    view = Utils.findRequiredView(source, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    detectionSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSelectView();
      }
    });
    // The RelativeLayout itself carries the addDetection listener.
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
    // The id and field keep the rraser spelling, the binder's matching field is
    // detectionEraserView, and a tap calls goEraserView.
    view = Utils.findRequiredView(source, R.id.detection_rraser_img, "field 'detectionRraserImg' and method 'goEraserView'");
    target.detectionRraserImg = Utils.castView(view, R.id.detection_rraser_img, "field 'detectionRraserImg'", ImageView.class);
    detectionEraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goEraserView();
      }
    });
    // back, detection_clear, detection_reverse and delete_detection are bound for clicks only:
    // their descriptions name just a method, and nothing is assigned on the target.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_clear, "method 'goClearView'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goClearView();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_reverse, "method 'goReverseView'");
    reverseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goReverseView();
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
    // Reads the target into a shadowing local and nulls the field before clearing, so a repeated
    // unbind fails the check and throws IllegalStateException.
    LiveViewForTwoDetection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the 31 fields the constructor set, so the screen keeps no view references after
    // release.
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
    target.detectionGrideView = null;
    target.detectionFunctionLayout = null;
    target.detection_portrait_layout = null;
    target.fullBack = null;
    target.fullBackLayout = null;
    target.fullSave = null;
    target.fullSaveLayout = null;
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
    target.detectionRraserImg = null;

    // Each of the eleven pairs removes a listener, which drops the captured target, then drops the
    // binder's view reference. The fields are dereferenced without checks, so unbind expects a
    // fully constructed binder.
    fullBackView.setOnClickListener(null);
    fullBackView = null;
    fullSaveView.setOnClickListener(null);
    fullSaveView = null;
    detectionSaveView.setOnClickListener(null);
    detectionSaveView = null;
    detectionEditImgView.setOnClickListener(null);
    detectionEditImgView = null;
    detectionSelectAllView.setOnClickListener(null);
    detectionSelectAllView = null;
    detectionAddView.setOnClickListener(null);
    detectionAddView = null;
    detectionEraserView.setOnClickListener(null);
    detectionEraserView = null;
    backView.setOnClickListener(null);
    backView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    reverseView.setOnClickListener(null);
    reverseView = null;
    deleteMoreView.setOnClickListener(null);
    deleteMoreView = null;
  }
}
