/*
 * Wires a ShareDeviceByQRCode screen's widgets into its fields and routes two button taps to its
 * methods. The constructor finds each view by id under the given root and casts it to the field's
 * widget type. It keeps the two clickable views so that unbind can later detach their listeners.
 * unbind nulls every bound field and listener, and it works only once: it clears the target
 * reference first, so a second call throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

/**
 * 二维码分享设备
 */

public class ShareDeviceByQRCode_ViewBinding implements Unbinder {
  private ShareDeviceByQRCode target;

  /**
   * Kept only so unbind can remove the back button's click listener; the target's own field is
   * cleared separately.
   */
  private View btnLeftView;

  private View saveQRCodeView;

  /**
   * Each lookup throws an exception naming the field if the id is missing or has another widget
   * type, so the layout must contain every id used here.
   */
  public ShareDeviceByQRCode_ViewBinding(ShareDeviceByQRCode target, View view) {
    this.target = target;

    View clickView;
    target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(view, R.id.text_tips, "field 'mTips'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(view, R.id.btn_right, "field 'btnRight'", Button.class);
    clickView = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(clickView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = clickView;
    // The debouncing listener ignores further taps on debounced views until the main thread has
    // handled the current one, so a quick double tap calls back() once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(view, R.id.img_qr_code, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(view, R.id.rel_qr_code, "field 'mQRRel'", RelativeLayout.class);
    target.mDeviceName = Utils.findRequiredViewAsType(view, R.id.text_device_name_qr_code, "field 'mDeviceName'", TextView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(view, R.id.image_device_type, "field 'mDeviceType'", ImageView.class);
    clickView = Utils.findRequiredView(view, R.id.button_save_qr_code, "field 'saveQRCode' and method 'saveQRCodeImg'");
    target.saveQRCode = Utils.castView(clickView, R.id.button_save_qr_code, "field 'saveQRCode'", ImageButton.class);
    saveQRCodeView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQRCodeImg();
      }
    });
    target.saveQRCodeTV = Utils.findRequiredViewAsType(view, R.id.text_save_qr_code, "field 'saveQRCodeTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareDeviceByQRCode target = this.target;
    // Reading and clearing target up front makes a repeated unbind fail at once instead of nulling
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mTips = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.mQRCodeImg = null;
    target.mQRRel = null;
    target.mDeviceName = null;
    target.mDeviceType = null;
    target.saveQRCode = null;
    target.saveQRCodeTV = null;

    // Listeners come off through the views stored at bind time, because the target's own fields
    // were already cleared above.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    saveQRCodeView.setOnClickListener(null);
    saveQRCodeView = null;
  }
}
