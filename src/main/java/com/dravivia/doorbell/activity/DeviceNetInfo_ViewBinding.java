/*
 * Connects DeviceNetInfo's title field and four click handlers (back, change network, speed test
 * and check) to views in the layout. Each clickable view is kept in a private field so unbind can
 * remove its listener. unbind clears the target first and throws on a repeated call.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class DeviceNetInfo_ViewBinding implements Unbinder {
    private DeviceNetInfo target;

    private View view2131296508;
    /**
     * Each private view field holds one clickable view whose listener unbind must remove.
     */
    private View view2131297500;
    private View view2131297506;
    private View view2131297502;

    public DeviceNetInfo_ViewBinding(final DeviceNetInfo target, View source) {
        this.target = target;

        View view;
        // Fails fast with an IllegalStateException naming mTitle if the layout lacks a TextView
        // with this id.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        view2131296508 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.change_network, "method 'changeNetWork'");
        view2131297500 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeNetWork();
            }
        });
        // The id is test_spped as declared in R, and it forwards to testSpeed.
        view = Utils.findRequiredView(source, R.id.test_spped, "method 'testSpeed'");
        view2131297506 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.testSpeed();
            }
        });
        view = Utils.findRequiredView(source, R.id.check, "method 'check'");
        view2131297502 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.check();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceNetInfo target = this.target;
        // A null target means bindings were already cleared, so a repeat call throws instead of
        // dereferencing nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;

        view2131296508.setOnClickListener(null);
        view2131296508 = null;
        view2131297500.setOnClickListener(null);
        view2131297500 = null;
        view2131297506.setOnClickListener(null);
        view2131297506 = null;
        view2131297502.setOnClickListener(null);
        view2131297502 = null;
    }
}
