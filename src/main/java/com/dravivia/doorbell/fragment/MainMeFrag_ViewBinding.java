/*
 * Connects MainMeFrag to its inflated layout. The constructor finds each required view by id,
 * stores it in the fragment's fields and attaches debounced click listeners that call the
 * fragment's handlers, keeping each clicked view so it can be released. unbind reverses this
 * exactly once, clearing the fragment fields and detaching the listeners; a second call throws.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class MainMeFrag_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which uses null to detect a repeated call.
     */
    private MainMeFrag target;
    /**
     * These views are kept so unbind can remove their listeners; rows bound only for a click have
     * no fragment field.
     */
    private View drawerUpView;
    private View drawerScanView;
    private View clearCacheView;
    private View aboutView;
    private View userLogOutView;
    private View modifyPasswordView;
    private View batteryView;
    private View notifyMuteView;
    private View logoutView;
    private View myDeviceView;
    private View supportView;

    /**
     * findRequiredViewAsType throws IllegalStateException with the given description when the id
     * is missing or has the wrong type, so each id here must exist in the layout passed as source.
     */
    public MainMeFrag_ViewBinding(final MainMeFrag target, View source) {
        this.target = target;

        target.dndContent = Utils.findRequiredViewAsType(source, R.id.me_dnd_content, "field 'dndContent'", TextView.class);
        target.dndImg = Utils.findRequiredViewAsType(source, R.id.dnd_img, "field 'dndImg'", ImageView.class);
        target.mCacheSize = Utils.findRequiredViewAsType(source, R.id.clear_cache_size, "field 'mCacheSize'", TextView.class);
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.me_email, "field 'mEmail'", TextView.class);
        target.drawerEmailLayout = Utils.findRequiredViewAsType(source, R.id.drawer_menu_email_layout, "field 'drawerEmailLayout'", RelativeLayout.class);
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.userNameTv, "field 'userNameTv'", TextView.class);
        target.userNameLogo = Utils.findRequiredViewAsType(source, R.id.userNameLogo, "field 'userNameLogo'", TextView.class);

        // drawerUp and drawerScan serve both as fields and as click targets, so each view is
        // looked up once, then cast and given a listener.
        View view = Utils.findRequiredView(source, R.id.drawerUp, "field 'drawerUp' and method 'uploadFile'");
        target.drawerUp = Utils.castView(view, R.id.drawerUp, "field 'drawerUp'", RelativeLayout.class);
        drawerUpView = view;
        // DebouncingOnClickListener ignores clicks on any debounced view until a posted reset
        // runs, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.uploadFile();
            }
        });

        view = Utils.findRequiredView(source, R.id.drawerScan, "field 'drawerScan' and method 'scanPage'");
        target.drawerScan = Utils.castView(view, R.id.drawerScan, "field 'drawerScan'", RelativeLayout.class);
        drawerScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanPage();
            }
        });

        // This row is bound only for clicks, so its description names just the method.
        view = Utils.findRequiredView(source, R.id.linear_clear_cache, "method 'clearCache'");
        clearCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearCache();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_about, "method 'about'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.about();
            }
        });

        view = Utils.findRequiredView(source, R.id.userLogOutLayout, "method 'userLogOutClick'");
        userLogOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.userLogOutClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.passwordlayout, "method 'modifyPasswordClick'");
        modifyPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyPasswordClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_battery_optimize, "method 'setBattery'");
        batteryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setBattery();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_notification_mute, "method 'setNotifyMute'");
        notifyMuteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setNotifyMute();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_signout, "method 'logout'");
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logout();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_my_device, "method 'myDevice'");
        myDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myDevice();
            }
        });

        view = Utils.findRequiredView(source, R.id.linear_feedback, "method 'mySupport'");
        supportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.mySupport();
            }
        });
    }

    @Override
    public void unbind() {
        MainMeFrag target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, MainMeFrag code that reads these fields, such as a late server callback,
        // sees null.
        target.dndContent = null;
        target.dndImg = null;
        target.mCacheSize = null;
        target.mEmail = null;
        target.drawerEmailLayout = null;
        target.userNameTv = null;
        target.userNameLogo = null;
        target.drawerUp = null;
        target.drawerScan = null;

        // Removing the listeners stops these views from calling back into the fragment.
        drawerUpView.setOnClickListener(null);
        drawerUpView = null;
        drawerScanView.setOnClickListener(null);
        drawerScanView = null;
        clearCacheView.setOnClickListener(null);
        clearCacheView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        userLogOutView.setOnClickListener(null);
        userLogOutView = null;
        modifyPasswordView.setOnClickListener(null);
        modifyPasswordView = null;
        batteryView.setOnClickListener(null);
        batteryView = null;
        notifyMuteView.setOnClickListener(null);
        notifyMuteView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        myDeviceView.setOnClickListener(null);
        myDeviceView = null;
        supportView.setOnClickListener(null);
        supportView = null;
    }
}
