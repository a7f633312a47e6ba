/*
 * Implements ButterKnife's Unbinder for BluetoothToDoorbell. The constructor looks up each
 * required view under source, fills the activity's fields and attaches click listeners that call
 * back(), saveQRCodeImg(), startPlayVoice() and stopPlayVoice(). unbind clears those fields,
 * detaches the listeners and can run only once.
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

public class BluetoothToDoorbell_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private BluetoothToDoorbell target;

  /**
   * The four clicked views are kept only so unbind can detach their listeners; the play and stop
   * buttons have no field on the activity.
   */
  private View backView;
  private View saveView;
  private View playView;
  private View stopView;

  public BluetoothToDoorbell_ViewBinding(BluetoothToDoorbell target, View source) {
    this.target = target;

    View view;
    // The lookup is required: ButterKnife throws, naming the described field, if the id is missing
    // or has the wrong type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // Looked up once as a plain View, so the same instance fills the field through castView and
    // gets the click listener.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    //noinspection Anonymous2MethodCanBeLambda
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_rel, "field 'mQRRel'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mTVProgress'", TextView.class);
    target.mVoiceViews = Utils.findRequiredViewAsType(source, R.id.voice_views, "field 'mVoiceViews'", RelativeLayout.class);
    target.mScanViews = Utils.findRequiredViewAsType(source, R.id.scan_views, "field 'mScanViews'", RelativeLayout.class);
    target.mNameForVoice = Utils.findRequiredViewAsType(source, R.id.name_for_voice, "field 'mNameForVoice'", TextView.class);
    target.mTipsImg = Utils.findRequiredViewAsType(source, R.id.tips_img, "field 'mTipsImg'", ImageView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_type, "field 'mDeviceType'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save_qrcode, "field 'saveQRCode' and method 'saveQRCodeImg'");
    target.saveQRCode = Utils.castView(view, R.id.save_qrcode, "field 'saveQRCode'", ImageButton.class);
    saveView = view;
    //noinspection Anonymous2MethodCanBeLambda
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.saveQRCodeImg();
      }
    });
    target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.save_qrcode_tv, "field 'saveQRCodeTV'", TextView.class);
    // Bound only for its click; the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.start_play_voice, "method 'startPlayVoice'");
    playView = view;
    //noinspection Anonymous2MethodCanBeLambda
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.startPlayVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_play_voice, "method 'stopPlayVoice'");
    stopView = view;
    //noinspection Anonymous2MethodCanBeLambda
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.stopPlayVoice();
      }
    });
  }

  @Override
  public void unbind() {
    BluetoothToDoorbell target = this.target;
    // A second call throws because the first call already nulled target.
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

    // Removing the listeners stops these views from holding a reference to the activity through
    // the click handlers.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    playView.setOnClickListener(null);
    playView = null;
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
