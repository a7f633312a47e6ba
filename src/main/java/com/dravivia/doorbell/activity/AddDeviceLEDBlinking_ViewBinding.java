/*
 * Connects AddDeviceLEDBlinking's layout to its fields and click handlers. Nine views are looked
 * up by id and assigned to the activity, and three views forward clicks to back(), next() and
 * no(). unbind() may run only once; it clears those fields and removes the three listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.GifView;

public class AddDeviceLEDBlinking_ViewBinding implements Unbinder {
  private AddDeviceLEDBlinking target;

  private View viewBtnLeft;

  private View viewNext;

  private View viewNo;

  public AddDeviceLEDBlinking_ViewBinding(final AddDeviceLEDBlinking target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, so binding fails at once if the
    // layout lacks any required view.
    view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
    target.mGifView = Utils.findRequiredViewAsType(source, 2131297598, "field 'mGifView'", GifView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, 2131297599, "field 'mImageView'", ImageView.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, 2131297844, "field 'mRedDot'", TextView.class);
    target.mRedDot2 = Utils.findRequiredViewAsType(source, 2131297845, "field 'mRedDot2'", TextView.class);
    target.mContentViews = Utils.findRequiredViewAsType(source, 2131296670, "field 'mContentViews'", RelativeLayout.class);
    target.mTipsView1 = Utils.findRequiredViewAsType(source, 2131297267, "field 'mTipsView1'", RelativeLayout.class);
    target.mTipsView2 = Utils.findRequiredViewAsType(source, 2131297268, "field 'mTipsView2'", RelativeLayout.class);
    // The next and no buttons get click listeners but no fields, so the activity cannot reach them
    // as views.
    view = Utils.findRequiredView(source, 2131296471, "method 'next'");
    viewNext = view;
    // DebouncingOnClickListener drops a tap that arrives before the main thread has run its next
    // queued task after a handled tap. A double tap therefore cannot start the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, 2131296470, "method 'no'");
    viewNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.no();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceLEDBlinking target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mGifView = null;
    target.mImageView = null;
    target.mRedDot = null;
    target.mRedDot2 = null;
    target.mContentViews = null;
    target.mTipsView1 = null;
    target.mTipsView2 = null;

    // Detaching the listeners drops the anonymous classes' captured reference to the activity.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewNo.setOnClickListener(null);
    viewNo = null;
  }
}
