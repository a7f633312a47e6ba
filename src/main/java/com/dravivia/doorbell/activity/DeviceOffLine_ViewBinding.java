/*
 * Binds DeviceOffLine's title, right button and toolbar fields and its back click handler to the
 * layout. unbind nulls those fields and detaches the one listener, and throws if called again.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class DeviceOffLine_ViewBinding implements Unbinder {
    private DeviceOffLine target;

    private View view2131296508;

    public DeviceOffLine_ViewBinding(final DeviceOffLine target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view is not of the given class,
        // such as android.widget.Toolbar here.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        target.btnToolbar = Utils.findRequiredViewAsType(source, R.id.btnToolbar, "field 'btnToolbar'", Toolbar.class);
        // Back is the only view given a listener, so it is the only one kept in a private field.
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        view2131296508 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceOffLine target = this.target;
        // The target is cleared before the fields are nulled, and a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.btnRight = null;
        target.btnToolbar = null;

        view2131296508.setOnClickListener(null);
        view2131296508 = null;
    }
}
