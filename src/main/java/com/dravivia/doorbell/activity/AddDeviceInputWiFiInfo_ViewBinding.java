/*
 * Wires the views of an AddDeviceInputWiFiInfo screen into the target's fields and routes five
 * clicks to its methods. The constructor looks up each view in the given root by resource id and
 * casts it to the field's type. For clickable views it also keeps a reference, so the listener can
 * be removed later. unbind() reverses this: it clears every field it set on the target, detaches
 * every listener, and may be called only once per instance.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddDeviceInputWiFiInfo_ViewBinding implements Unbinder {
  /**
   * Held until unbind(). It is null afterwards, which is how a second unbind() call is detected.
   */
  private AddDeviceInputWiFiInfo target;

  /**
   * Each viewX field keeps a clicked view only so unbind() can detach its listener. Nothing else
   * in the class reads them.
   */
  private View viewBtnLeft;

  private View viewListWiFiBtn;

  private View viewNext;

  private View viewPswSW;

  private View viewRightBtn;

  public AddDeviceInputWiFiInfo_ViewBinding(final AddDeviceInputWiFiInfo target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout that lacks any of these
    // views fails here, during binding, rather than later with a null field. The description
    // string appears only in that error message.
    view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    // A debouncing listener drops a tap that arrives before the main thread has run its next
    // queued task after a handled tap. A quick double tap therefore does not call back() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
    target.mDeviceNameTV = Utils.findRequiredViewAsType(source, 2131297200, "field 'mDeviceNameTV'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, 2131297206, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, 2131297209, "field 'mWiFiPswTV'", TextView.class);
    target.mDeviceNameEt = Utils.findRequiredViewAsType(source, 2131297199, "field 'mDeviceNameEt'", EditText.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, 2131297204, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, 2131297208, "field 'mWiFiPswEt'", EditText.class);
    view = Utils.findRequiredView(source, 2131297202, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, 2131297202, "field 'mNext'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, 2131297993, "field 'mSettingViews'", LinearLayout.class);
    target.mWaitViews = Utils.findRequiredViewAsType(source, 2131298304, "field 'mWaitViews'", RelativeLayout.class);
    target.mWaitTV = Utils.findRequiredViewAsType(source, 2131298303, "field 'mWaitTV'", TextView.class);
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, 2131298324, "field 'mWiFiListRV'", RecyclerView.class);
    view = Utils.findRequiredView(source, 2131297201, "field 'mListWiFiBtn' and method 'clickWiFiListDownOrUP'");
    target.mListWiFiBtn = Utils.castView(view, 2131297201, "field 'mListWiFiBtn'", ImageView.class);
    viewListWiFiBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWiFiListDownOrUP();
      }
    });
    target.mWaitImg = Utils.findRequiredViewAsType(source, 2131298302, "field 'mWaitImg'", ImageView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, 2131298159, "field 'mTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, 2131297207, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(view, 2131297207, "field 'mPswSW'", ImageButton.class);
    viewPswSW = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setInputType();
      }
    });
    // This view is bound only for its click. The target gets no field for it, so unbind() only has
    // to remove its listener.
    view = Utils.findRequiredView(source, 2131296534, "method 'rightBtn'");
    viewRightBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceInputWiFiInfo target = this.target;
    // Guards against unbinding twice: the first call sets this.target to null, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's view fields lets the views be released even while the target itself is
    // still referenced.
    target.btnLeft = null;
    target.title = null;
    target.mDeviceNameTV = null;
    target.mWiFiNameTV = null;
    target.mWiFiPswTV = null;
    target.mDeviceNameEt = null;
    target.mWiFiNameEt = null;
    target.mWiFiPswEt = null;
    target.mNext = null;
    target.mSettingViews = null;
    target.mWaitViews = null;
    target.mWaitTV = null;
    target.mWiFiListRV = null;
    target.mListWiFiBtn = null;
    target.mWaitImg = null;
    target.mTimeTV = null;
    target.mPswSW = null;

    // The listeners are removed so the views no longer hold the anonymous classes that capture
    // target.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewListWiFiBtn.setOnClickListener(null);
    viewListWiFiBtn = null;
    viewPswSW.setOnClickListener(null);
    viewPswSW = null;
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
  }
}
