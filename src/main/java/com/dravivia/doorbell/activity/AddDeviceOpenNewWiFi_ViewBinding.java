/*
 * Binds AddDeviceOpenNewWiFi's views. The constructor looks up the back button, title, tips and
 * image by resource ID and fills the matching activity fields. It routes clicks on the back and
 * next views to back() and next() through listeners that drop rapid repeat taps. unbind() clears
 * all of it and throws if called a second time.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddDeviceOpenNewWiFi_ViewBinding implements Unbinder {
	private AddDeviceOpenNewWiFi target;

	private View btnLeftView;
	/**
	 * The next view has no activity field, so this reference is what lets unbind() remove its
	 * listener.
	 */
	private View nextView;

	public AddDeviceOpenNewWiFi_ViewBinding(AddDeviceOpenNewWiFi target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'back'");
		target.btnLeft = Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
		btnLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			// Utils.findRequiredView above fails if the ID is absent from the inflated layout,
			// naming the field and method in its message.
			@Override
			public void doClick(View v) {
				target.back();
			}
		});
		target.title = Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
		target.tips = Utils.findRequiredViewAsType(source, 2131298162, "field 'tips'", TextView.class);
		target.mDeviceImg = Utils.findRequiredViewAsType(source, 2131297600, "field 'mDeviceImg'", ImageView.class);
		view = Utils.findRequiredView(source, 2131297596, "method 'next'");
		nextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.next();
			}
		});
	}

	@Override
	public void unbind() {
		AddDeviceOpenNewWiFi target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnLeft = null;
		target.title = null;
		target.tips = null;
		target.mDeviceImg = null;

		btnLeftView.setOnClickListener(null);
		btnLeftView = null;
		nextView.setOnClickListener(null);
		nextView = null;
	}
}
