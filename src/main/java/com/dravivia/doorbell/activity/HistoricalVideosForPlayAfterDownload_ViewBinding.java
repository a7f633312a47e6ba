/*
 * Connects a HistoricalVideosForPlayAfterDownload screen to its layout. One constructor fills the
 * target's view fields by resource id and hangs click listeners on views, so taps reach
 * no-argument methods on the target. Besides the list, device-type and date controls it shares
 * with the older history screen, it binds a playback bar with skip buttons and a full-surface tap
 * view. It also binds a strip of seven day slots, each made of a clickable container, label, dot
 * and background image, and month stepping controls. The constructor must finish before the target
 * reads any of these fields; unbind changes nothing.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
 * Holds no fields. All state it produces lives in the target, and every listener it creates
 * captures that target.
 */
public class HistoricalVideosForPlayAfterDownload_ViewBinding implements Unbinder {

  /**
   * Annotated for the UI thread. It reads only source and the ids, and writes only into target and
   * into the listeners of the views it looks up.
   */
  @UiThread
  public HistoricalVideosForPlayAfterDownload_ViewBinding(
      final HistoricalVideosForPlayAfterDownload target, View source) {
    target.mTitleView = c_2.c(source, R.id.view_title, "field 'mTitleView'", RelativeLayout.class);
    // mActionViews is typed as RelativeLayout here, while the older history binding reads
    // action_views as a LinearLayout. The class argument follows this screen's field type.
    target.mActionViews = c_2.c(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = c_2.c(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = c_2.c(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = c_2.c(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = c_2.c(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCalendar = c_2.c(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    View view;
    // Unlike the older history screen, the calendar container itself is clickable here: a tap on
    // it calls clickCalendarViewsBG. The separate calendar_back_layout further down calls
    // setCalendarGone.
    view = c_2.b(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = c_2.a(view, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.clickCalendarViewsBG();
      }
    });
    target.mCategoryViews = c_2.c(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // Same pattern throughout: the view is looked up once, passed again with the same id to fill
    // the field, then given a listener whose View argument is ignored.
    view = c_2.b(source, R.id.action_views_devices, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = c_2.a(view, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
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
    // Field and handler names differ here: taps on rightBtn reach clickSelectBtn, so a rename on
    // either side has to be matched by hand.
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
    target.mRecycleViewForDevices = c_2.c(source, R.id.recycleView_for_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = c_2.c(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    // The progress id becomes a SeekBar named mSeekBar here, not a ProgressBar named mProgress as
    // in the older binding. Code moved between the two screens must use the field that exists on
    // its target.
    target.mSeekBar = c_2.c(source, R.id.progress, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = c_2.c(source, R.id.time_pro, "field 'mTimePro'", TextView.class);
    target.mDuration = c_2.c(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mTopViews = c_2.c(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    target.mSF = c_2.c(source, R.id.sf, "field 'mSF'", SurfaceView.class);
    // The bottom playback container is bound only on this screen.
    target.mPlayBottomViews = c_2.c(source, R.id.play_bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    view = c_2.b(source, R.id.play_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = c_2.a(view, R.id.play_or_pause, "field 'mPlayOrPause'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.playOrPause();
      }
    });
    // The forward and back skip buttons each call their own handler. The 5 appears only in the ids
    // and method names; nothing in this binding sets a step size.
    view = c_2.b(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = c_2.a(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.playFont5();
      }
    });
    view = c_2.b(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = c_2.a(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.playBack5();
      }
    });
    // mClickView receives the looked-up view itself, with no second call and no class argument.
    // Its tap calls onClickViewClick.
    view = c_2.b(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.onClickViewClick();
      }
    });
    target.mImageViewPlayImg = c_2.c(source, R.id.image_view_play_img, "field 'mImageViewPlayImg'", ImageView.class);
    // The seven day slots follow one pattern: slot n binds day_views_n to mDayViewsn and
    // dayViewsnClick. For example, slot 3 uses day_views_3, mDayViews3 and dayViews3Click, so the
    // index in all three must stay in step.
    view = c_2.b(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
    target.mDayViews1 = c_2.a(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews1Click();
      }
    });
    view = c_2.b(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
    target.mDayViews2 = c_2.a(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews2Click();
      }
    });
    view = c_2.b(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
    target.mDayViews3 = c_2.a(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews3Click();
      }
    });
    view = c_2.b(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
    target.mDayViews4 = c_2.a(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews4Click();
      }
    });
    view = c_2.b(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
    target.mDayViews5 = c_2.a(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews5Click();
      }
    });
    view = c_2.b(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
    target.mDayViews6 = c_2.a(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews6Click();
      }
    });
    view = c_2.b(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
    target.mDayViews7 = c_2.a(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.dayViews7Click();
      }
    });
    // Labels for the same seven slots, numbered to match the containers above, so mDayTV3 goes
    // with mDayViews3.
    target.mDayTV1 = c_2.c(source, R.id.day_tv_1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = c_2.c(source, R.id.day_tv_2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = c_2.c(source, R.id.day_tv_3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = c_2.c(source, R.id.day_tv_4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = c_2.c(source, R.id.day_tv_5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = c_2.c(source, R.id.day_tv_6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = c_2.c(source, R.id.day_tv_7, "field 'mDayTV7'", TextView.class);
    // Dots are taken without a class argument and follow the same 1 to 7 numbering as the slots.
    target.mDot1 = c_2.b(source, R.id.dot1, "field 'mDot1'");
    target.mDot2 = c_2.b(source, R.id.dot2, "field 'mDot2'");
    target.mDot3 = c_2.b(source, R.id.dot3, "field 'mDot3'");
    target.mDot4 = c_2.b(source, R.id.dot4, "field 'mDot4'");
    target.mDot5 = c_2.b(source, R.id.dot5, "field 'mDot5'");
    target.mDot6 = c_2.b(source, R.id.dot6, "field 'mDot6'");
    target.mDot7 = c_2.b(source, R.id.dot7, "field 'mDot7'");
    // Background images, one per slot. With containers, labels and dots this gives four fields per
    // day, 4 × 7 = 28 fields for the strip.
    target.mDayBG1 = c_2.c(source, R.id.day_bg_1, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = c_2.c(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = c_2.c(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = c_2.c(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = c_2.c(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = c_2.c(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = c_2.c(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    // The video count label and its container are plain fields with no listener.
    target.mVideoCount = c_2.c(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = c_2.c(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    // Method-only bindings start here. These views are not stored, only given listeners.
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
    // Month stepping: last calls eventMonthLastClick and next calls eventMonthNextClick, and
    // neither view is kept as a field.
    view = c_2.b(source, R.id.last, "method 'eventMonthLastClick'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.eventMonthLastClick();
      }
    });
    view = c_2.b(source, R.id.next, "method 'eventMonthNextClick'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View p) {
        target.eventMonthNextClick();
      }
    });
    // The last binding; download has a handler but no field, the same as on the older screen.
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
