/*
 * Wires SettingDeviceTimeZone's views and click handlers; the id-to-method mapping lives here
 * because the activity's @OnClick annotations carry no ids. btn_right calls saveProperty,
 * search_button calls goSearch and btn_back calls back, each through a debounced click listener.
 * The constructor also assigns title, mEditText and mWiFiListRV by id and keeps the three clicked
 * views so unbind can detach their listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class SettingDeviceTimeZone_ViewBinding implements Unbinder {
    private SettingDeviceTimeZone target;

    private View btnRightView;
    private View searchButtonView;
    private View backView;

    public SettingDeviceTimeZone_ViewBinding(SettingDeviceTimeZone target, View source) {
        this.target = target;

        View view;
        // One view serves as both the mBtnRight field and the saveProperty click target, so hiding
        // it in setupViews also blocks the save action, since invisible views get no touch events.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
        btnRightView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous debounced click
        // has been processed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveProperty();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.main_title_TV, "field 'title'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.title_edittext, "field 'mEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.search_button, "field 'mButton' and method 'goSearch'");
        target.mButton = Utils.castView(view, R.id.search_button, "field 'mButton'", Button.class);
        searchButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goSearch();
            }
        });
        // findRequiredViewAsType throws IllegalStateException if the id is absent, or if the view
        // found is not a RecyclerView.
        target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.wifi_list_recycler_view, "field 'mWiFiListRV'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        SettingDeviceTimeZone target = this.target;
        // unbind may run only once; it nulls every field it set on the activity and every listener
        // it installed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnRight = null;
        target.title = null;
        target.mEditText = null;
        target.mButton = null;
        target.mWiFiListRV = null;

        btnRightView.setOnClickListener(null);
        btnRightView = null;
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
