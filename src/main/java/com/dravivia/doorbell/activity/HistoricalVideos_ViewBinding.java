/*
 * Binds a HistoricalVideos screen's views and click handlers. The constructor looks up each view
 * under source by an integer id, casts it to the field's declared type and assigns it to target.
 * It attaches debounced listeners that forward taps to target's methods. Besides list, calendar,
 * category and edit views, it wires a playback area: a SurfaceView, a progress bar, time and
 * duration labels, and play-or-pause, full-screen and download controls. Lookups throw
 * IllegalStateException on a missing id or a wrong type, so the layout under source must already
 * contain every id used here.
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

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SignCalendar;

/**
 * Keeps no fields; target and source are used only during construction and inside the listener
 * closures.
 */
public class HistoricalVideos_ViewBinding implements Unbinder {
  /**
   * Must run on the main thread after target's layout is inflated; since each call can throw, a
   * failure partway leaves earlier fields assigned and later ones untouched.
   */
  @UiThread
  public HistoricalVideos_ViewBinding(final HistoricalVideos target, View source) {
    // Ids are passed as integer literals; each must equal the id of the corresponding view in the
    // inflated layout, or the lookup throws.
    target.mTitleView = Utils.findRequiredViewAsType(source, 2131297286, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, 2131296346, "field 'mActionViews'", LinearLayout.class);
    target.mTypeViews = Utils.findRequiredViewAsType(source, 2131297332, "field 'mTypeViews'", LinearLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, 2131297086, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, 2131296678, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, 2131297018, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296349, "field 'mTitle'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, 2131296444, "field 'mCalendar'", SignCalendar.class);
    target.mCalendarViews = Utils.findRequiredViewAsType(source, 2131296448, "field 'mCalendarViews'", RelativeLayout.class);
    target.mCategoryViews = Utils.findRequiredViewAsType(source, 2131296468, "field 'mCategoryViews'", RelativeLayout.class);
    // The same View local carries each view that gets both a field and a listener, so one lookup
    // supplies the instance that is cast and stored and the one that receives the click handler.
    View view;
    // The description names field and method together; it only affects the exception text when the
    // lookup or cast fails.
    view = Utils.findRequiredView(source, 2131296337, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, 2131296337, "field 'mActionViewsDevices'", RelativeLayout.class);
    // Taps are debounced through a flag shared by all DebouncingOnClickListener instances and
    // reset by a post to the main thread, so two quick taps on different controls can yield only
    // one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDevices();
      }
    });
    view = Utils.findRequiredView(source, 2131296334, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, 2131296334, "field 'mActionViewsDate'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    // Both indicator images are stored without listeners from this binding.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, 2131296336, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, 2131296333, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, 2131297147, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, 2131297147, "field 'mSelectAll'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, 2131296428, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, 2131296428, "field 'mRightBtn'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    // The category and date titles are bound as text only, with no handlers.
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, 2131296335, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, 2131296332, "field 'mDateTitle'", TextView.class);
    view = Utils.findRequiredView(source, 2131296707, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, 2131296707, "field 'mFullScreen'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    view = Utils.findRequiredView(source, 2131297317, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, 2131297317, "field 'mTypeAll'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, 2131297320, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, 2131297320, "field 'mTypeDoorbell'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, 2131297329, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, 2131297329, "field 'mTypePir'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, 2131297327, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, 2131297327, "field 'mTypePhone'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPhone();
      }
    });
    target.mTypeAllLine = Utils.findRequiredView(source, 2131297318, "field 'mTypeAllLine'");
    target.mTypeDoorbellLine = Utils.findRequiredView(source, 2131297321, "field 'mTypeDoorbellLine'");
    target.mTypePirLine = Utils.findRequiredView(source, 2131297330, "field 'mTypePirLine'");
    target.mTypePhoneLine = Utils.findRequiredView(source, 2131297328, "field 'mTypePhoneLine'");
    // A second RecyclerView, looked up under a different id from mRecycleView above; neither gets
    // a listener here.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, 2131297088, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, 2131296446, "field 'mCalendarDate'", TextView.class);
    // mProgress, mTimePro and mDuration are display fields here; this binding attaches no seek or
    // click handling to them.
    target.mProgress = Utils.findRequiredViewAsType(source, 2131297059, "field 'mProgress'", ProgressBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, 2131297057, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, 2131296675, "field 'mDuration'", TextView.class);
    view = Utils.findRequiredView(source, 2131297014, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, 2131297014, "field 'mPlayOrPause'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playOrPause();
      }
    });
    target.mTopViews = Utils.findRequiredViewAsType(source, 2131297296, "field 'mTopViews'", RelativeLayout.class);
    target.mTypePIRViews = Utils.findRequiredViewAsType(source, 2131297331, "field 'mTypePIRViews'", RelativeLayout.class);
    // The SurfaceView is only looked up and stored; this binding registers no surface callbacks on
    // it.
    target.mSF = Utils.findRequiredViewAsType(source, 2131297016, "field 'mSF'", SurfaceView.class);
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, 2131297012, "field 'mImageViewPlayImg'", ImageView.class);
    // The remaining lookups attach listeners only; these views are not kept on target, so each
    // description string carries just the method name.
    view = Utils.findRequiredView(source, 2131296423, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, 2131296445, "method 'setCalendarGone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, 2131296464, "method 'setCategoryGone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCategoryGone();
      }
    });
    view = Utils.findRequiredView(source, 2131296555, "method 'clickDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    // clickDownload is wired last, so its listener exists only if every earlier lookup succeeded.
    view = Utils.findRequiredView(source, 2131296638, "method 'clickDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDownload();
      }
    });
  }

  /**
   * Empty body: fields stay assigned and listeners stay attached after unbind returns.
   */
  public void unbind() {
  }
}
