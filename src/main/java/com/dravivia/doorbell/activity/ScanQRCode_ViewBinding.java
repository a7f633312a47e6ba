/*
 * Connects ScanQRCode's annotated fields and click handlers to views in the inflated layout, and
 * undoes that in unbind. The constructor looks up each required view by id, assigns the cast view
 * to the activity's package-private field, and installs a debounced click listener that calls the
 * matching activity method. The three clicked views are kept so unbind can remove their listeners,
 * and unbind clears the activity's fields and may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanQRCode_ViewBinding implements Unbinder {
    private ScanQRCode target;

    private View swichLightView;
    private View selectPhotoView;
    private View closeView;

    public ScanQRCode_ViewBinding(ScanQRCode target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is missing from the layout,
        // naming the field or method given in this description.
        view = Utils.findRequiredView(source, R.id.sw_light, "field 'swichLight' and method 'swichLight'");
        target.swichLight = Utils.castView(view, R.id.sw_light, "field 'swichLight'", ImageButton.class);
        swichLightView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous debounced click
        // has been processed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.swichLight();
            }
        });
        // mDBV and mTips are assigned before the constructor returns, so ScanQRCode.onCreate can
        // use them right after ButterKnife.bind.
        target.mDBV = Utils.findRequiredViewAsType(source, R.id.dbv, "field 'mDBV'", DecoratedBarcodeView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.textView6, "field 'mTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.select_photo, "method 'selectPhoto'");
        selectPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "method 'closed'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closed();
            }
        });
    }

    @Override
    public void unbind() {
        ScanQRCode target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swichLight = null;
        target.mDBV = null;
        target.mTips = null;

        swichLightView.setOnClickListener(null);
        swichLightView = null;
        selectPhotoView.setOnClickListener(null);
        selectPhotoView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
