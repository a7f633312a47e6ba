/*
 * Connects the views of a HistoricalVideosForPlayOnline layout to that object's fields and sends
 * their clicks to its methods, following ButterKnife's Unbinder contract. The constructor looks up
 * each required view under the given source view and casts it where a typed field needs it. It
 * stores the view on the target and, for clickable views, installs a debouncing listener that
 * calls one target method and keeps the view in a private field. unbind reverses this: it nulls
 * every target field it set and detaches each stored listener. The constructor must run before
 * unbind, and unbind can succeed only once per instance.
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

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;

/**
 * Holds the bound object plus one private View field per click binding. The plain View fields
 * exist so unbind can reach the same views again and remove their listeners. Several of those
 * views (back, calendarGone, categoryGone, clickDelete, clickDownload, the day_views group and
 * allDownload) are referenced nowhere else.
 */
public class HistoricalVideosForPlayOnline_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that the
   * bindings were already released.
   */
  private HistoricalVideosForPlayOnline target;

  /**
   * Each view2131... field keeps the view that received a click listener in the constructor,
   * paired by assignment; this one is set from calendarViews. They are read only in unbind, which
   * dereferences each one without a null check, so every one must have been assigned before unbind
   * runs.
   */
  private View view2131296572;

  private View view2131297040;

  private View view2131297042;

  private View view2131296358;

  private View view2131296354;

  private View view2131297955;

  private View view2131296534;

  private View view2131296536;

  private View view2131297076;

  private View view2131298223;

  private View view2131298226;

  private View view2131298235;

  private View view2131298233;

  private View view2131297683;

  private View view2131297682;

  private View view2131297678;

  private View view2131296634;

  private View view2131296535;

  /**
   * Set from the back view, which is bound for its click only; this field is the sole reference
   * this class keeps to it.
   */
  private View view2131296508;

  private View view2131296569;

  private View view2131296580;

  private View view2131296766;

  private View view2131296942;

  private View view2131296740;

  private View view2131296746;

  private View view2131296747;

  private View view2131296748;

  private View view2131296749;

  private View view2131296750;

  private View view2131296751;

  private View view2131296752;

  private View view2131296753;

  private View view2131296741;

  private View view2131296742;

  private View view2131296743;

  private View view2131296744;

  private View view2131296745;

  /**
   * Set from allDownload, the last click binding made in the constructor and the last listener
   * removed in unbind.
   */
  private View view2131296428;

  /**
   * Binds against the given source view, which must contain every id looked up below. The first
   * lookup that fails throws, leaving the later fields unset and the later listeners not
   * installed. The target's fields are assigned directly, so they cannot be private.
   */
  public HistoricalVideosForPlayOnline_ViewBinding(HistoricalVideosForPlayOnline target,
      View source) {
    // Stored before any lookup. The listeners below use the constructor's target parameter rather
    // than this field, so they keep calling the target until unbind detaches them from their
    // views.
    this.target = target;

    // findRequiredViewAsType throws when the id is absent under source or the view is not of the
    // requested class. The quoted string names the field in that error message, so it should match
    // the field it feeds.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.m_title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.editViews, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mTitle'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCalendar'", SignCalendar.class);
    // Scratch reference reused for each view that also gets a click listener, so the same view can
    // be cast into a typed field and kept untyped in a private field.
    View view;
    // Split into findRequiredView then castView because this view serves two bindings, a field and
    // a click method. The description names both, so a missing id reports each.
    view = Utils.findRequiredView(source, R.id.calendarViews, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    // castView checks the found view against LinearLayout and throws if it is another class; its
    // message names only the field.
    target.mCalendarViews = Utils.castView(view, R.id.calendarViews, "field 'mCalendarViews'", LinearLayout.class);
    view2131296572 = view;
    // DebouncingOnClickListener forwards to doClick only while clicks are enabled, then disables
    // them until the main thread runs a posted re-enable. The enabled flag is shared by all such
    // listeners, so a second tap on this or any other bound view in the same burst is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls the no-argument target method and does not pass on the clicked view v, so the
        // method cannot tell which view fired; each view therefore needs its own listener.
        target.clickCalendarViewsBG();
      }
    });
    // Plain field binding with no listener, so no private View field is kept for it and unbind
    // only nulls the target field.
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.categoryViews, "field 'mCategoryViews'", RelativeLayout.class);
    // The last-month and next-month buttons follow the same pattern: look up, cast to ImageButton,
    // remember for unbind, forward the click.
    view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
    target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
    view2131297040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
    target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
    view2131297042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.eventMonthNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionViewsDevices, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.actionViewsDevices, "field 'mActionViewsDevices'", RelativeLayout.class);
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionViewsDate, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.actionViewsDate, "field 'mActionViewsDate'", RelativeLayout.class);
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.img_device_inditor, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.img_date_inditor, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selectAll, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.selectAll, "field 'mSelectAll'", ImageButton.class);
    view2131297955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    // right_btn and right_service_btn are separate ImageButtons with separate methods,
    // clickSelectBtn and clickServiceBtn. The field and method names differ from the ids, so trace
    // a layout change by id.
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", ImageButton.class);
    view2131296534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_service_btn, "field 'mRightServiceBtn' and method 'clickServiceBtn'");
    target.mRightServiceBtn = Utils.castView(view, R.id.right_service_btn, "field 'mRightServiceBtn'", ImageButton.class);
    view2131296536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickServiceBtn();
      }
    });
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.categoryTitle, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.dateTitle, "field 'mDateTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    view2131297076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    // The four type buttons (type_all, type_doorbell, type_pir, type_phone) each call a separate
    // target method; nothing here links them into a group or marks one as selected.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    view2131298223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    view2131298226 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    view2131298235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    view2131298233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPhone();
      }
    });
    // A second RecyclerView, distinct from recycle_view bound earlier. Both are only looked up
    // here; this class sets no adapter or layout manager on either.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_for_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    // progress_bar, time_pro and duration are bound as fields only; this class sets no values on
    // them.
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mPlayProgressBar'", ProgressBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.time_pro, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    // Two SurfaceView fields from the ids mSF and mSF2, bound without listeners.
    target.mSF = Utils.findRequiredViewAsType(source, R.id.mSF, "field 'mSF'", SurfaceView.class);
    target.mSF2 = Utils.findRequiredViewAsType(source, R.id.mSF2, "field 'mSF2'", SurfaceView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.play_bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // The three playback buttons are bound in the order play_or_pause, play_font_5, play_back_5,
    // and unbind detaches them in that same order.
    view = Utils.findRequiredView(source, R.id.play_or_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_or_pause, "field 'mPlayOrPause'", ImageButton.class);
    view2131297683 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playOrPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    view2131297682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    view2131297678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playBack5();
      }
    });
    // onclick_view is kept as a plain View with no cast, so any view class in the layout satisfies
    // it; only its presence is required.
    view = Utils.findRequiredView(source, R.id.onclick_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    view2131296634 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickViewClick();
      }
    });
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.imageViewPlayImg, "field 'mImageViewPlayImg'", ImageView.class);
    // daysViews and daysViews2 are field bindings only. The clickable per-day views are separate
    // ids, day_views1 to day_views14, bound for clicks further down.
    target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
    target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views2, "field 'daysViews2'", LinearLayout.class);
    // Fourteen numbered text views follow, then fourteen dot views and fourteen background images,
    // each bound to the field with the matching number. Adding a fifteenth day means adding a
    // field, a lookup here and a clear in unbind.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_tv1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_tv2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_tv3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_tv4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_tv5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_tv6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_tv7, "field 'mDayTV7'", TextView.class);
    target.mDayTV8 = Utils.findRequiredViewAsType(source, R.id.day_tv8, "field 'mDayTV8'", TextView.class);
    target.mDayTV9 = Utils.findRequiredViewAsType(source, R.id.day_tv9, "field 'mDayTV9'", TextView.class);
    target.mDayTV10 = Utils.findRequiredViewAsType(source, R.id.day_tv10, "field 'mDayTV10'", TextView.class);
    target.mDayTV11 = Utils.findRequiredViewAsType(source, R.id.day_tv11, "field 'mDayTV11'", TextView.class);
    target.mDayTV12 = Utils.findRequiredViewAsType(source, R.id.day_tv12, "field 'mDayTV12'", TextView.class);
    target.mDayTV13 = Utils.findRequiredViewAsType(source, R.id.day_tv13, "field 'mDayTV13'", TextView.class);
    target.mDayTV14 = Utils.findRequiredViewAsType(source, R.id.day_tv14, "field 'mDayTV14'", TextView.class);
    // Dots use findRequiredView without a type, so their target fields receive whatever View the
    // layout holds at those ids.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot7, "field 'mDot7'");
    target.mDot8 = Utils.findRequiredView(source, R.id.dot8, "field 'mDot8'");
    target.mDot9 = Utils.findRequiredView(source, R.id.dot9, "field 'mDot9'");
    target.mDot10 = Utils.findRequiredView(source, R.id.dot10, "field 'mDot10'");
    target.mDot11 = Utils.findRequiredView(source, R.id.dot11, "field 'mDot11'");
    target.mDot12 = Utils.findRequiredView(source, R.id.dot12, "field 'mDot12'");
    target.mDot13 = Utils.findRequiredView(source, R.id.dot13, "field 'mDot13'");
    target.mDot14 = Utils.findRequiredView(source, R.id.dot14, "field 'mDot14'");
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.bg1, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.bg2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.bg3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.bg4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.bg5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.bg6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.bg7, "field 'mDayBG7'", ImageView.class);
    target.mDayBG8 = Utils.findRequiredViewAsType(source, R.id.bg8, "field 'mDayBG8'", ImageView.class);
    target.mDayBG9 = Utils.findRequiredViewAsType(source, R.id.bg9, "field 'mDayBG9'", ImageView.class);
    target.mDayBG10 = Utils.findRequiredViewAsType(source, R.id.bg10, "field 'mDayBG10'", ImageView.class);
    target.mDayBG11 = Utils.findRequiredViewAsType(source, R.id.bg11, "field 'mDayBG11'", ImageView.class);
    target.mDayBG12 = Utils.findRequiredViewAsType(source, R.id.bg12, "field 'mDayBG12'", ImageView.class);
    target.mDayBG13 = Utils.findRequiredViewAsType(source, R.id.bg13, "field 'mDayBG13'", ImageView.class);
    target.mDayBG14 = Utils.findRequiredViewAsType(source, R.id.bg14, "field 'mDayBG14'", ImageView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoDate = Utils.findRequiredViewAsType(source, R.id.video_date, "field 'mVideoDate'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.videoCountViews, "field 'mVideoCountViews'", RelativeLayout.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    // The type check is a class cast, so a subclass of SurfaceViewDrawShape would also be
    // accepted.
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.mSurfaceViewDrawShape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    // rightCloud follows the combined field-and-click pattern; it is the last view bound both ways
    // before the click-only section.
    view = Utils.findRequiredView(source, R.id.right_cloud, "field 'rightCloud' and method 'clickCloudBtn'");
    target.rightCloud = Utils.castView(view, R.id.right_cloud, "field 'rightCloud'", ImageButton.class);
    view2131296535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCloudBtn();
      }
    });
    // From here on the bindings are click-only: the description names just the method and no
    // target field is assigned. The private View field is the only place the view is kept.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view2131296508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendarGone, "method 'setCalendarGone'");
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.categoryGone, "method 'setCategoryGone'");
    view2131296580 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCategoryGone();
      }
    });
    // Delete and download forward with no argument; no selection data is passed from here.
    view = Utils.findRequiredView(source, R.id.clickDelete, "method 'clickDelete'");
    view2131296766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.clickDownload, "method 'clickDownload'");
    view2131296942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDownload();
      }
    });
    // The day_views1 to day_views14 listeners each call a distinct dayViewsNClick method. Their
    // private fields are not numbered in day order. day_views1 is kept in view2131296740, days 2
    // to 9 in view2131296746 through view2131296753, and days 10 to 14 in view2131296741 through
    // view2131296745. Match a day to its field by the assignment, not by the suffix.
    view = Utils.findRequiredView(source, R.id.day_views1, "method 'dayViews1Click'");
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views2, "method 'dayViews2Click'");
    view2131296746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views3, "method 'dayViews3Click'");
    view2131296747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views4, "method 'dayViews4Click'");
    view2131296748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views5, "method 'dayViews5Click'");
    view2131296749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views6, "method 'dayViews6Click'");
    view2131296750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views7, "method 'dayViews7Click'");
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views8, "method 'dayViews8Click'");
    view2131296752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews8Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views9, "method 'dayViews9Click'");
    view2131296753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews9Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views10, "method 'dayViews10Click'");
    view2131296741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views11, "method 'dayViews11Click'");
    view2131296742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews11Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views12, "method 'dayViews12Click'");
    view2131296743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views13, "method 'dayViews13Click'");
    view2131296744 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews13Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views14, "method 'dayViews14Click'");
    view2131296745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dayViews14Click();
      }
    });
    // allDownload is a click-only binding separate from clickDownload above; each calls its own
    // target method.
    view = Utils.findRequiredView(source, R.id.allDownload, "method 'allDownload'");
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allDownload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the instance field can be nulled before the clearing starts.
    HistoricalVideosForPlayOnline target = this.target;
    // A second call fails here, before any field is touched, because the first call left
    // this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every target field set in the constructor is nulled, dropping the target's view references.
    // Click-only views such as back are not target fields and are released in the listener section
    // below.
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
    target.mRightServiceBtn = null;
    target.mCategoryTitle = null;
    target.mDateTitle = null;
    target.mFullScreen = null;
    target.mTypeAll = null;
    target.mTypeDoorbell = null;
    target.mTypePir = null;
    target.mTypePhone = null;
    target.mRecycleViewForDevices = null;
    target.mCalendarDate = null;
    target.mPlayProgressBar = null;
    target.mTimePro = null;
    target.mDuration = null;
    target.mTopViews = null;
    target.mSF = null;
    target.mSF2 = null;
    target.mPlayBottomViews = null;
    target.mPlayOrPause = null;
    target.mPlayFont5 = null;
    target.mPlayBack5 = null;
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
    target.mSurfaceViewDrawShape = null;
    target.rightCloud = null;
    // mClickView is cleared at the end of the field block even though it was bound
    // mid-constructor; the order of these assignments has no effect.
    target.mClickView = null;

    // Each stored view loses its listener before the reference is dropped. The listeners hold the
    // target, so a listener left attached could still call into a target whose view fields are now
    // null.
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
    view2131297040.setOnClickListener(null);
    view2131297040 = null;
    view2131297042.setOnClickListener(null);
    view2131297042 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    view2131297955.setOnClickListener(null);
    view2131297955 = null;
    view2131296534.setOnClickListener(null);
    view2131296534 = null;
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
    view2131297076.setOnClickListener(null);
    view2131297076 = null;
    view2131298223.setOnClickListener(null);
    view2131298223 = null;
    view2131298226.setOnClickListener(null);
    view2131298226 = null;
    view2131298235.setOnClickListener(null);
    view2131298235 = null;
    view2131298233.setOnClickListener(null);
    view2131298233 = null;
    view2131297683.setOnClickListener(null);
    view2131297683 = null;
    view2131297682.setOnClickListener(null);
    view2131297682 = null;
    view2131297678.setOnClickListener(null);
    view2131297678 = null;
    view2131296634.setOnClickListener(null);
    view2131296634 = null;
    view2131296535.setOnClickListener(null);
    view2131296535 = null;
    // back and the other click-only views are released only here, since they have no target field
    // to clear.
    view2131296508.setOnClickListener(null);
    view2131296508 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
    view2131296766.setOnClickListener(null);
    view2131296766 = null;
    view2131296942.setOnClickListener(null);
    view2131296942 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
    view2131296747.setOnClickListener(null);
    view2131296747 = null;
    view2131296748.setOnClickListener(null);
    view2131296748 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
    view2131296750.setOnClickListener(null);
    view2131296750 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296752.setOnClickListener(null);
    view2131296752 = null;
    view2131296753.setOnClickListener(null);
    view2131296753 = null;
    view2131296741.setOnClickListener(null);
    view2131296741 = null;
    view2131296742.setOnClickListener(null);
    view2131296742 = null;
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296744.setOnClickListener(null);
    view2131296744 = null;
    view2131296745.setOnClickListener(null);
    view2131296745 = null;
    // Last of the pairs. Any click binding added to the constructor needs a matching pair here, or
    // unbind leaves its listener attached.
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
  }
}
