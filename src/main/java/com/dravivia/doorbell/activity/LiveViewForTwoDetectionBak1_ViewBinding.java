/*
 * Wires a LiveViewForTwoDetectionBak1 screen to its layout and later releases it. The constructor
 * looks up each required view by id under source, assigns it to the matching target field and
 * attaches debounced click listeners that call target methods such as backScreen, goSaveDetection
 * and addDetection. Seven clicked views are also kept in this binder's own fields so that unbind
 * can detach their listeners. unbind may run once: it nulls the 25 target fields, removes the
 * seven listeners and drops its own references.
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

public class LiveViewForTwoDetectionBak1_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null left behind is what makes a second unbind
   * throw.
   */
  private LiveViewForTwoDetectionBak1 target;

  /**
   * Kept only so unbind can clear the full_back listener after target.fullBack is nulled. The six
   * view fields below do the same for their views, and for back and delete_detection they are the
   * only references, since the target has no field for those.
   */
  private View fullBackView;

  private View detectionSaveView;

  private View detectionEditImgView;

  private View detectionSelectAllView;

  private View detectionAddView;

  private View backView;

  private View deleteMoreView;

  /**
   * Lookups run in order against source. A missing id, or a view of another class, makes the Utils
   * call throw IllegalStateException naming the quoted field or method, and whatever was assigned
   * before that point stays assigned.
   */
  public LiveViewForTwoDetectionBak1_ViewBinding(LiveViewForTwoDetectionBak1 target, View source) {
    this.target = target;

    // Reused for each view that is both a field and a click target: findRequiredView returns it as
    // a plain View, castView narrows it for the field, and the untyped reference gets the
    // listener.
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
    view = Utils.findRequiredView(source, R.id.full_back, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back, "field 'fullBack'", ImageView.class);
    fullBackView = view;
    // The anonymous listener captures the constructor parameter target, not this.target, so it
    // keeps the screen reachable until unbind removes it. DebouncingOnClickListener shares one
    // enabled flag among all its instances and re-enables it by a post to the main thread, so two
    // taps before that post runs call backScreen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backScreen();
      }
    });
    // fullSave and fullDelete get no click handler here; only their references are stored.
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
    view = Utils.findRequiredView(source, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_seleceted_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    detectionSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSelectView();
      }
    });
    // The RelativeLayout itself, not a child view, receives the listener that calls addDetection.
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
    // back has no target field, because its description names only backOnClick. backView is the
    // sole stored reference, and unbind needs it to detach the listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    // Bound for clicks only, like back; deleteMoreDetection runs on each debounced tap of
    // delete_detection.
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
    // The field is read into a shadowing local and nulled before any clearing, so a repeated call
    // fails the check and throws IllegalStateException.
    LiveViewForTwoDetectionBak1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor's assignments, so the target holds no view references after release.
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

    // Detaching each listener frees the anonymous instance that holds the target, and nulling the
    // field then frees the view. These fields are dereferenced without checks, so unbind expects a
    // binder whose constructor completed.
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
