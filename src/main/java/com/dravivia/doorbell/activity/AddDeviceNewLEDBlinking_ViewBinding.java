/*
 * Binds AddDeviceNewLEDBlinking's views. The constructor looks up each view by resource ID in
 * source, stores three of them in the activity's fields and wires three click listeners to back(),
 * next() and no(). unbind() reverses all of this. Utils.findRequiredView throws when a view is
 * missing, and its message names the quoted field or method.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddDeviceNewLEDBlinking_ViewBinding implements Unbinder {
	private AddDeviceNewLEDBlinking target;

	/**
	 * Kept so unbind() can detach the listeners. The next and no views have no activity field, so
	 * these are the only references to them.
	 */
	private View btnLeftView;
	private View nextView;
	private View noView;

	public AddDeviceNewLEDBlinking_ViewBinding(AddDeviceNewLEDBlinking target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'back'");
		target.btnLeft = Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
		btnLeftView = view;
		// DebouncingOnClickListener drops rapid repeat taps, so a quick double tap does not run
		// the target method twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.back();
			}
		});
		target.title = Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
		target.mImageView = Utils.findRequiredViewAsType(source, 2131297599, "field 'mImageView'", ImageView.class);
		view = Utils.findRequiredView(source, 2131296471, "method 'next'");
		nextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.next();
			}
		});
		view = Utils.findRequiredView(source, 2131296470, "method 'no'");
		noView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.no();
			}
		});
	}

	@Override
	public void unbind() {
		AddDeviceNewLEDBlinking target = this.target;
		// A second unbind() finds target already null and throws, so each binding can be released
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnLeft = null;
		target.title = null;
		target.mImageView = null;

		btnLeftView.setOnClickListener(null);
		btnLeftView = null;
		nextView.setOnClickListener(null);
		nextView = null;
		noView.setOnClickListener(null);
		noView = null;
	}
}
