/*
 * Binds views from an inflated layout into fields of a HistoricalVideosForPlayOnlineBak and wires
 * click handlers on some of those views to the target's methods. The constructor does all the work
 * in one pass. Each view is looked up by id under source and cast to the field's type where
 * needed. When the view has a handler, it gets a DebouncingOnClickListener that forwards to one
 * target method. Every view given a listener is also kept in a private field here, because unbind
 * must reach those views to detach the listeners. Construction must happen after a layout holding
 * all these ids exists under source.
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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;

public class HistoricalVideosForPlayOnlineBak_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, so unbind uses it as the bound flag. A null
   * here means the listeners are already cleared.
   */
  private HistoricalVideosForPlayOnlineBak target;

  /**
   * This is the same view as target.mCalendarViews. It is kept here so that unbind can clear its
   * listener without going through the target, whose reference is dropped first.
   */
  private View calendarViewsBg;

  /**
   * Each of these fields holds exactly one view that received a click listener in the constructor.
   * The constructor sets them and unbind clears them in the same order as they are declared.
   */
  private View eventMonthLastButton;

  private View eventMonthNextButton;

  private View actionViewsDevicesView;

  private View actionViewsDateView;

  private View selectAllView;

  /**
   * Holds R.id.right_btn, which is bound to target.mRightBtn and clicks through to clickSelectBtn.
   * The field name follows the handler, not the id.
   */
  private View selectBtnView;

  private View fullScreenView;

  private View typeAllView;

  private View typeDoorbellView;

  private View typePirView;

  private View typePhoneView;

  private View playOrPauseView;

  private View playFont5View;

  private View playBack5View;

  /**
   * Holds R.id.click_view. The target's mClickView gets the same view as a plain View, so no cast
   * is done for it.
   */
  private View clickView;

  /**
   * backView, calendarGoneView, categoryGoneView, deleteView and downloadView hold views bound
   * only for their click handlers. The target has no field for them, so these are the only
   * references kept.
   */
  private View backView;

  private View calendarGoneView;

  private View categoryGoneView;

  private View deleteView;

  private View downloadView;

  /**
   * First of fourteen day-cell views, ids d_s_1 to d_s_14. Each is wired to its own numbered
   * dayViewsNClick handler on the target.
   */
  private View dayViews1ClickView;

  private View dayViews2ClickView;

  private View dayViews3ClickView;

  private View dayViews4ClickView;

  private View dayViews5ClickView;

  private View dayViews6ClickView;

  private View dayViews7ClickView;

  private View dayViews8ClickView;

  private View dayViews9ClickView;

  private View dayViews10ClickView;

  private View dayViews11ClickView;

  private View dayViews12ClickView;

  private View dayViews13ClickView;

  private View dayViews14ClickView;

  /**
   * Last of the listener views, also bound only for its handler.
   */
  private View allDownloadView;

  /**
   * Every lookup runs eagerly, so a missing id or a wrong view type under source makes Utils throw
   * here. Fields and listeners set before the failing line stay on the target, but no binding is
   * returned to unbind them.
   */
  public HistoricalVideosForPlayOnlineBak_ViewBinding(
      final HistoricalVideosForPlayOnlineBak target, View source) {
    // Stored only for unbind. The listeners below capture the final parameter target, not this
    // field, so they keep calling the activity after the field is nulled, until they are detached.
    this.target = target;

    // Scratch reference, reused for each view that needs both a typed field and a listener.
    View view;
    // findRequiredViewAsType looks up and casts in one call. The quoted string only feeds the
    // error message when the id is absent or the view has another type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_views, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.player_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // Views with a handler are fetched untyped first. The same instance can then be cast into the
    // target field, remembered here for unbind, and given its listener. The description names both
    // the field and the method, so a failure points at both.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
    calendarViewsBg = view;
    // DebouncingOnClickListener drops a click that arrives before the previous debounced click has
    // been released on the main thread. A fast double tap therefore reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCalendarViewsBG();
      }
    });
    // Bound without a listener. Of the category-related ids, only type_all, type_doorbell,
    // type_pir, type_phone and category_gone receive click handlers in this constructor.
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // Previous-month and next-month are wired separately, each to its own handler. The binding
    // only forwards the click and keeps no month state.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    eventMonthLastButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    eventMonthNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthNextClick();
      }
    });
    // The devices and date action areas are RelativeLayouts, yet they are clickable through the
    // same listener path as the buttons.
    view = Utils.findRequiredView(source, R.id.action_views_devices, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
    actionViewsDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_views_date, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_views_date, "field 'mActionViewsDate'", RelativeLayout.class);
    actionViewsDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    // The indicator images get no handler; they are only exposed to the target.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.img_device_inditor, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.img_date_inditor, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    // right_btn is a TextView but still takes setOnClickListener, which every View supports. Its
    // handler is clickSelectBtn, whatever the id suggests.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", TextView.class);
    selectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'mDateTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    // The four type buttons each forward to a distinct handler rather than to one method with an
    // argument. Adding a type means a new id, a target field, a handler, a field here and a line
    // in unbind.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    typeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    typeDoorbellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    typePirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    typePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPhone();
      }
    });
    // A second RecyclerView, separate from the mRecycleView bound at the top.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_for_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    // Only ProgressBar is required. A SeekBar at this id would also pass the cast, since it
    // extends ProgressBar.
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.play_seek_progress, "field 'mPlayProgressBar'", ProgressBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.time_pro, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.title_views_player_full, "field 'mTopViews'", RelativeLayout.class);
    // A plain SurfaceView under id sf, distinct from the SurfaceViewDrawShape bound near the end.
    target.mSF = Utils.findRequiredViewAsType(source, R.id.sf, "field 'mSF'", SurfaceView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.play_bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // The three playback buttons each forward to their own handler; no playback state is held
    // here.
    view = Utils.findRequiredView(source, R.id.player_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.player_or_pause, "field 'mPlayOrPause'", ImageButton.class);
    playOrPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playOrPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.player_font_5, "field 'mPlayFont5'", ImageButton.class);
    playFont5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.player_back_5, "field 'mPlayBack5'", ImageButton.class);
    playBack5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playBack5();
      }
    });
    // No cast is needed because the target field is a plain View. The view is stored both on the
    // target and in clickView.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickViewClick();
      }
    });
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.imageView_play_img, "field 'mImageViewPlayImg'", ImageView.class);
    // The lookups below search the whole tree under source, not just these two rows. If an id
    // appears twice in the layout, only one of the views is bound.
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views_2, "field 'daysViews2'", LinearLayout.class);
    // Day labels 1 to 14 are bound one field each with no array, so code walking them must name
    // every field.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_tv_1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_tv_2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_tv_3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_tv_4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_tv_5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_tv_6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_tv_7, "field 'mDayTV7'", TextView.class);
    target.mDayTV8 = Utils.findRequiredViewAsType(source, R.id.day_tv_8, "field 'mDayTV8'", TextView.class);
    target.mDayTV9 = Utils.findRequiredViewAsType(source, R.id.day_tv_9, "field 'mDayTV9'", TextView.class);
    target.mDayTV10 = Utils.findRequiredViewAsType(source, R.id.day_tv_10, "field 'mDayTV10'", TextView.class);
    target.mDayTV11 = Utils.findRequiredViewAsType(source, R.id.day_tv_11, "field 'mDayTV11'", TextView.class);
    target.mDayTV12 = Utils.findRequiredViewAsType(source, R.id.day_tv_12, "field 'mDayTV12'", TextView.class);
    target.mDayTV13 = Utils.findRequiredViewAsType(source, R.id.day_tv_13, "field 'mDayTV13'", TextView.class);
    target.mDayTV14 = Utils.findRequiredViewAsType(source, R.id.day_tv_14, "field 'mDayTV14'", TextView.class);
    // Dots are bound as plain View without a cast, so any view type at these ids is accepted.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
    target.mDot8 = Utils.findRequiredView(source, R.id.dot_8, "field 'mDot8'");
    target.mDot9 = Utils.findRequiredView(source, R.id.dot_9, "field 'mDot9'");
    target.mDot10 = Utils.findRequiredView(source, R.id.dot_10, "field 'mDot10'");
    target.mDot11 = Utils.findRequiredView(source, R.id.dot_11, "field 'mDot11'");
    target.mDot12 = Utils.findRequiredView(source, R.id.dot_12, "field 'mDot12'");
    target.mDot13 = Utils.findRequiredView(source, R.id.dot_13, "field 'mDot13'");
    target.mDot14 = Utils.findRequiredView(source, R.id.dot_14, "field 'mDot14'");
    // Day backgrounds must be ImageViews. Any other view type at one of these ids makes the
    // constructor throw.
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg_1, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    target.mDayBG8 = Utils.findRequiredViewAsType(source, R.id.day_bg_8, "field 'mDayBG8'", ImageView.class);
    target.mDayBG9 = Utils.findRequiredViewAsType(source, R.id.day_bg_9, "field 'mDayBG9'", ImageView.class);
    target.mDayBG10 = Utils.findRequiredViewAsType(source, R.id.day_bg_10, "field 'mDayBG10'", ImageView.class);
    target.mDayBG11 = Utils.findRequiredViewAsType(source, R.id.day_bg_11, "field 'mDayBG11'", ImageView.class);
    target.mDayBG12 = Utils.findRequiredViewAsType(source, R.id.day_bg_12, "field 'mDayBG12'", ImageView.class);
    target.mDayBG13 = Utils.findRequiredViewAsType(source, R.id.day_bg_13, "field 'mDayBG13'", ImageView.class);
    target.mDayBG14 = Utils.findRequiredViewAsType(source, R.id.day_bg_14, "field 'mDayBG14'", ImageView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.videoLayout, "field 'videoLayout'", LinearLayout.class);
    // The cast checks for the custom SurfaceViewDrawShape type, not just SurfaceView.
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.SurfaceViewDrawShape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    // Method-only binding: the description names only the handler and no target field is set.
    // backView is the sole handle kept for this view.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Hiding the calendar goes through its own id and handler, apart from the calendar_views
    // background click bound earlier.
    view = Utils.findRequiredView(source, R.id.calendar_gone, "method 'setCalendarGone'");
    calendarGoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_gone, "method 'setCategoryGone'");
    categoryGoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCategoryGone();
      }
    });
    // Delete and download are single-action triggers with no target fields. Any selection they act
    // on lives in the target, not here.
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDownload();
      }
    });
    // The d_s_n cells are the clickable day slots, distinct from the day_tv_n, dot_n and day_bg_n
    // views bound above. Each maps to the handler with the same number; for example, d_s_3 calls
    // dayViews3Click.
    view = Utils.findRequiredView(source, R.id.d_s_1, "method 'dayViews1Click'");
    dayViews1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_2, "method 'dayViews2Click'");
    dayViews2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_3, "method 'dayViews3Click'");
    dayViews3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_4, "method 'dayViews4Click'");
    dayViews4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_5, "method 'dayViews5Click'");
    dayViews5ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_6, "method 'dayViews6Click'");
    dayViews6ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_7, "method 'dayViews7Click'");
    dayViews7ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_8, "method 'dayViews8Click'");
    dayViews8ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews8Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_9, "method 'dayViews9Click'");
    dayViews9ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews9Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_10, "method 'dayViews10Click'");
    dayViews10ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_11, "method 'dayViews11Click'");
    dayViews11ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews11Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_12, "method 'dayViews12Click'");
    dayViews12ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_13, "method 'dayViews13Click'");
    dayViews13ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews13Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_s_14, "method 'dayViews14Click'");
    dayViews14ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews14Click();
      }
    });
    // Last binding, wired after the day cells. unbind clears it last as well.
    view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
    allDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allDownload();
      }
    });
  }

  /**
   * Clears all listeners set by the constructor. The target's own view fields are left as they
   * are; only this object's references are dropped.
   */
  @Override
  public void unbind() {
    // This guard turns a repeat call into a no-op. Without it, a second call would dereference the
    // view fields already nulled below and throw NullPointerException.
    if (target == null) {
      return;
    }
    // Marks the binding as unbound before any view is touched.
    target = null;

    // Detaching each listener is what stops clicks from reaching the activity. Every anonymous
    // listener captured the constructor's target parameter, so nulling the field above would not
    // be enough.
    calendarViewsBg.setOnClickListener(null);
    calendarViewsBg = null;
    eventMonthLastButton.setOnClickListener(null);
    eventMonthLastButton = null;
    eventMonthNextButton.setOnClickListener(null);
    eventMonthNextButton = null;
    actionViewsDevicesView.setOnClickListener(null);
    actionViewsDevicesView = null;
    actionViewsDateView.setOnClickListener(null);
    actionViewsDateView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    selectBtnView.setOnClickListener(null);
    selectBtnView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    typeAllView.setOnClickListener(null);
    typeAllView = null;
    typeDoorbellView.setOnClickListener(null);
    typeDoorbellView = null;
    typePirView.setOnClickListener(null);
    typePirView = null;
    typePhoneView.setOnClickListener(null);
    typePhoneView = null;
    playOrPauseView.setOnClickListener(null);
    playOrPauseView = null;
    playFont5View.setOnClickListener(null);
    playFont5View = null;
    playBack5View.setOnClickListener(null);
    playBack5View = null;
    clickView.setOnClickListener(null);
    clickView = null;
    // The method-only views are cleared the same way. After this, nothing in the binding refers to
    // them.
    backView.setOnClickListener(null);
    backView = null;
    calendarGoneView.setOnClickListener(null);
    calendarGoneView = null;
    categoryGoneView.setOnClickListener(null);
    categoryGoneView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    // The day cells are cleared in order, 1 to 14.
    dayViews1ClickView.setOnClickListener(null);
    dayViews1ClickView = null;
    dayViews2ClickView.setOnClickListener(null);
    dayViews2ClickView = null;
    dayViews3ClickView.setOnClickListener(null);
    dayViews3ClickView = null;
    dayViews4ClickView.setOnClickListener(null);
    dayViews4ClickView = null;
    dayViews5ClickView.setOnClickListener(null);
    dayViews5ClickView = null;
    dayViews6ClickView.setOnClickListener(null);
    dayViews6ClickView = null;
    dayViews7ClickView.setOnClickListener(null);
    dayViews7ClickView = null;
    dayViews8ClickView.setOnClickListener(null);
    dayViews8ClickView = null;
    dayViews9ClickView.setOnClickListener(null);
    dayViews9ClickView = null;
    dayViews10ClickView.setOnClickListener(null);
    dayViews10ClickView = null;
    dayViews11ClickView.setOnClickListener(null);
    dayViews11ClickView = null;
    dayViews12ClickView.setOnClickListener(null);
    dayViews12ClickView = null;
    dayViews13ClickView.setOnClickListener(null);
    dayViews13ClickView = null;
    dayViews14ClickView.setOnClickListener(null);
    dayViews14ClickView = null;
    // After this last pair, all 36 views given listeners in the constructor are detached and
    // released.
    allDownloadView.setOnClickListener(null);
    allDownloadView = null;
  }

}
