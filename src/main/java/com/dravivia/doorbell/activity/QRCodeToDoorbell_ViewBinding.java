/*
 * Connects QRCodeToDoorbell's annotated view fields and click methods to the views under a given
 * root, and undoes this in unbind. The constructor looks up each id as required and casts it where
 * a field needs a specific type. It attaches debouncing click listeners that call the activity's
 * back, save and voice methods. unbind clears the fields and the listeners, and can run only once.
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

public class QRCodeToDoorbell_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private QRCodeToDoorbell target;

  /**
   * These views are kept only so that unbind can detach their listeners.
   */
  private View btnLeftView;
  private View saveQRCodeView;
  private View startPlayVoiceView;
  private View stopPlayVoiceView;

  /**
   * Each required lookup throws when the id is missing from source or the view has another type.
   * The message text names the field or method, so the layout and the activity's annotations must
   * match.
   */
  public QRCodeToDoorbell_ViewBinding(final QRCodeToDoorbell target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btnRight, "field 'btnRight'", Button.class);
    // One lookup serves both the btnLeft field and its back click.
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a double tap
    // calls back only once.
    btnLeftView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.mQRCode_img, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.mQRRel, "field 'mQRRel'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.mName, "field 'mName'", TextView.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.mTVProgress, "field 'mTVProgress'", TextView.class);
    target.mVoiceViews = Utils.findRequiredViewAsType(source, R.id.mVoiceViews, "field 'mVoiceViews'", RelativeLayout.class);
    target.mScanViews = Utils.findRequiredViewAsType(source, R.id.mScanViews, "field 'mScanViews'", RelativeLayout.class);
    target.mNameForVoice = Utils.findRequiredViewAsType(source, R.id.mNameForVoice, "field 'mNameForVoice'", TextView.class);
    target.mTipsImg = Utils.findRequiredViewAsType(source, R.id.mTipsImg, "field 'mTipsImg'", ImageView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.mDeviceType, "field 'mDeviceType'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.saveQRCode, "field 'saveQRCode' and method 'saveQRCodeImg'");
    target.saveQRCode = Utils.castView(view, R.id.saveQRCode, "field 'saveQRCode'", ImageButton.class);
    saveQRCodeView = view;
    saveQRCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQRCodeImg();
      }
    });
    target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.saveQRCodeTV, "field 'saveQRCodeTV'", TextView.class);
    // startPlayVoice and stopPlayVoice have no field in the activity, so their views are held only
    // here.
    view = Utils.findRequiredView(source, R.id.startPlayVoice, "method 'startPlayVoice'");
    startPlayVoiceView = view;
    startPlayVoiceView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPlayVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.stopPlayVoice, "method 'stopPlayVoice'");
    stopPlayVoiceView = view;
    stopPlayVoiceView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopPlayVoice();
      }
    });
  }

  @Override
  public void unbind() {
    QRCodeToDoorbell target = this.target;
    // A second unbind call finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.mQRCodeImg = null;
    target.mQRRel = null;
    target.mName = null;
    target.mTVProgress = null;
    target.mVoiceViews = null;
    target.mScanViews = null;
    target.mNameForVoice = null;
    target.mTipsImg = null;
    target.mDeviceType = null;
    target.saveQRCode = null;
    target.saveQRCodeTV = null;

    // Detaching the listeners stops the views from calling into an activity whose bindings are
    // gone.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    saveQRCodeView.setOnClickListener(null);
    saveQRCodeView = null;
    startPlayVoiceView.setOnClickListener(null);
    startPlayVoiceView = null;
    stopPlayVoiceView.setOnClickListener(null);
    stopPlayVoiceView = null;
  }
}
