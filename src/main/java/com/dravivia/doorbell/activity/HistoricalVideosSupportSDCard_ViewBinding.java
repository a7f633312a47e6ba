/*
 * Connects a HistoricalVideosSupportSDCard screen to its inflated layout. The constructor looks up
 * each required view under source by its R.id, casts it to the field's type and stores it on
 * target. For clickable views it also attaches a debounced listener that calls the matching method
 * on target. Every lookup goes through ButterKnife's Utils, which throws IllegalStateException if
 * an id is absent or the view has another type, so the layout must already be inflated under
 * source before construction. Fields are written directly from this class, so target's bound
 * fields cannot be private.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.SignCalendar;

/**
 * Holds no state of its own; all work happens in the constructor, and the listeners capture
 * target.
 */
public class HistoricalVideosSupportSDCard_ViewBinding implements Unbinder {
  /**
   * Runs on the main thread; lookups proceed top to bottom and stop at the first failure, so a
   * missing id leaves the fields assigned above it set and the ones below it untouched.
   */
  @UiThread
  public HistoricalVideosSupportSDCard_ViewBinding(final HistoricalVideosSupportSDCard target,
      View source) {
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    target.mCalendarViews = Utils.findRequiredViewAsType(source, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // Bound as a field only; this binding attaches no click listener to it.
    target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_views_devices, "field 'mActionViewsDevices'", RelativeLayout.class);
    // One View local is reused for each view that needs both a field and a listener, so the view
    // is found once and that same instance is both cast for the field and given the listener.
    View view;
    // The description names both the field and the method, so the exception message points at both
    // when the id is missing.
    view = Utils.findRequiredView(source, R.id.action_views_date, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_views_date, "field 'mActionViewsDate'", RelativeLayout.class);
    // DebouncingOnClickListener shares one enabled flag across all its instances and re-enables it
    // by posting to the main thread, so a second tap on any debounced view before that post runs
    // is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionViewsDate();
      }
    });
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.img_device_inditor, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.img_date_inditor, "field 'mImgDateInditor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_btn, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.right_btn, "field 'mRightBtn'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionDevicesPhone();
      }
    });
    // These four are stored as plain View without a cast, so any view type at these ids is
    // accepted and the fields must be declared as View or a supertype.
    target.mTypeAllLine = Utils.findRequiredView(source, R.id.type_all_line, "field 'mTypeAllLine'");
    target.mTypeDoorbellLine = Utils.findRequiredView(source, R.id.type_doorbell_line, "field 'mTypeDoorbellLine'");
    target.mTypePirLine = Utils.findRequiredView(source, R.id.type_pir_line, "field 'mTypePirLine'");
    target.mTypePhoneLine = Utils.findRequiredView(source, R.id.type_phone_line, "field 'mTypePhoneLine'");
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    // The field textViewForDevice is filled from the text_view_name id; the names differ, so a
    // rename on either side must keep this pairing.
    target.textViewForDevice = Utils.findRequiredViewAsType(source, R.id.text_view_name, "field 'textViewForDevice'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.date_title, "field 'mDateTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTypeDoorbellViews = Utils.findRequiredViewAsType(source, R.id.type_doorbell_views, "field 'mTypeDoorbellViews'", RelativeLayout.class);
    // From here on the views are only given listeners and are not stored on target, which is why
    // the description names the method alone.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_done, "method 'setCalendarGone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_done, "method 'setCategoryGone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCategoryGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
  }

  /**
   * The body is empty, so calling unbind leaves every field assigned above set on target and every
   * listener attached.
   */
  public void unbind() {
  }
}
