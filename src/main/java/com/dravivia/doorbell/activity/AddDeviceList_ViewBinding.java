/*
 * Wires an AddDeviceList activity to its layout: views are looked up by id and written into the
 * activity's fields, click listeners forward taps to its handlers, and unbind undoes both. Six
 * clickable views are kept so unbind can clear their listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddDeviceList_ViewBinding implements Unbinder {
        private AddDeviceList target;
        private View viewBtnLeft;
        private View viewOpenWiFiFromV7;
        private View viewBatteryCam1;
        private View viewBatteryCam2;
        private View viewBatteryCam3;
        private View viewAddShareByScan;

        /**
         * btnLeft's click goes to rightBtn, while batteryCam1Name to batteryCam3Name are plain
         * lookups with no listener. ButterKnife reports each description string when its id is
         * missing or the view has another type.
         */
        public AddDeviceList_ViewBinding(final AddDeviceList target, View source) {
            this.target = target;
            View view = Utils.findRequiredView(source, 2131296508, "field 'btnLeft' and method 'rightBtn'");
            target.btnLeft = (ImageButton) Utils.castView(view, 2131296508, "field 'btnLeft'", ImageButton.class);
            this.viewBtnLeft = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.rightBtn();
                }
            });
            // Looked up and cast in one step; this target field is a Button, while
            // AddDeviceListBak binds the same id as an ImageButton.
            target.btnRight = (Button) Utils.findRequiredViewAsType(source, 2131296534, "field 'btnRight'", Button.class);
            target.title = (TextView) Utils.findRequiredViewAsType(source, 2131296379, "field 'title'", TextView.class);
            target.batteryCam1Name = (TextView) Utils.findRequiredViewAsType(source, 2131296456, "field 'batteryCam1Name'", TextView.class);
            target.batteryCam2Name = (TextView) Utils.findRequiredViewAsType(source, 2131296457, "field 'batteryCam2Name'", TextView.class);
            target.batteryCam3Name = (TextView) Utils.findRequiredViewAsType(source, 2131296458, "field 'batteryCam3Name'", TextView.class);
            // The V7 entry, the three battery-camera entries and the scan entry are method-only
            // bindings: each view is held only in this class, and a tap calls the matching
            // openOpenWiFiFrom… or devicesAddShareByScan method.
            View view2 = Utils.findRequiredView(source, 2131296392, "method 'openOpenWiFiFromV7'");
            this.viewOpenWiFiFromV7 = view2;
            view2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openOpenWiFiFromV7();
                }
            });
            View view3 = Utils.findRequiredView(source, 2131296385, "method 'openOpenWiFiFromBatteryCam1'");
            this.viewBatteryCam1 = view3;
            view3.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openOpenWiFiFromBatteryCam1();
                }
            });
            View view4 = Utils.findRequiredView(source, 2131296386, "method 'openOpenWiFiFromBatteryCam2'");
            this.viewBatteryCam2 = view4;
            view4.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openOpenWiFiFromBatteryCam2();
                }
            });
            View view5 = Utils.findRequiredView(source, 2131296387, "method 'openOpenWiFiFromBatteryCam3'");
            this.viewBatteryCam3 = view5;
            view5.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openOpenWiFiFromBatteryCam3();
                }
            });
            View view6 = Utils.findRequiredView(source, 2131296882, "method 'devicesAddShareByScan'");
            this.viewAddShareByScan = view6;
            view6.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.devicesAddShareByScan();
                }
            });
        }

        @Override
        public void unbind() {
            AddDeviceList target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.btnLeft = null;
            target.btnRight = null;
            target.title = null;
            target.batteryCam1Name = null;
            target.batteryCam2Name = null;
            target.batteryCam3Name = null;
            this.viewBtnLeft.setOnClickListener(null);
            this.viewBtnLeft = null;
            this.viewOpenWiFiFromV7.setOnClickListener(null);
            this.viewOpenWiFiFromV7 = null;
            this.viewBatteryCam1.setOnClickListener(null);
            this.viewBatteryCam1 = null;
            this.viewBatteryCam2.setOnClickListener(null);
            this.viewBatteryCam2 = null;
            this.viewBatteryCam3.setOnClickListener(null);
            this.viewBatteryCam3 = null;
            this.viewAddShareByScan.setOnClickListener(null);
            this.viewAddShareByScan = null;
        }
    }
