/*
 * Connects DeviceManage's title field and five click handlers to views in the inflated layout, and
 * undoes that in unbind. The constructor looks up each view by id, stores the title in the target
 * and each clickable view in a private field, then attaches a DebouncingOnClickListener that calls
 * the matching target method. unbind clears the target reference first, so a second call throws,
 * then nulls the title and detaches each listener it attached.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class DeviceManage_ViewBinding implements Unbinder {
    /**
     * Held until unbind. A null value marks the binding as cleared.
     */
    private DeviceManage target;

    /**
     * Views that received listeners, kept only so unbind can detach them later.
     */
    private View view2131296508;
    private View view2131296845;
    private View view2131296840;
    private View view2131296838;
    private View view2131297714;

    public DeviceManage_ViewBinding(final DeviceManage target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has another type. The quoted text names the
        // field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        view2131296508 = view;
        // The debouncing listener drops repeat taps that land before the main thread gets another
        // turn, so one quick double tap cannot run a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.openVolume, "method 'openVolume'");
        view2131296845 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openVolume();
            }
        });
        view = Utils.findRequiredView(source, R.id.openTransfer, "method 'openTransfer'");
        view2131296840 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openTransfer();
            }
        });
        view = Utils.findRequiredView(source, R.id.selectWayToShare, "method 'selectWayToShare'");
        view2131296838 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectWayToShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.renameDevice, "method 'renameDevice'");
        view2131297714 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.renameDevice();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceManage target = this.target;
        // Guards against a second unbind, because the private view fields are already null after
        // the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;

        view2131296508.setOnClickListener(null);
        view2131296508 = null;
        view2131296845.setOnClickListener(null);
        view2131296845 = null;
        view2131296840.setOnClickListener(null);
        view2131296840 = null;
        view2131296838.setOnClickListener(null);
        view2131296838 = null;
        view2131297714.setOnClickListener(null);
        view2131297714 = null;
    }
}
