/*
 * Connects OTAUpgrade's view fields and its two click handlers to a view tree, and undoes that in
 * unbind. The constructor looks up each id through the library's required-view helpers, which
 * throw when a view is absent or of the wrong type. unbind nulls every field and listener and may
 * run only once per binding.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class OTAUpgrade_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null here is how a second unbind call is detected.
     */
    private OTAUpgrade target;

    /**
     * Kept only so unbind can detach the listeners set in the constructor.
     */
    private View btnView;
    private View backView;

    /**
     * source must contain every id looked up here, including R.id.btn and R.id.back, or
     * construction throws before later fields are set.
     */
    public OTAUpgrade_ViewBinding(final OTAUpgrade target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", TextView.class);
        target.mNewVersionInfo =
            Utils.findRequiredViewAsType(source, R.id.new_version_info, "field 'mNewVersionInfo'", TextView.class);
        target.mRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mRight'", ImageButton.class);
        target.mImgResult = Utils.findRequiredViewAsType(source, R.id.img_result, "field 'mImgResult'", ImageView.class);
        // One lookup serves both the mBtn field and the click target; castView then checks that
        // the view is a Button.
        View view = Utils.findRequiredView(source, R.id.btn, "field 'mBtn' and method 'UpgradeBtnClick'");
        target.mBtn = Utils.castView(view, R.id.btn, "field 'mBtn'", Button.class);
        btnView = view;
        // DebouncingOnClickListener collapses rapid repeat taps into one call to UpgradeBtnClick.
        btnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UpgradeBtnClick();
            }
        });
        target.mStatusTop = Utils.findRequiredViewAsType(source, R.id.status_top, "field 'mStatusTop'", TextView.class);
        target.mRelaDownload =
            Utils.findRequiredViewAsType(source, R.id.rela_download, "field 'mRelaDownload'", TextView.class);
        target.mProgressBarDownload = Utils.findRequiredViewAsType(source, R.id.progress_bar_download, "field 'mProgressBarDownload'",
            ProgressBar.class);
        target.mImgDownloadResult =
            Utils.findRequiredViewAsType(source, R.id.img_download_result, "field 'mImgDownloadResult'", ImageView.class);
        target.mTVDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTVDownload'", TextView.class);
        target.mRelaUnzip = Utils.findRequiredViewAsType(source, R.id.rela_unzip, "field 'mRelaUnzip'", RelativeLayout.class);
        target.mProgressBarUnzip =
            Utils.findRequiredViewAsType(source, R.id.progress_bar_unzip, "field 'mProgressBarUnzip'", ProgressBar.class);
        target.mImgUnzipResult =
            Utils.findRequiredViewAsType(source, R.id.img_unzip_result, "field 'mImgUnzipResult'", ImageView.class);
        target.mTVUnzip = Utils.findRequiredViewAsType(source, R.id.tv_unzip, "field 'mTVUnzip'", TextView.class);
        target.mRelaUpdate =
            Utils.findRequiredViewAsType(source, R.id.rela_update, "field 'mRelaUpdate'", RelativeLayout.class);
        target.mProgressBarUpdate =
            Utils.findRequiredViewAsType(source, R.id.progress_bar_update, "field 'mProgressBarUpdate'", ProgressBar.class);
        target.mImgUpdateResult = Utils.findRequiredViewAsType(source, R.id.img_update_result, "field 'mImgUpdateResult'", ImageView.class);
        target.mTVUpdate = Utils.findRequiredViewAsType(source, R.id.tv_update, "field 'mTVUpdate'", TextView.class);
        target.mDeviceBig = Utils.findRequiredViewAsType(source, R.id.device_big, "field 'mDeviceBig'", ImageView.class);
        target.mUpgradeCompleteViews =
            Utils.findRequiredViewAsType(source, R.id.ll_views, "field 'mUpgradeCompleteViews'", RelativeLayout.class);
        target.mUpgradeStepViews =
            Utils.findRequiredViewAsType(source, R.id.rela_views, "field 'mUpgradeStepViews'", RelativeLayout.class);
        // The back view has no field; it is looked up only to wire onBackClick.
        view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
        backView = view;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        OTAUpgrade target = this.target;
        // Calling unbind twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field set in the constructor, so the activity holds no views after
        // unbinding.
        target.mTitle = null;
        target.mNewVersionInfo = null;
        target.mRight = null;
        target.mImgResult = null;
        target.mBtn = null;
        target.mStatusTop = null;
        target.mRelaDownload = null;
        target.mProgressBarDownload = null;
        target.mImgDownloadResult = null;
        target.mTVDownload = null;
        target.mRelaUnzip = null;
        target.mProgressBarUnzip = null;
        target.mImgUnzipResult = null;
        target.mTVUnzip = null;
        target.mRelaUpdate = null;
        target.mProgressBarUpdate = null;
        target.mImgUpdateResult = null;
        target.mTVUpdate = null;
        target.mDeviceBig = null;
        target.mUpgradeCompleteViews = null;
        target.mUpgradeStepViews = null;

        // Detaches the click listeners, which capture target, before dropping the view references.
        btnView.setOnClickListener(null);
        btnView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
