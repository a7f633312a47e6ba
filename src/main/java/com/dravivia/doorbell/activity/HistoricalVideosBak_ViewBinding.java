/*
 * Wires a HistoricalVideosBak screen to its views. The constructor fills the target's view fields
 * from the source hierarchy by resource id. It also attaches click listeners that forward taps to
 * no-argument methods on the target. Control runs one way: a tap goes through an anonymous b_2
 * listener into the target, and each listener holds the target for as long as its view keeps it.
 * The constructor must run before the target reads any of these fields, and unbind leaves
 * everything as the constructor set it.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.b_2;
import butterknife.internal.c_2;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;

/**
 * Keeps no state of its own. Every result is written straight into the target's fields, so those
 * fields must be reachable from this package.
 */
public class HistoricalVideosBak_ViewBinding implements Unbinder {

  /**
   * Runs in declaration order, in three kinds of step: plain field assignments, then views that
   * are both stored and given a listener, then listeners on views the target keeps no field for.
   * It is marked for the UI thread because it attaches listeners to views.
   */
  @UiThread
  public HistoricalVideosBak_ViewBinding(final HistoricalVideosBak target, View source) {
    // Each plain field takes the value returned for its id together with the widget class the
    // field expects. The quoted string names the field being filled, so it goes with the field
    // name.
    target.mTitleView = c_2.c(source, R.id.view_title, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = c_2.c(source, R.id.action_views, "field 'mActionViews'", LinearLayout.class);
    target.mTypeViews = c_2.c(source, R.id.type_views, "field 'mTypeViews'", LinearLayout.class);
    target.mRecycleView = c_2.c(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = c_2.c(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = c_2.c(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = c_2.c(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCalendar = c_2.c(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    target.mCalendarViews = c_2.c(source, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
    target.mCategoryViews = c_2.c(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // A single slot, reused for every view that needs a listener; each block overwrites it before
    // using it.
    View view;
    // Looked up once and passed on the next line with the same id, so the stored field and the
    // view that gets the listener are the same object. The description names both the field and
    // the handler it serves.
    view = c_2.b(source, R.id.action_views_devices, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = c_2.a(view, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
    // The argument p is ignored, so a handler cannot tell which view fired. Each listener is tied
    // to exactly one target method.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionViewsDevices();
      }
    });
    view = c_2.b(source, R.id.action_views_date, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = c_2.a(view, R.id.action_views_date, "field 'mActionViewsDate'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = c_2.c(source, R.id.img_device_inditor, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = c_2.c(source, R.id.img_date_inditor, "field 'mImgDateInditor'", ImageView.class);
    view = c_2.b(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = c_2.a(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickSelectAll();
      }
    });
    // The handler name does not follow the field name here: taps on rightBtn reach clickSelectBtn.
    // Renaming either side means updating this pairing by hand.
    view = c_2.b(source, R.id.rightBtn, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = c_2.a(view, R.id.rightBtn, "field 'mRightBtn'", TextView.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickSelectBtn();
      }
    });
    target.mCategoryTitle = c_2.c(source, R.id.category_title, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = c_2.c(source, R.id.date_title, "field 'mDateTitle'", TextView.class);
    view = c_2.b(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = c_2.a(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.goFullScreen();
      }
    });
    // The four type buttons each get their own listener and handler rather than a shared one, so
    // adding a type means adding another block like these.
    view = c_2.b(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = c_2.a(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionDevicesAll();
      }
    });
    view = c_2.b(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = c_2.a(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionDevicesDoor();
      }
    });
    view = c_2.b(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = c_2.a(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionDevicesPir();
      }
    });
    view = c_2.b(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = c_2.a(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickActionDevicesPhone();
      }
    });
    // These four fields take the lookup result directly, with no class argument, unlike the typed
    // fields around them.
    target.mTypeAllLine = c_2.b(source, R.id.type_all_line, "field 'mTypeAllLine'");
    target.mTypeDoorbellLine = c_2.b(source, R.id.type_doorbell_line, "field 'mTypeDoorbellLine'");
    target.mTypePirLine = c_2.b(source, R.id.type_pir_line, "field 'mTypePirLine'");
    target.mTypePhoneLine = c_2.b(source, R.id.type_phone_line, "field 'mTypePhoneLine'");
    target.mRecycleViewForDevices = c_2.c(source, R.id.recycleView_for_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = c_2.c(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    // R.id.progress is read as a ProgressBar here.
    // HistoricalVideosForPlayAfterDownload_ViewBinding reads the same id as a SeekBar, so the
    // widget type at that id differs per screen.
    target.mProgress = c_2.c(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mTimePro = c_2.c(source, R.id.time_pro, "field 'mTimePro'", TextView.class);
    target.mDuration = c_2.c(source, R.id.duration, "field 'mDuration'", TextView.class);
    view = c_2.b(source, R.id.play_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = c_2.a(view, R.id.play_or_pause, "field 'mPlayOrPause'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.playOrPause();
      }
    });
    target.mTopViews = c_2.c(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    target.mTypePIRViews = c_2.c(source, R.id.type_pir_views, "field 'mTypePIRViews'", RelativeLayout.class);
    target.mSF = c_2.c(source, R.id.sf, "field 'mSF'", SurfaceView.class);
    target.mImageViewPlayImg = c_2.c(source, R.id.image_view_play_img, "field 'mImageViewPlayImg'", ImageView.class);
    // From here on only handlers are bound. No field keeps these views, and each description
    // string names just the method.
    view = c_2.b(source, R.id.back, "method 'back'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.back();
      }
    });
    view = c_2.b(source, R.id.calendar_back_layout, "method 'setCalendarGone'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.setCalendarGone();
      }
    });
    view = c_2.b(source, R.id.category_back_layout, "method 'setCategoryGone'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.setCategoryGone();
      }
    });
    view = c_2.b(source, R.id.delete, "method 'clickDelete'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickDelete();
      }
    });
    view = c_2.b(source, R.id.download, "method 'clickDownload'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickDownload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
