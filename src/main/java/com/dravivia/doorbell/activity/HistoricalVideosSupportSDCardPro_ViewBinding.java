/*
 * Connects HistoricalVideosSupportSDCardPro to the views of its layout and routes their clicks to
 * its handler methods. The constructor looks up each view in source by id and stores it in the
 * activity's fields with a type check. For clickable views it also installs a debouncing listener
 * that calls the matching activity method, and it keeps its own reference to each such view.
 * unbind may run only once after construction: it nulls the activity's view fields, then removes
 * every listener it installed.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;

/**
 * Follows the Butter Knife Unbinder contract: the caller keeps this object and calls unbind when
 * the views should be released.
 */
public class HistoricalVideosSupportSDCardPro_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which also marks that unbinding
   * has already happened.
   */
  private HistoricalVideosSupportSDCardPro target;

  /**
   * Each view that got a click listener is kept here, even when the activity also holds it,
   * because unbind needs these views to remove their listeners after the activity's fields are
   * cleared.
   */
  private View calendarViewsBgView;
  private View actionViewsDateView;
  private View selectAllView;
  private View selectBtnView;
  private View typeAllView;
  private View typeDoorbellView;
  private View typePirView;
  private View typePhoneView;
  private View eventMonthLastView;
  private View eventMonthNextView;
  private View fullScreenView;
  private View playOrPauseView;
  private View playFont5View;
  private View playBack5View;
  private View clickView;
  private View dayView1;
  private View dayView2;
  private View dayView3;
  private View dayView4;
  private View dayView5;
  private View dayView6;
  private View dayView7;
  private View backView;
  private View setCalendarGoneView;
  private View setCategoryGoneView;
  private View deleteView;
  private View saveMediaView;

  /**
   * Lookups search the hierarchy under source, so every id below must exist somewhere in it.
   */
  public HistoricalVideosSupportSDCardPro_ViewBinding(HistoricalVideosSupportSDCardPro target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing, and the quoted
    // text names the field in that message; the class argument makes a wrong widget type fail here
    // rather than at first use.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_views, "field 'mTitleView'", RelativeLayout.class);
    // Each lookup is independent of the others, and the first missing id stops the constructor,
    // leaving the fields assigned before it in place.
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecycleView'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // Each clickable lookup assigns view, copies it into one of this class's fields for unbind,
    // then sets its listener.
    View view;
    // The view is looked up untyped first so the same object can be cast into the activity field
    // and also given a listener; the description names the method too, so an error for a missing
    // id reports both.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    calendarViewsBgView = view;
    // DebouncingOnClickListener turns a click into a doClick call and drops clicks that come in
    // quick succession. The listener calls the constructor's target parameter, not the field, so
    // it keeps reaching the activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCalendarViewsBG();
      }
    });
    // Views the activity only reads or changes, with no listener, are bound directly.
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.text_view_name, "field 'mTextViewName'", TextView.class);
    target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.action_views_date, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_views_date, "field 'mActionViewsDate'", RelativeLayout.class);
    actionViewsDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionViewsDate();
      }
    });
    // The two indicator images are plain fields with no click handling of their own.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.img_device_inditor, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.img_date_inditor, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectAll();
      }
    });
    // R.id.right_btn is typed as TextView while the select-all control above is an ImageButton;
    // castView enforces each declared type.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", TextView.class);
    selectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSelectBtn();
      }
    });
    // The four type buttons, all, doorbell, PIR and phone, each call their own handler. The
    // activity tells them apart by method, not by the clicked View: doClick receives that View,
    // but the call drops it.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    typeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    typeDoorbellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    typePirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    typePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionDevicesPhone();
      }
    });
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    // The month arrows forward to eventMonthLastClick and eventMonthNextClick.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    eventMonthLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    eventMonthNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventMonthNextClick();
      }
    });
    // HistoricalVideosSupportSDCardProDownloadCallback checks this view's visibility and fills it
    // with the decoded picture, so this binding must have run before any download finishes.
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.iv_play_img, "field 'mImageViewPlayImg'", ImageView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    // mSF is bound as a SurfaceView; a different widget under sf fails here rather than when it is
    // first used.
    target.mSF = Utils.findRequiredViewAsType(source, R.id.sf, "field 'mSF'", SurfaceView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'mDateTitle'", TextView.class);
    // mFullScreen keeps the typed ImageButton, while fullScreenView keeps the same object as a
    // View for unbind.
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFullScreen();
      }
    });
    // The seek bar and the time and duration labels get no listener here; any progress handling
    // has to be set up by the activity itself.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.time_pro, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.play_bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // The three playback controls from here on each forward to the method of the same name on the
    // activity.
    view = Utils.findRequiredView(source, R.id.play_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_or_pause, "field 'mPlayOrPause'", ImageButton.class);
    playOrPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    playFont5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    playBack5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBack5();
      }
    });
    // R.id.click_view is stored as a plain View, so no cast is made and any widget type is
    // accepted.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewClick();
      }
    });
    // Each of the seven day cells calls its own handler: day_views_1 maps to dayViews1Click, and
    // so on up to 7. Adding a cell means a new id, field, listener and unbind step.
    view = Utils.findRequiredView(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
    target.mDayViews1 = Utils.castView(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
    dayView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
    target.mDayViews2 = Utils.castView(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
    dayView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
    target.mDayViews3 = Utils.castView(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
    dayView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
    target.mDayViews4 = Utils.castView(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
    dayView4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
    target.mDayViews5 = Utils.castView(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
    dayView5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
    target.mDayViews6 = Utils.castView(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
    dayView6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
    target.mDayViews7 = Utils.castView(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
    dayView7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayViews7Click();
      }
    });
    // For each day index from 1 to 7 the activity gets a label, a dot and a background image,
    // matched only by the digit in the id and field name.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_tv1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_tv2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_tv3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_tv4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_tv5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_tv6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_tv7, "field 'mDayTV7'", TextView.class);
    // The dots need no cast; findRequiredView returns them as plain View.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg_1, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", RelativeLayout.class);
    // back, calendar_done, category_done, delete and save_media are bound for clicks only: the
    // description names just the method, no activity field is set, and the view is kept only in
    // this class's field.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // calendar_done and category_done call setCalendarGone and setCategoryGone, while the calendar
    // background bound earlier has its own handler, clickCalendarViewsBG.
    view = Utils.findRequiredView(source, R.id.calendar_done, "method 'setCalendarGone'");
    setCalendarGoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_done, "method 'setCategoryGone'");
    setCategoryGoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCategoryGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    // save_media is the last binding, so a missing id here throws after every other view has
    // already been assigned.
    view = Utils.findRequiredView(source, R.id.save_media, "method 'saveMedia'");
    saveMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveMedia();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local and the field is nulled before any clearing, so a second call
    // hits the check and throws IllegalStateException instead of clearing twice.
    HistoricalVideosSupportSDCardPro target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets the views be collected even if the activity lives on;
    // activity code that reads these fields afterwards gets null.
    target.mTitleView = null;
    target.mActionViews = null;
    target.mRecycleView = null;
    target.mTitle = null;
    target.mCalendarDate = null;
    target.mCalendar = null;
    // Views that also have listeners are nulled here too, but their listeners stay in place until
    // the second half of unbind.
    target.mCalendarViews = null;
    target.mCategoryViews = null;
    target.mTextViewName = null;
    target.mActionViewsDevices = null;
    target.mActionViewsDate = null;
    target.mImgDeviceInditor = null;
    target.mImgDateInditor = null;
    target.mSelectAll = null;
    target.mRightBtn = null;
    target.mTypeAll = null;
    target.mTypeDoorbell = null;
    target.mTypePir = null;
    target.mTypePhone = null;
    target.mEditViews = null;
    target.daysViews = null;
    target.eventMonthLast = null;
    target.eventMonthNext = null;
    target.mImageViewPlayImg = null;
    target.mPlayViews = null;
    target.mSF = null;
    target.mDateTitle = null;
    target.mFullScreen = null;
    target.mSeekBar = null;
    target.mTimePro = null;
    target.mDuration = null;
    target.mPlayBottomViews = null;
    target.mPlayOrPause = null;
    target.mPlayFont5 = null;
    target.mPlayBack5 = null;
    target.mClickView = null;
    target.mDayViews1 = null;
    target.mDayViews2 = null;
    target.mDayViews3 = null;
    target.mDayViews4 = null;
    target.mDayViews5 = null;
    target.mDayViews6 = null;
    target.mDayViews7 = null;
    target.mDayTV1 = null;
    target.mDayTV2 = null;
    target.mDayTV3 = null;
    target.mDayTV4 = null;
    target.mDayTV5 = null;
    target.mDayTV6 = null;
    target.mDayTV7 = null;
    target.mDot1 = null;
    target.mDot2 = null;
    target.mDot3 = null;
    target.mDot4 = null;
    target.mDot5 = null;
    target.mDot6 = null;
    target.mDot7 = null;
    target.mDayBG1 = null;
    target.mDayBG2 = null;
    target.mDayBG3 = null;
    target.mDayBG4 = null;
    target.mDayBG5 = null;
    target.mDayBG6 = null;
    target.mDayBG7 = null;
    target.mVideoCount = null;
    target.mVideoCountViews = null;
    target.mLoading = null;

    // The listeners hold the activity through the captured target, so each one is removed and then
    // the view reference is dropped. This step uses the class's own fields because the activity's
    // fields were nulled above, and the click-only views never had activity fields.
    calendarViewsBgView.setOnClickListener(null);
    calendarViewsBgView = null;
    actionViewsDateView.setOnClickListener(null);
    actionViewsDateView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    selectBtnView.setOnClickListener(null);
    selectBtnView = null;
    typeAllView.setOnClickListener(null);
    typeAllView = null;
    typeDoorbellView.setOnClickListener(null);
    typeDoorbellView = null;
    typePirView.setOnClickListener(null);
    typePirView = null;
    typePhoneView.setOnClickListener(null);
    typePhoneView = null;
    eventMonthLastView.setOnClickListener(null);
    eventMonthLastView = null;
    eventMonthNextView.setOnClickListener(null);
    eventMonthNextView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    playOrPauseView.setOnClickListener(null);
    playOrPauseView = null;
    playFont5View.setOnClickListener(null);
    playFont5View = null;
    playBack5View.setOnClickListener(null);
    playBack5View = null;
    clickView.setOnClickListener(null);
    clickView = null;
    // The seven day cells are released in the same order they were bound.
    dayView1.setOnClickListener(null);
    dayView1 = null;
    dayView2.setOnClickListener(null);
    dayView2 = null;
    dayView3.setOnClickListener(null);
    dayView3 = null;
    dayView4.setOnClickListener(null);
    dayView4 = null;
    dayView5.setOnClickListener(null);
    dayView5 = null;
    dayView6.setOnClickListener(null);
    dayView6 = null;
    dayView7.setOnClickListener(null);
    dayView7 = null;
    // The click-only views from the end of the constructor are released last.
    backView.setOnClickListener(null);
    backView = null;
    setCalendarGoneView.setOnClickListener(null);
    setCalendarGoneView = null;
    setCategoryGoneView.setOnClickListener(null);
    setCategoryGoneView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    // When unbind returns, this binding holds no views and no activity.
    saveMediaView.setOnClickListener(null);
    saveMediaView = null;
  }
}
