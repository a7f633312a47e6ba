/*
 * Binds AddDeviceOpenWiFi's views. The constructor finds every view by resource ID in source and
 * stores it in the activity's fields. Clicks on the back button and mNext go to back() and next()
 * through listeners that drop rapid repeat taps. unbind() clears all nine fields and both
 * listeners, and a second call throws IllegalStateException. Utils.findRequiredView fails if the
 * layout lacks any of these IDs, so the layout must contain the three illustration groups and the
 * red dot even in modes that hide them.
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

public class AddDeviceOpenWiFi_ViewBinding implements Unbinder {
	private AddDeviceOpenWiFi target;

	/**
	 * Kept so unbind() can detach the click listeners from the same views it attached them to.
	 */
	private View btnLeftView;
	private View nextView;

	public AddDeviceOpenWiFi_ViewBinding(AddDeviceOpenWiFi target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'back'");
		target.btnLeft = Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
		btnLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.back();
			}
		});
		target.title = Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
		target.tips = Utils.findRequiredViewAsType(source, 2131298162, "field 'tips'", TextView.class);
		// One lookup serves both the mNext field and the next() click handler, so the same Button
		// is cast and wired.
		view = Utils.findRequiredView(source, 2131297596, "field 'mNext' and method 'next'");
		target.mNext = Utils.castView(view, 2131297596, "field 'mNext'", Button.class);
		nextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.next();
			}
		});
		target.mDeviceImg = Utils.findRequiredViewAsType(source, 2131297598, "field 'mDeviceImg'", ImageView.class);
		target.mBatteryCamViews = Utils.findRequiredViewAsType(source, 2131297606, "field 'mBatteryCamViews'", RelativeLayout.class);
		target.mBatteryCamViews2 = Utils.findRequiredViewAsType(source, 2131297607, "field 'mBatteryCamViews2'", RelativeLayout.class);
		target.mBatteryCamViews3 = Utils.findRequiredViewAsType(source, 2131297608, "field 'mBatteryCamViews3'", RelativeLayout.class);
		target.mRedDot = Utils.findRequiredViewAsType(source, 2131297844, "field 'mRedDot'", TextView.class);
	}

	@Override
	public void unbind() {
		AddDeviceOpenWiFi target = this.target;
		// A second unbind() finds target already null and throws, so each binding can be released
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnLeft = null;
		target.title = null;
		target.tips = null;
		target.mNext = null;
		target.mDeviceImg = null;
		target.mBatteryCamViews = null;
		target.mBatteryCamViews2 = null;
		target.mBatteryCamViews3 = null;
		target.mRedDot = null;

		// The views stay in the hierarchy; only their links to the activity are cut, once the
		// listeners are cleared here.
		btnLeftView.setOnClickListener(null);
		btnLeftView = null;
		nextView.setOnClickListener(null);
		nextView = null;
	}
}
