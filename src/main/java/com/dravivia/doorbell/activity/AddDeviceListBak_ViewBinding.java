/*
 * Connects an AddDeviceListBak instance to its inflated layout. The constructor finds each view by
 * id, writes it into the activity's fields and attaches click listeners that call the activity's
 * handlers, and unbind undoes all of it. ButterKnife.bind(this) in the activity's onCreate is what
 * leads to this constructor.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddDeviceListBak_ViewBinding implements Unbinder {

    /**
     * Clickable views are kept here, apart from the activity's fields, so unbind can remove their
     * listeners, including views that have no field on the target.
     */
    private AddDeviceListBak target;
    private View viewBtnLeft;
    private View viewDeviceTypeLayout1;
    private View viewDeviceTypeLayout2;
    private View viewChooseSportDV;
    private View viewAddShareByScan;

    /**
     * Each lookup passes a description naming the field or method, which ButterKnife reports when
     * the id is missing from source. btnLeft's click goes to rightBtn, the first tile layout to
     * choochDoorBell and the second to choochMonitor.
     */
    public AddDeviceListBak_ViewBinding(AddDeviceListBak target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'rightBtn'");
        target.btnLeft = (ImageButton) Utils.a(view, 2131296508, "field 'btnLeft'", ImageButton.class);
        this.viewBtnLeft = view;
        // DebouncingOnClickListener calls the overridden a only for clicks it lets through, and a
        // then forwards to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.rightBtn();
            }
        });
        target.title = (TextView) Utils.c(source, 2131296379, "field 'title'", TextView.class);
        target.btnRight = (ImageButton) Utils.c(source, 2131296534, "field 'btnRight'", ImageButton.class);
        target.myToolbar = (Toolbar) Utils.c(source, 2131297460, "field 'myToolbar'", Toolbar.class);
        View view2 = Utils.findRequiredView(source, 2131296871, "field 'deviceTypeLayout1' and method 'choochDoorBell'");
        target.deviceTypeLayout1 = (RelativeLayout) Utils.a(view2, 2131296871, "field 'deviceTypeLayout1'", RelativeLayout.class);
        this.viewDeviceTypeLayout1 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.choochDoorBell();
            }
        });
        View view3 = Utils.findRequiredView(source, 2131296872, "field 'deviceTypeLayout2' and method 'choochMonitor'");
        target.deviceTypeLayout2 = (RelativeLayout) Utils.a(view3, 2131296872, "field 'deviceTypeLayout2'", RelativeLayout.class);
        this.viewDeviceTypeLayout2 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.choochMonitor();
            }
        });
        target.deviceRectangleImg1 = (ImageView) Utils.c(source, 2131296853, "field 'deviceRectangleImg1'", ImageView.class);
        target.deviceRectangleImg2 = (ImageView) Utils.c(source, 2131296854, "field 'deviceRectangleImg2'", ImageView.class);
        target.deviceDoorbell = (ImageView) Utils.c(source, 2131296867, "field 'deviceDoorbell'", ImageView.class);
        target.deviceMonitor = (ImageView) Utils.c(source, 2131296868, "field 'deviceMonitor'", ImageView.class);
        target.deviceSportDV = (ImageView) Utils.c(source, 2131296869, "field 'deviceSportDV'", ImageView.class);
        target.gridView = (GridView) Utils.c(source, 2131297120, "field 'gridView'", GridView.class);
        // The sport DV tile and the scan button have method-only bindings, so the activity gets no
        // field for them and only this class holds those views.
        View view4 = Utils.findRequiredView(source, 2131296873, "method 'choochSportDV'");
        this.viewChooseSportDV = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.choochSportDV();
            }
        });
        View view5 = Utils.findRequiredView(source, 2131296388, "method 'devicesAddShareByScan'");
        this.viewAddShareByScan = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View p0) {
                target.devicesAddShareByScan();
            }
        });
    }

    @Override
    public void unbind() {
        AddDeviceListBak target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.btnLeft = null;
            target.title = null;
            target.btnRight = null;
            target.myToolbar = null;
            target.deviceTypeLayout1 = null;
            target.deviceTypeLayout2 = null;
            target.deviceRectangleImg1 = null;
            target.deviceRectangleImg2 = null;
            target.deviceDoorbell = null;
            target.deviceMonitor = null;
            target.deviceSportDV = null;
            target.gridView = null;
            this.viewBtnLeft.setOnClickListener(null);
            this.viewBtnLeft = null;
            this.viewDeviceTypeLayout1.setOnClickListener(null);
            this.viewDeviceTypeLayout1 = null;
            this.viewDeviceTypeLayout2.setOnClickListener(null);
            this.viewDeviceTypeLayout2 = null;
            this.viewChooseSportDV.setOnClickListener(null);
            this.viewChooseSportDV = null;
            this.viewAddShareByScan.setOnClickListener(null);
            this.viewAddShareByScan = null;
        }
    }
}
