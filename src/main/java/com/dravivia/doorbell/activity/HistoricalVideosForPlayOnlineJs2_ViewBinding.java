/*
 * Connects the screen object passed in as target to the views inside a given root view, and later
 * disconnects it. The constructor looks up each view by resource id under source, casts it to the
 * type the target field expects, and stores it in that field. For clickable views it also adds a
 * debouncing click listener that calls a no-argument method on target, and it keeps its own
 * reference to each such view. unbind() reverses this: it clears every target field and detaches
 * every listener through the kept references. Call the constructor once after the layout exists
 * and unbind() at most once afterwards.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;

/**
 * Holds the only link from the bound views back to the target, so after unbind() returns the
 * listeners no longer reach the screen object through this binding.
 */
public class HistoricalVideosForPlayOnlineJs2_ViewBinding implements Unbinder {
  /**
   * The screen object being bound; it is non-null from construction until unbind(), and unbind()
   * uses null here to detect a second call.
   */
  private HistoricalVideosForPlayOnlineJs2 target;

  /**
   * Each view held in the fields below has a click listener installed by the constructor; the
   * reference is kept only so unbind() can remove that listener, because several of these views
   * are not stored in any target field.
   */
  private View viewRightBtn;

  private View viewRightCloud;

  private View viewRightServiceBtn;

  /**
   * The back button is bound only to target.back(), with no target field, so this private
   * reference is the only handle unbind() has on it.
   */
  private View viewBack;

  private View viewCalendarGone;

  private View viewCalendarViews;

  private View viewCategoryGone;

  private View viewEventMonthLast;

  private View viewEventMonthNext;

  private View viewActionViewsDevices;

  private View viewActionViewsDate;

  private View viewSelectAll;

  private View viewTypeAll;

  private View viewTypeDoorbell;

  private View viewTypePir;

  private View viewTypePhone;

  private View viewDelete;

  /**
   * The fourteen day cells are click-only bindings; viewDayN holds the view whose click calls
   * target.dayViewsNClick().
   */
  private View viewDay1;

  private View viewDay2;

  private View viewDay3;

  private View viewDay4;

  private View viewDay5;

  private View viewDay6;

  private View viewDay7;

  private View viewDay8;

  private View viewDay9;

  private View viewDay10;

  private View viewDay11;

  private View viewDay12;

  private View viewDay13;

  private View viewDay14;

  /**
   * Click-only binding for target.allDownload(); kept apart from target.download, which gets a
   * field but no listener.
   */
  private View viewAllDownload;

  /**
   * Every lookup here is required, so a layout missing any of these ids or holding a view of the
   * wrong class fails during construction rather than later at use. All lookups run against
   * source, and target must already expose fields and handler methods with these exact names.
   */
  public HistoricalVideosForPlayOnlineJs2_ViewBinding(final HistoricalVideosForPlayOnlineJs2 target, View source) {
    this.target = target;

    // Reused for every view that needs both a typed field and a click listener, so the same object
    // can be cast for the field and kept for unbind().
    View view;
    // Finds the view by id under source and casts it to RelativeLayout; the quoted text names the
    // field in the error message if the id is absent or the class does not match.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_15up, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.time_recycler_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.action_date_txt, "field 'mTitle'", TextView.class);
    // SignCalendar is the app's own widget class, so the view under calendar_layout must be that
    // class or a subclass for the cast to succeed.
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar_layout, "field 'mCalendar'", SignCalendar.class);
    // The description names both the field and the handler method because this one view serves
    // both, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.clndrVw_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    // castView checks the class of the already found view; it is split from the lookup so the raw
    // View can also be kept in viewCalendarViews for unbind().
    target.mCalendarViews = Utils.castView(view, R.id.clndrVw_views, "field 'mCalendarViews'", LinearLayout.class);
    viewCalendarViews = view;
    // The anonymous listener captures the final target parameter and calls it directly.
    // DebouncingOnClickListener in the ButterKnife library ignores a click while a shared flag is
    // off; the flag is turned back on by a runnable posted to the view, so a quick double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCalendarViewsBG();
      }
    });
    // The category panel is only stored; its close button btnCancel is bound further down through
    // setCategoryGone().
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.categoryPV, "field 'mCategoryViews'", RelativeLayout.class);
    // Previous and next month buttons: both are kept as ImageButton fields on target and also
    // forward clicks to eventMonthLastClick() and eventMonthNextClick().
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    viewEventMonthLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    viewEventMonthNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthNextClick();
      }
    });
    // The devices and date areas of the action bar each forward a click to their own handler; the
    // indicator images after them are plain fields with no listener.
    view = Utils.findRequiredView(source, R.id.action_views_devices, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
    viewActionViewsDevices = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_views_date, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_views_date, "field 'mActionViewsDate'", RelativeLayout.class);
    viewActionViewsDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.img_video_devices, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.img_video_date, "field 'mImgDateInditor'", ImageView.class);
    // Select-all is an ImageButton field on target whose click calls clickSelectAll().
    view = Utils.findRequiredView(source, R.id.selectAll, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.selectAll, "field 'mSelectAll'", ImageButton.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    // The view with id btn_eidt_select_time is stored as mRightBtn and forwards to
    // clickSelectBtn(); the id spelling must match the layout exactly.
    view = Utils.findRequiredView(source, R.id.btn_eidt_select_time, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.btn_eidt_select_time, "field 'mRightBtn'", ImageButton.class);
    viewRightBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_devices_txt, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_date_txt, "field 'mDateTitle'", TextView.class);
    // The four type buttons (all, door, pir, phone) follow the same pattern. Each is stored as an
    // ImageButton field and each click calls its own clickActionDevices handler on target.
    view = Utils.findRequiredView(source, R.id.history_video_event_sort_item_icon, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.history_video_event_sort_item_icon, "field 'mTypeAll'", ImageButton.class);
    viewTypeAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_video_event_sort_item_door, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.history_video_event_sort_item_door, "field 'mTypeDoorbell'", ImageButton.class);
    viewTypeDoorbell = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_video_event_sort_item_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.history_video_event_sort_item_pir, "field 'mTypePir'", ImageButton.class);
    viewTypePir = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_video_event_sort_item_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.history_video_event_sort_item_phone, "field 'mTypePhone'", ImageButton.class);
    viewTypePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPhone();
      }
    });
    // From here to the video views the bindings are field-only. Nothing below gets a listener
    // until the cloud button, apart from the fields already bound above.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.devices_recycler_view, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_layout_date_Txt, "field 'mCalendarDate'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.device_layout_views, "field 'mTopViews'", RelativeLayout.class);
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.image_jpg_view, "field 'jpegImg'", ImageView.class);
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.imageView_play_img, "field 'mImageViewPlayImg'", ImageView.class);
    // Two LinearLayout containers, days_1_7 and days_8_14, hold the fourteen day cells as two rows
    // of seven.
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_1_7, "field 'daysViews'", LinearLayout.class);
    target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_8_14, "field 'daysViews2'", LinearLayout.class);
    // Day labels map in order: mDayTV1 through mDayTV14 come from comm_01 through comm_14, so
    // mDayTV5 reads comm_05.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.comm_01, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.comm_02, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.comm_03, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.comm_04, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.comm_05, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.comm_06, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.comm_07, "field 'mDayTV7'", TextView.class);
    target.mDayTV8 = Utils.findRequiredViewAsType(source, R.id.comm_08, "field 'mDayTV8'", TextView.class);
    target.mDayTV9 = Utils.findRequiredViewAsType(source, R.id.comm_09, "field 'mDayTV9'", TextView.class);
    target.mDayTV10 = Utils.findRequiredViewAsType(source, R.id.comm_10, "field 'mDayTV10'", TextView.class);
    target.mDayTV11 = Utils.findRequiredViewAsType(source, R.id.comm_11, "field 'mDayTV11'", TextView.class);
    target.mDayTV12 = Utils.findRequiredViewAsType(source, R.id.comm_12, "field 'mDayTV12'", TextView.class);
    target.mDayTV13 = Utils.findRequiredViewAsType(source, R.id.comm_13, "field 'mDayTV13'", TextView.class);
    target.mDayTV14 = Utils.findRequiredViewAsType(source, R.id.comm_14, "field 'mDayTV14'", TextView.class);
    // The dot markers are stored as plain View with no cast, so any view class under these ids is
    // accepted; mDotN comes from view_dot_N.
    target.mDot1 = Utils.findRequiredView(source, R.id.view_dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.view_dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.view_dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.view_dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.view_dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.view_dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.view_dot_7, "field 'mDot7'");
    target.mDot8 = Utils.findRequiredView(source, R.id.view_dot_8, "field 'mDot8'");
    target.mDot9 = Utils.findRequiredView(source, R.id.view_dot_9, "field 'mDot9'");
    target.mDot10 = Utils.findRequiredView(source, R.id.view_dot_10, "field 'mDot10'");
    target.mDot11 = Utils.findRequiredView(source, R.id.view_dot_11, "field 'mDot11'");
    target.mDot12 = Utils.findRequiredView(source, R.id.view_dot_12, "field 'mDot12'");
    target.mDot13 = Utils.findRequiredView(source, R.id.view_dot_13, "field 'mDot13'");
    target.mDot14 = Utils.findRequiredView(source, R.id.view_dot_14, "field 'mDot14'");
    // Background images do not follow the field number. mDayBG1 is background_flit_1_7, mDayBG2
    // through mDayBG7 are 2_1 through 2_6, mDayBG8 is 1_6, mDayBG9 is 2_7, and mDayBG10 through
    // mDayBG14 run down from 1_5 to 1_1. Example: mDayBG11 is 1_4. Keep this mapping when renaming
    // ids.
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_7, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_1, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_2, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_3, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_4, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_5, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_6, "field 'mDayBG7'", ImageView.class);
    target.mDayBG8 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_6, "field 'mDayBG8'", ImageView.class);
    target.mDayBG9 = Utils.findRequiredViewAsType(source, R.id.background_flit_2_7, "field 'mDayBG9'", ImageView.class);
    target.mDayBG10 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_5, "field 'mDayBG10'", ImageView.class);
    target.mDayBG11 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_4, "field 'mDayBG11'", ImageView.class);
    target.mDayBG12 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_3, "field 'mDayBG12'", ImageView.class);
    target.mDayBG13 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_2, "field 'mDayBG13'", ImageView.class);
    target.mDayBG14 = Utils.findRequiredViewAsType(source, R.id.background_flit_1_1, "field 'mDayBG14'", ImageView.class);
    // Count, date and container views for the media panel are field-only.
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.textView_jpg_count, "field 'mVideoCount'", TextView.class);
    target.mVideoDate = Utils.findRequiredViewAsType(source, R.id.textView_jpg_date, "field 'mVideoDate'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.view_jpg_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.layout_indicator, "field 'indicatorLayout'", LinearLayout.class);
    // The ViewFlipper is bound under an id that has the same text as its field name.
    target.vf_main_image = Utils.findRequiredViewAsType(source, R.id.vf_main_image, "field 'vf_main_image'", ViewFlipper.class);
    // The download button is only stored here; any click handling for it has to be set up by the
    // target itself.
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageButton.class);
    // The cloud and service buttons follow the field-plus-listener pattern and forward to
    // clickCloudBtn() and clickServiceBtn().
    view = Utils.findRequiredView(source, R.id.btn_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
    target.rightCloud = Utils.castView(view, R.id.btn_cloud, "field 'rightCloud'", ImageButton.class);
    viewRightCloud = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCloudBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eidt_service, "field 'mRightServiceBtn' and method 'clickServiceBtn'");
    target.mRightServiceBtn = Utils.castView(view, R.id.btn_eidt_service, "field 'mRightServiceBtn'", ImageButton.class);
    viewRightServiceBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickServiceBtn();
      }
    });
    // From here on the bindings are method-only: the view is looked up just to attach a listener,
    // so the description names only the method, and unbind() reaches the view only through the
    // private field.
    view = Utils.findRequiredView(source, R.id.btn_back_15up, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // calendar_cancel_btn forwards to setCalendarGone(), and btnCancel below forwards to
    // setCategoryGone().
    view = Utils.findRequiredView(source, R.id.calendar_cancel_btn, "method 'setCalendarGone'");
    viewCalendarGone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'setCategoryGone'");
    viewCategoryGone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCategoryGone();
      }
    });
    // The delete control calls clickDelete() with no field on target.
    view = Utils.findRequiredView(source, R.id.click_delete, "method 'clickDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    // Day handlers map to ids out of order: dayViews1Click is comm_16, dayViews2Click to
    // dayViews9Click are comm_22 to comm_29, and dayViews10Click to dayViews14Click are comm_17 to
    // comm_21. Example: dayViews12Click is comm_19. These ids differ from the comm_01 to comm_14
    // labels bound above.
    view = Utils.findRequiredView(source, R.id.comm_16, "method 'dayViews1Click'");
    viewDay1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_22, "method 'dayViews2Click'");
    viewDay2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_23, "method 'dayViews3Click'");
    viewDay3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_24, "method 'dayViews4Click'");
    viewDay4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_25, "method 'dayViews5Click'");
    viewDay5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_26, "method 'dayViews6Click'");
    viewDay6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_27, "method 'dayViews7Click'");
    viewDay7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_28, "method 'dayViews8Click'");
    viewDay8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews8Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_29, "method 'dayViews9Click'");
    viewDay9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews9Click();
      }
    });
    // This begins the second run of day ids, comm_17 to comm_21, for handlers 10 to 14.
    view = Utils.findRequiredView(source, R.id.comm_17, "method 'dayViews10Click'");
    viewDay10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_18, "method 'dayViews11Click'");
    viewDay11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews11Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_19, "method 'dayViews12Click'");
    viewDay12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_20, "method 'dayViews13Click'");
    viewDay13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews13Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.comm_21, "method 'dayViews14Click'");
    viewDay14 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews14Click();
      }
    });
    // all_download is looked up only for its click; target.allDownload() is the handler.
    view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
    viewAllDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allDownload();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local so the fields can be cleared through it after this.target has
    // been set to null.
    HistoricalVideosForPlayOnlineJs2 target = this.target;
    // A second unbind(), or one after a failed construction left target null, throws here instead
    // of working on cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference first marks it as unbound before any field is touched.
    this.target = null;

    // Sets to null every field that the constructor assigned on target, so the screen object stops
    // holding the views; fields bound only for clicks have nothing to clear here.
    target.mTitleView = null;
    target.mActionViews = null;
    target.mRecycleView = null;
    target.mEditViews = null;
    target.mPlayViews = null;
    target.mTitle = null;
    target.mCalendar = null;
    target.mCalendarViews = null;
    target.mCategoryViews = null;
    target.eventMonthLast = null;
    target.eventMonthNext = null;
    target.mActionViewsDevices = null;
    target.mActionViewsDate = null;
    target.mImgDeviceInditor = null;
    target.mImgDateInditor = null;
    target.mSelectAll = null;
    target.mRightBtn = null;
    target.mCategoryTitle = null;
    target.mDateTitle = null;
    target.mTypeAll = null;
    target.mTypeDoorbell = null;
    target.mTypePir = null;
    target.mTypePhone = null;
    target.mRecycleViewForDevices = null;
    target.mCalendarDate = null;
    target.mTopViews = null;
    target.jpegImg = null;
    target.mImageViewPlayImg = null;
    target.daysViews = null;
    target.daysViews2 = null;
    target.mDayTV1 = null;
    target.mDayTV2 = null;
    target.mDayTV3 = null;
    target.mDayTV4 = null;
    target.mDayTV5 = null;
    target.mDayTV6 = null;
    target.mDayTV7 = null;
    target.mDayTV8 = null;
    target.mDayTV9 = null;
    target.mDayTV10 = null;
    target.mDayTV11 = null;
    target.mDayTV12 = null;
    target.mDayTV13 = null;
    target.mDayTV14 = null;
    target.mDot1 = null;
    target.mDot2 = null;
    target.mDot3 = null;
    target.mDot4 = null;
    target.mDot5 = null;
    target.mDot6 = null;
    target.mDot7 = null;
    target.mDot8 = null;
    target.mDot9 = null;
    target.mDot10 = null;
    target.mDot11 = null;
    target.mDot12 = null;
    target.mDot13 = null;
    target.mDot14 = null;
    target.mDayBG1 = null;
    target.mDayBG2 = null;
    target.mDayBG3 = null;
    target.mDayBG4 = null;
    target.mDayBG5 = null;
    target.mDayBG6 = null;
    target.mDayBG7 = null;
    target.mDayBG8 = null;
    target.mDayBG9 = null;
    target.mDayBG10 = null;
    target.mDayBG11 = null;
    target.mDayBG12 = null;
    target.mDayBG13 = null;
    target.mDayBG14 = null;
    target.mVideoCount = null;
    target.mVideoDate = null;
    target.mVideoCountViews = null;
    target.videoLayout = null;
    target.indicatorLayout = null;
    target.vf_main_image = null;
    target.download = null;
    target.rightCloud = null;
    target.mRightServiceBtn = null;

    // Removes each installed listener and then drops the kept view. The listener captured target,
    // so while it stays on a live view, that view keeps the screen object reachable. Every
    // click-bound view from the constructor appears once in this list.
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
    viewRightCloud.setOnClickListener(null);
    viewRightCloud = null;
    viewRightServiceBtn.setOnClickListener(null);
    viewRightServiceBtn = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCalendarGone.setOnClickListener(null);
    viewCalendarGone = null;
    viewCalendarViews.setOnClickListener(null);
    viewCalendarViews = null;
    viewCategoryGone.setOnClickListener(null);
    viewCategoryGone = null;
    viewEventMonthLast.setOnClickListener(null);
    viewEventMonthLast = null;
    viewEventMonthNext.setOnClickListener(null);
    viewEventMonthNext = null;
    viewActionViewsDevices.setOnClickListener(null);
    viewActionViewsDevices = null;
    viewActionViewsDate.setOnClickListener(null);
    viewActionViewsDate = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewTypeAll.setOnClickListener(null);
    viewTypeAll = null;
    viewTypeDoorbell.setOnClickListener(null);
    viewTypeDoorbell = null;
    viewTypePir.setOnClickListener(null);
    viewTypePir = null;
    viewTypePhone.setOnClickListener(null);
    viewTypePhone = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewDay1.setOnClickListener(null);
    viewDay1 = null;
    viewDay2.setOnClickListener(null);
    viewDay2 = null;
    viewDay3.setOnClickListener(null);
    viewDay3 = null;
    viewDay4.setOnClickListener(null);
    viewDay4 = null;
    viewDay5.setOnClickListener(null);
    viewDay5 = null;
    viewDay6.setOnClickListener(null);
    viewDay6 = null;
    viewDay7.setOnClickListener(null);
    viewDay7 = null;
    viewDay8.setOnClickListener(null);
    viewDay8 = null;
    viewDay9.setOnClickListener(null);
    viewDay9 = null;
    viewDay10.setOnClickListener(null);
    viewDay10 = null;
    viewDay11.setOnClickListener(null);
    viewDay11 = null;
    viewDay12.setOnClickListener(null);
    viewDay12 = null;
    viewDay13.setOnClickListener(null);
    viewDay13 = null;
    viewDay14.setOnClickListener(null);
    viewDay14 = null;
    // Last listener removal; after it the binding holds no views and no target.
    viewAllDownload.setOnClickListener(null);
    viewAllDownload = null;
  }
}
